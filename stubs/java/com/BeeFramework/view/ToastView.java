// Stand-in for the BeeFramework's toast (the framework is not served): a Toast with a text, a
// gravity and a duration in milliseconds; the last one made stays in the static field toast.
package com.BeeFramework.view;

import android.content.Context;
import android.widget.Toast;

public class ToastView {
	public static Toast toast;

	public ToastView(Context context, String text) {
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	public void setDuration(int millis) {
		toast.setDuration(millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	public void show() {
		toast.show();
	}
}
