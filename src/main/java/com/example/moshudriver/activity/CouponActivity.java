/*
 * Coupon list screen: on create it asks DrawModel for coupons, and on each coupon reply it
 * switches between the list and an empty image and binds the model's couponList to a
 * CouponListAdapter. Pull-to-refresh repeats the same request through onRefresh. Loading more is
 * switched off, so onLoadMore stays empty.
 */
package com.example.moshudriver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.example.moshudriver.R;
import com.example.moshudriver.adapter.CouponListAdapter;
import com.example.moshudriver.model.DrawModel;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/** 我的优惠券 */
public class CouponActivity extends Activity implements View.OnClickListener, BusinessResponse, IXListViewListener {
	private DrawModel couponModel;
	private XListView couponXList;
	private ImageView mEmptyView;
	private CouponListAdapter couponAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		((TextView) findViewById(R.id.top_view_title)).setText(R.string.my_coupon);
		findViewById(R.id.top_view_back).setOnClickListener(this);
		mEmptyView = (ImageView) findViewById(R.id.e0_empty_view);
		mEmptyView.setVisibility(View.GONE);
		couponXList = (XListView) findViewById(R.id.coupon_xlist);
		couponXList.setPullRefreshEnable(true);
		couponXList.setPullLoadEnable(false);
		couponXList.setXListViewListener(this, 2);
		couponModel = new DrawModel(this);
		couponModel.addResponseListener(this);
		couponModel.getCouponList();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_view_back) {
			finish();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// This runs before the URL check, so the refresh spinner stops on any reply of the model,
		// including failures.
		couponXList.stopRefresh();
		if (url.endsWith("/withdraw/coupon")) {
			// The empty image shows only when no reply arrived and no coupons are held from
			// earlier; in every other case the list stays visible, even with zero rows.
			boolean empty = jo == null && couponModel.couponList.size() == 0;
			mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
			couponXList.setVisibility(empty ? View.GONE : View.VISIBLE);
			// The adapter is built on the first coupon reply only. Later replies just notify it,
			// relying on it holding the same couponList that the model clears and refills.
			if (couponAdapter == null) {
				couponAdapter = new CouponListAdapter(this, couponModel.couponList);
				couponXList.setAdapter(couponAdapter);
			} else {
				couponAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh(int id) {
		couponModel.getCouponList();
	}

	@Override
	public void onLoadMore(int id) {
	}
}
