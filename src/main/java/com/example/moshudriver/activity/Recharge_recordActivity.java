/*
 * Shows the recharge history as a paged, pull-to-refresh list with a running total. onCreate
 * builds the views, creates a DrawModel, registers this activity as its listener and asks for the
 * first page. Each reply comes back through OnMessageResponse, which binds the model's
 * publicWithdrawOrders list to the adapter, recomputes the total and turns paging on or off from
 * the reply's more flag. Pull-down repeats the first-page request and pull-up asks the model for
 * the next page.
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

public class Recharge_recordActivity extends Activity implements
		View.OnClickListener, BusinessResponse ,IXListViewListener{
	EditText recharge_edit;// 可提现金额
	TextView top_view_title;// 标题
	ImageView top_view_back;// 返回
	UserBalanceModel withdrawModel;
	private MyIncometAdapter incomeAdapter;
	public ArrayList dataList = new ArrayList();
	/**
	 * DrawModel that sends the recharge list requests and holds publicWithdrawOrders, the list
	 * that both the adapter and Count read.
	 */
	DrawModel withdraw_list;
	private ImageView mEmptyView;// 没有数据时的视图
	private XListView myincome_xlist;// 记录列表
	TextView myincome_count;// 总收益

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_record);
		initView();
		// initView runs before the request is sent because OnMessageResponse dereferences
		// myincome_xlist, mEmptyView and myincome_count.
		withdraw_list = new DrawModel(this);
		withdraw_list.addResponseListener(this);
		withdraw_list.getList_recharge();
	}

	private void initView() {
		myincome_count = (TextView) findViewById(R.id.myincome_count);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText(R.string.recharge_record);
		recharge_edit = (EditText) findViewById(R.id.recharge_edit);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		mEmptyView = (ImageView) findViewById(R.id.e0_empty_view);
		// Stays hidden until a null reply arrives while no orders are loaded.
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
		// The id given here is not read by onRefresh or onLoadMore.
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
		// Both indicators are stopped before the url check, so a running spinner ends on any
		// reply, including a null one.
		myincome_xlist.stopRefresh();
		myincome_xlist.stopLoadMore();
		if (url.endsWith("/withdraw/recharge")) {
			// 充值的详情
			if (jo != null) {
				myincome_xlist.loadMoreShow();// 显示底部加载更多
				mEmptyView.setVisibility(View.GONE);
				myincome_xlist.setVisibility(View.VISIBLE);
				// 放置数据
				if (incomeAdapter == null) {
					// The adapter is created once around the model's own list. Later replies only
					// call notifyDataSetChanged, so the view shows whatever that list object
					// currently holds.
					incomeAdapter = new MyIncometAdapter(
							Recharge_recordActivity.this,
							withdraw_list.publicWithdrawOrders);
					myincome_xlist.setAdapter(incomeAdapter);
				} else {
					incomeAdapter.notifyDataSetChanged();
				}
				orderlistpublishedResponse mlistpublishedResponse = new orderlistpublishedResponse();
				mlistpublishedResponse.fromJson(jo);
				// The sum covers every loaded order, not just the newest page. For example,
				// amounts "10" and "2.5" give 12.5, which is placed between the two fixed strings.
				myincome_count.setText("\u603b\u6536\u76ca"+String.valueOf(Count(withdraw_list.publicWithdrawOrders))+"\u5143");
				// 判断是否还有更多
				if (mlistpublishedResponse.more == 0) {
					// A more value of 0 disables pull-up loading until a later reply reports more
					// again.
					myincome_xlist.stopLoadMore();
					myincome_xlist.setPullLoadEnable(false);
				} else {
					myincome_xlist.stopLoadMore();
					myincome_xlist.setPullLoadEnable(true);
				}

			} else {
				// The empty view appears only when the reply is null and no recharge order is loaded.
				// Otherwise the current list stays as it is.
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
        // Each amount is parsed with Double.parseDouble, so amounts must be decimal strings; an
        // empty list returns 0.0.
        double Count = 0.00;
        int num = publicWithdrawOrders.size();
        for (int i = 0; i < num; i++) {
            Count = Count + Double.parseDouble(publicWithdrawOrders.get(i).amount);
        }
        return Count;
    }
	@Override
	public void onRefresh(int id) {
		// Pull-down repeats the same first-page request made in onCreate.
		withdraw_list.getList_recharge();

	}

	@Override
	public void onLoadMore(int id) {
		// Pull-up asks the model for the following page, and its reply goes through
		// OnMessageResponse like the others.
		withdraw_list.getList_rechargeMore();
	}
}
