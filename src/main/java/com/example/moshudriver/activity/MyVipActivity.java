/*
 * Lists the user's VIP entries inside the coupon screen layout, with a DrawModel loading the data
 * and answering through OnMessageResponse. onCreate wires up the views, registers this activity on
 * the model and requests the list, and pull-to-refresh repeats that request. A reply for the vip
 * endpoint binds an adapter over the model's userList on the first success and afterwards only
 * redraws it. A null reply while userList is empty shows the empty-state image in place of the
 * list.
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
import com.example.moshudriver.adapter.VipListAdapter;
import com.example.moshudriver.model.DrawModel;
import com.example.moshudriver.model.UserBalanceModel;
import com.example.moshudriver.protocol.userprofileResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVipActivity extends Activity implements View.OnClickListener, BusinessResponse, IXListViewListener {
    ImageView top_view_back;
    TextView top_view_title;
    EditText recharge_edit;
    DrawModel vipModel;
    UserBalanceModel withdrawModel;

    private XListView vipXList;
    private ImageView mEmptyView;

    private VipListAdapter vipAdapter;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the coupon layout, so the list is found by the coupon_xlist id further down.
        setContentView(R.layout.activity_coupon);

        initView();
        vipModel = new DrawModel(this);
        vipModel.addResponseListener(this);
        // Requested after initView because the reply handler uses the list and empty view.
        vipModel.getVip();

    }

    private void initView() {
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText(R.string.my_vip);
        recharge_edit = (EditText) findViewById(R.id.recharge_edit);
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);

        mEmptyView = (ImageView) findViewById(R.id.e0_empty_view);
		mEmptyView.setVisibility(View.GONE);
		
				
        vipXList = (XListView) findViewById(R.id.coupon_xlist);
        vipXList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // 设置下拉刷新和上拉加载更多的监听
        vipXList.setPullRefreshEnable(true);
        vipXList.setPullLoadEnable(true);
        // The id given here is not read by onRefresh or onLoadMore.
        vipXList.setXListViewListener(this, 2);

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
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Stopped before the URL check so the spinners end on any reply.
        vipXList.stopRefresh();
        vipXList.stopLoadMore();
        if (url.endsWith("/user/vip")) {
            if (jo != null) {
                userprofileResponse response = new userprofileResponse();
                response.fromJson(jo);
                vipXList.loadMoreShow();
                mEmptyView.setVisibility(View.GONE);
		vipXList.setVisibility(View.VISIBLE);
            	
                // The adapter receives the model's userList once; unlike the income screen, later
                // replies do not hand it a list again, they only ask it to redraw.
                if ( null == vipAdapter ) {
                	vipAdapter = new VipListAdapter(this, vipModel.userList);
                	vipXList.setAdapter(vipAdapter);
                }
                else {
                	vipAdapter.notifyDataSetChanged();
                }
            	
            	

            } else {
            	// A null reply shows the empty image only when nothing has ever been loaded;
            	// otherwise the earlier list stays.
            	if (vipModel.userList.size() == 0) {
            		mEmptyView.setVisibility(View.VISIBLE);
					vipXList.setVisibility(View.GONE);

				}
            }
        }
    }

    @Override
    public void onRefresh(int id) {
        // Repeats the same vip request; the result arrives through OnMessageResponse.
        vipModel.getVip();
    }

    @Override
    public void onLoadMore(int id) {
    }

}
