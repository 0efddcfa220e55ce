// Stand-in for the BeeFramework's web image view (the framework is not served): a plain ImageView
// that the image loader fills.
package com.BeeFramework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedWebImageView extends ImageView {
	public RoundedWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
