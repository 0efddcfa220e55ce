/*
 * Requests the three paged money histories, the VIP user list and the coupon list, each as a POST
 * carrying the session's uid and sid. Whatever arrays a successful reply holds are parsed into the
 * public lists. The three histories share one list and one page counter, so a load-more call
 * continues from the last page any of them reached. Load the first page of a history before
 * calling its more method.
 */
package com.example.moshudriver.model;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.example.moshudriver.protocol.COUPON_INFO;
import com.example.moshudriver.protocol.USER;
import com.example.moshudriver.protocol.WITHDRAW_ORDER;
import com.example.moshudriver.tools.O2OMobileAppConst;
import com.example.moshudriver.tools.SESSION;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 收支记录 (分页), 会员, 优惠券 */
public class DrawModel extends BaseModel {
	public ArrayList<WITHDRAW_ORDER> publicWithdrawOrders = new ArrayList<WITHDRAW_ORDER>();
	public ArrayList<USER> userList = new ArrayList<USER>();
	public ArrayList<COUPON_INFO> couponList = new ArrayList<COUPON_INFO>();
	private int page;
	/**
	 * The page asked for by the latest paged request. page only takes this value once a reply with
	 * withdraws succeeds.
	 */
	private int requestedPage;

	public DrawModel(Context context) {
		super(context);
	}

	private void request(String path, Object... keyValues) {
		post(O2OMobileAppConst.SERVER_URL + path, SESSION.getInstance().params(keyValues));
	}

	private void page(String path, int page) {
		requestedPage = page;
		request(path, "page", page);
	}

	/** 收入 */
	public void getList_draw() {
		page("/withdraw/draw", 1);
	}

	public void getList_draw_more() {
		// Example: after page 2 of the draw list has loaded, this asks for page 3. After a failed
		// reply page is unchanged, so the same page is asked for again.
		page("/withdraw/draw", page + 1);
	}

	/** 充值记录 */
	public void getList_recharge() {
		page("/withdraw/recharge", 1);
	}

	public void getList_rechargeMore() {
		page("/withdraw/recharge", page + 1);
	}

	/** 提现记录 */
	public void getList() {
		page("/withdraw/list", 1);
	}

	public void getListMore() {
		page("/withdraw/list", page + 1);
	}

	public void getVip() {
		request("/user/vip");
	}

	public void getCouponList() {
		request("/withdraw/coupon");
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Each array is handled only if present, so one reply may fill several lists. The user and
		// coupon lists are replaced whenever present, never appended.
		if (jo != null && jo.optInt("succeed") == 1) {
			JSONArray rows = jo.optJSONArray("withdraws");
			if (rows != null) {
				// 第一页替换, 以后的页追加
				if (requestedPage == 1) {
					publicWithdrawOrders.clear();
				}
				page = requestedPage;
				for (int i = 0; i < rows.length(); i++) {
					WITHDRAW_ORDER order = new WITHDRAW_ORDER();
					order.fromJson(rows.getJSONObject(i));
					publicWithdrawOrders.add(order);
				}
			}
			rows = jo.optJSONArray("users");
			if (rows != null) {
				userList.clear();
				for (int i = 0; i < rows.length(); i++) {
					USER user = new USER();
					user.fromJson(rows.getJSONObject(i));
					userList.add(user);
				}
			}
			rows = jo.optJSONArray("coupons");
			if (rows != null) {
				couponList.clear();
				for (int i = 0; i < rows.length(); i++) {
					COUPON_INFO coupon = new COUPON_INFO();
					coupon.fromJson(rows.getJSONObject(i));
					couponList.add(coupon);
				}
			}
		}
		super.OnMessageResponse(url, jo, status);
	}
}
