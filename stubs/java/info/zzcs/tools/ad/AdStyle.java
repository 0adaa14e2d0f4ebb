/*
 * Stand-in for the ad tools' frame styles.
 */
package info.zzcs.tools.ad;

public enum AdStyle {
	None
}
