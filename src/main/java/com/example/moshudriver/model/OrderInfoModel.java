/*
 * Sends order info, accept and finish requests, each carrying the session uid and sid plus
 * order_id, and keeps the parsed order of the latest info reply in publicOrder. Only info replies
 * are parsed here; accept and finish replies go straight to the base class.
 */
package com.example.moshudriver.model;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.example.moshudriver.protocol.ORDER_INFO;
import com.example.moshudriver.tools.O2OMobileAppConst;
import com.example.moshudriver.tools.SESSION;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/** 订单详情, 抢单, 完成订单 */
public class OrderInfoModel extends BaseModel {
	public ORDER_INFO publicOrder;

	public OrderInfoModel(Context context) {
		super(context);
	}

	private void request(String path, int orderId) {
		post(O2OMobileAppConst.SERVER_URL + path, SESSION.getInstance().params("order_id", orderId));
	}

	public void get(int orderId) {
		request("/order/info", orderId);
	}

	public void accept(int orderId) {
		request("/order/accept", orderId);
	}

	public void finish(int orderId) {
		request("/order/finish", orderId);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith("/order/info")) {
			// publicOrder is reset first, so a failed info reply leaves it null rather than
			// holding the previous order.
			publicOrder = null;
			if (jo != null && jo.optInt("succeed") == 1) {
				publicOrder = new ORDER_INFO();
				publicOrder.fromJson(jo.optJSONObject("order"));
			}
		}
		super.OnMessageResponse(url, jo, status);
	}
}
