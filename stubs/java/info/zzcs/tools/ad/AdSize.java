/*
 * Stand-in for the ad tools' ad sizes, in dp.
 */
package info.zzcs.tools.ad;

public enum AdSize {
	Rect(300, 250);

	final int width;
	final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
