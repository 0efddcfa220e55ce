// Stand-in for the UnionPay helper (billing is not rebuilt): no plug-in can be installed here.
package com.unionpay;

import android.content.Context;
import android.widget.Toast;

public class UPPayAssistEx {
	public static void installUPPayPlugin(Context context) {
		Toast.makeText(context, "支付插件不可用", Toast.LENGTH_SHORT).show();
	}
}
