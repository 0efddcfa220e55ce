// Stand-in for the payment SDK's page (billing is not rebuilt). It shows the charge it was handed
// and, on its button, answers RESULT_OK with pay_result "cancel": unpaid. Only a test's own call
// to setAnswer gives another answer.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PaymentActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
	private static String answer = "cancel";

	public static void setAnswer(String payResult) {
		answer = payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView charge = new TextView(this);
		charge.setText(getIntent().getStringExtra(EXTRA_CHARGE));
		Button done = new Button(this);
		done.setText("返回");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra("pay_result", answer);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		root.addView(charge);
		root.addView(done);
		setContentView(root);
	}
}
