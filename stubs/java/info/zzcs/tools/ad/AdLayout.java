/*
 * Stand-in for the ad tools' ad view. No ad network is reached: it shows a plain placeholder box
 * with the slot's name, and tells its listener it was shown once it is attached to a window.
 */
package info.zzcs.tools.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdLayout extends TextView {

	private final AdSize size;
	private AdViewListener listener;

	public AdLayout(Context context, AdSize size, String slot, AdStyle style) {
		super(context);
		this.size = size;
		setText("Ad: " + slot);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0xff, 0xe0, 0x82));
		setTextColor(Color.BLACK);
	}

	/**
	 * Sets the listener told when the ad is shown.
	 */
	public void setAdListener(AdViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (size.width * density), widthMeasureSpec),
				resolveSize((int) (size.height * density), heightMeasureSpec));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null) {
			listener.onAdShown();
		}
	}
}
