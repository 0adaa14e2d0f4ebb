/*
 * Builds its screen in code from three intent extras: a title naming the rom above a rectangular
 * ad, in one vertical layout.
 */
package com.ralsavio.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.zzcs.tools.ad.AdLayout;
import info.zzcs.tools.ad.AdSize;
import info.zzcs.tools.ad.AdStyle;

/**
 * The interstitial ad screen shown before the game named by the extras pkgtype, romname and apkid.
 */
public class InsAdvActivity extends Activity {

	int pkgType;
	String romName;
	String apkId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing pkgtype reads as 0, and a missing romname shows in the title as Next: null.
		pkgType = getIntent().getIntExtra("pkgtype", 0);
		romName = getIntent().getStringExtra("romname");
		apkId = getIntent().getStringExtra("apkid");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("Next: " + romName);
		layout.addView(title);
		// Added after the title, so the ad is the layout's second child.
		layout.addView(new AdLayout(this, AdSize.Rect, "insad", AdStyle.None));
		setContentView(layout);
	}
}
