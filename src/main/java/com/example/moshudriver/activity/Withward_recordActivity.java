/*
 * Shows the withdrawal history as a paged, pull-to-refresh list with a running total. onCreate
 * builds the views, creates a DrawModel with this activity as its listener and asks for the first
 * page. Each /withdraw/list reply comes back through OnMessageResponse, which binds the model's
 * publicWithdrawOrders to the adapter, recomputes the total and uses the reply's more flag to
 * switch paging. Pull-down calls getList again and pull-up calls getListMore.
 */
package com.example.moshudriver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.example.moshudriver.R;
import com.example.moshudriver.adapter.MyIncometAdapter;
import com.example.moshudriver.model.DrawModel;
import com.example.moshudriver.model.UserBalanceModel;
import com.example.moshudriver.protocol.WITHDRAW_ORDER;
import com.example.moshudriver.protocol.orderlistpublishedResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Withward_recordActivity extends Activity implements
		View.OnClickListener, BusinessResponse ,IXListViewListener{
	EditText recharge_edit;// 可提现金额
	TextView top_view_title;// 标题
	ImageView top_view_back;// 返回
	UserBalanceModel withdrawModel;
	private MyIncometAdapter incomeAdapter;
	public ArrayList dataList = new ArrayList();
	DrawModel withdraw_list;
	private ImageView mEmptyView;// 没有数据时的视图
	private XListView myincome_xlist;// 记录列表
	TextView myincome_count;// 总收益

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withcharge_record);
		initView();
		withdraw_list = new DrawModel(this);
		withdraw_list.addResponseListener(this);
		// The views are built before this first request because OnMessageResponse uses
		// myincome_xlist, mEmptyView and myincome_count.
		withdraw_list.getList();
	}

	private void initView() {
		myincome_count = (TextView) findViewById(R.id.myincome_count);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText(R.string.withdraw_record);
		recharge_edit = (EditText) findViewById(R.id.recharge_edit);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		mEmptyView = (ImageView) findViewById(R.id.e0_empty_view);
		mEmptyView.setVisibility(View.GONE);
		myincome_xlist = (XListView) findViewById(R.id.myincome_xlist);
		myincome_xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});

		myincome_xlist.setPullRefreshEnable(true);
		myincome_xlist.setPullLoadEnable(true);
		// The id 2 is passed to the listener; onRefresh and onLoadMore do not read it.
		myincome_xlist.setXListViewListener(this, 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo,
			AjaxStatus status) throws JSONException {
		// Stopping both indicators first ends any running spinner, whatever the reply turns out to
		// be.
		myincome_xlist.stopRefresh();
		myincome_xlist.stopLoadMore();
		if (url.endsWith("/withdraw/list")) {
			// 提现的详情
			if (jo != null) {
				myincome_xlist.loadMoreShow();// 显示底部加载更多
				mEmptyView.setVisibility(View.GONE);
				myincome_xlist.setVisibility(View.VISIBLE);
				// 放置数据
				if (incomeAdapter == null) {
					// The adapter is built once from the model's own list. Later replies only
					// notify it, so the view shows whatever that list object currently holds.
					incomeAdapter = new MyIncometAdapter(
							Withward_recordActivity.this,
							withdraw_list.publicWithdrawOrders);
					myincome_xlist.setAdapter(incomeAdapter);
				} else {
					incomeAdapter.notifyDataSetChanged();
				}
				orderlistpublishedResponse mlistpublishedResponse = new orderlistpublishedResponse();
				mlistpublishedResponse.fromJson(jo);
				// The total is recomputed over all loaded orders on each reply. For example, "100"
				// and "50.5" give 150.5.
				myincome_count.setText("\u603b\u6536\u76ca"+String.valueOf(Count(withdraw_list.publicWithdrawOrders))+"\u5143");
				// 判断是否还有更多
				if (mlistpublishedResponse.more == 0) {
					// more == 0 means there is no further page, so pull-up loading stays off until
					// a reply reports more again.
					myincome_xlist.stopLoadMore();
					myincome_xlist.setPullLoadEnable(false);
				} else {
					myincome_xlist.stopLoadMore();
					myincome_xlist.setPullLoadEnable(true);
				}

			} else {
				// Shows the empty view only if the reply is null and no withdraw order is loaded.
				if (withdraw_list.publicWithdrawOrders.size() == 0) {
					mEmptyView.setVisibility(View.VISIBLE);
					myincome_xlist.setVisibility(View.GONE);
					
				}

			}

		}
	}

	
	/**
     * 总收益
     */
    public double Count(ArrayList<WITHDRAW_ORDER> publicWithdrawOrders) {
        // Every amount is added using Double.parseDouble; an empty list yields 0.0.
        double Count = 0.00;
        int num = publicWithdrawOrders.size();
        for (int i = 0; i < num; i++) {
            Count = Count + Double.parseDouble(publicWithdrawOrders.get(i).amount);
        }
        return Count;
    }
	@Override
	public void onRefresh(int id) {
		// Pull-down repeats the first-page request.
		withdraw_list.getList();

	}

	@Override
	public void onLoadMore(int id) {
		// Pull-up requests the next page of withdrawals, whose reply is handled in
		// OnMessageResponse.
		withdraw_list.getListMore();
	}
}
