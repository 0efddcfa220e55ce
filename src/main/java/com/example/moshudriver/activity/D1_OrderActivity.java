/*
 * Order detail screen: it reads the order id from the ORDER_ID extra, asks OrderInfoModel for the
 * order, and fills the start, end, time, price and type views when the info reply parses. The
 * finish button sends a finish request for the same id. On success it raises the static
 * isfinsh_order flag, opens MyOrderFinishActivity and closes itself.
 */
package com.example.moshudriver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.Utils.TimeUtil;
import com.BeeFramework.model.BusinessResponse;
import com.example.moshudriver.R;
import com.example.moshudriver.model.OrderInfoModel;
import com.example.moshudriver.protocol.ORDER_INFO;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/** 订单详情, 完成订单 */
public class D1_OrderActivity extends Activity implements View.OnClickListener, BusinessResponse {
	public static final String ORDER_ID = "order_id";
	/** 完成了订单, 首页回来时刷新单数和余额 */
	public static boolean isfinsh_order = false;
	private int mOrderId;
	private OrderInfoModel mOrderInfoModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d1_order);
		((TextView) findViewById(R.id.top_view_title)).setText(R.string.order_detail);
		findViewById(R.id.top_view_back).setOnClickListener(this);
		findViewById(R.id.d1_finish).setOnClickListener(this);
		// A missing extra gives id 0, which is still sent to the server.
		mOrderId = getIntent().getIntExtra(ORDER_ID, 0);
		mOrderInfoModel = new OrderInfoModel(this);
		mOrderInfoModel.addResponseListener(this);
		mOrderInfoModel.get(mOrderId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.d1_finish:
			mOrderInfoModel.finish(mOrderId);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// publicOrder is null after a failed info reply, so the views keep their layout text.
		// After a successful one, service type 2 is shown as a reservation and any other value as
		// real-time.
		if (url.endsWith("/order/info") && mOrderInfoModel.publicOrder != null) {
			ORDER_INFO order = mOrderInfoModel.publicOrder;
			((TextView) findViewById(R.id.d1_start)).setText(order.location.name);
			((TextView) findViewById(R.id.d1_end)).setText(order.location.name_end);
			((TextView) findViewById(R.id.d1_time)).setText(TimeUtil.timeFormat(order.created_at));
			((TextView) findViewById(R.id.d1_price)).setText(order.offer_price + getString(R.string.yuan));
			((TextView) findViewById(R.id.d1_type)).setText(order.service_type == 2 ? "预约订单" : "实时订单");
		} else if (url.endsWith("/order/finish")) {
			if (jo != null && jo.optInt("succeed") == 1) {
				// The flag is static, so it outlives this activity, and nothing in this class sets
				// it back to false.
				isfinsh_order = true;
				startActivity(new Intent(this, MyOrderFinishActivity.class));
				finish();
			} else {
				Toast.makeText(this, jo == null ? "网络错误" : jo.optString("error_desc"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
