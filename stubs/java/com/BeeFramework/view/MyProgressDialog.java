// Stand-in for the BeeFramework's progress dialog (the framework is not served).
package com.BeeFramework.view;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog extends ProgressDialog {
	public MyProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
		setCancelable(false);
	}
}
