/*
 * Takes the push SDK's custom-message broadcasts and re-broadcasts them under A1_HomeFragment's
 * action. The new broadcast carries the message text and, when it is not blank, the extras JSON
 * string.
 */
package com.example.moshudriver.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.example.moshudriver.fragment.A1_HomeFragment;

/** 接收极光推送的自定义消息, 转发给首页 */
public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Other push actions, and intents without extras, are ignored.
		if (bundle != null && JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Intent msgIntent = new Intent(A1_HomeFragment.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(A1_HomeFragment.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (!ExampleUtil.isEmpty(extras)) {
				msgIntent.putExtra(A1_HomeFragment.KEY_EXTRAS, extras);
			}
			// A plain system broadcast, delivered to every receiver registered for
			// MESSAGE_RECEIVED_ACTION.
			context.sendBroadcast(msgIntent);
		}
	}
}
