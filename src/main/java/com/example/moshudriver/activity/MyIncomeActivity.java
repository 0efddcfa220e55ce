/*
 * Shows the driver's withdraw orders with a running total, using a DrawModel that fetches pages
 * and reports back through OnMessageResponse. onCreate builds the views and asks for the first
 * page. Pull-to-refresh asks for that page again, and load-more asks the model for the next one.
 * Each reply for the draw endpoint binds or refreshes the adapter over the model's
 * publicWithdrawOrders list and recomputes the total from every order held. The response's more
 * flag then decides whether load-more stays enabled, while a null reply with no orders held swaps
 * the list for an empty-state image.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIncomeActivity extends Activity implements View.OnClickListener, BusinessResponse, IXListViewListener {
    ImageView top_view_back;
    TextView top_view_title;
    EditText recharge_edit;
    DrawModel withdraw_list;
    UserBalanceModel withdrawModel;
    public ArrayList dataList = new ArrayList<>();

    TextView myincome_count;

    private XListView myincome_xlist;
    private ImageView mEmptyView;

    private MyIncometAdapter incomeAdapter;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myincome);

        initView();
        withdraw_list = new DrawModel(this);
        withdraw_list.addResponseListener(this);
        // The first page is requested only after initView, because the reply handler uses the
        // list, the total text and the empty view, which must already be assigned.
        withdraw_list.getList_draw();

    }

    private void initView() {
        myincome_count = (TextView) findViewById(R.id.myincome_count);
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText(R.string.my_income);
        recharge_edit = (EditText) findViewById(R.id.recharge_edit);
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);

        mEmptyView = (ImageView) findViewById(R.id.e0_empty_view);
		// Hidden at start; only a null reply arriving while no orders are held makes it visible in
		// OnMessageResponse.
		mEmptyView.setVisibility(View.GONE);
		
				
        myincome_xlist = (XListView) findViewById(R.id.myincome_xlist);
        myincome_xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // 设置下拉刷新和上拉加载更多的监听
        myincome_xlist.setPullRefreshEnable(true);
        myincome_xlist.setPullLoadEnable(true);
        // Registers this activity for onRefresh and onLoadMore; neither handler reads the id
        // argument passed here.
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
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Both indicators are stopped before the URL check, so any reply, even one for another
        // endpoint, ends the spinners.
        myincome_xlist.stopRefresh();
        myincome_xlist.stopLoadMore();
        if (url.endsWith("/withdraw/draw")) {
            if (jo != null) {
            	myincome_xlist.loadMoreShow();
            	mEmptyView.setVisibility(View.GONE);
            	myincome_xlist.setVisibility(View.VISIBLE);
            	
                // The adapter is created once, on the first non-null reply; later replies point it
                // at whatever list the model holds now and redraw, so the rows always match the
                // model after a refresh or a load-more.
                if ( null == incomeAdapter ) {
                	incomeAdapter = new MyIncometAdapter(this, withdraw_list.publicWithdrawOrders);
                	myincome_xlist.setAdapter(incomeAdapter);
                }
                else {
                	incomeAdapter.publicList = withdraw_list.publicWithdrawOrders;
                	incomeAdapter.notifyDataSetChanged();
                }
            	
                // Parsed here only to read its more flag below.
                orderlistpublishedResponse response = new orderlistpublishedResponse();
                response.fromJson(jo);
                String rmb = "元";

                // The 0.00 pattern always gives two decimals, e.g. orders of 12.5 and 30 sum to
                // 42.5 and show as 42.50 between the total label and the currency unit.
                DecimalFormat decimal = new DecimalFormat("0.00");
                String cou = decimal.format(Count(withdraw_list.publicWithdrawOrders));

                myincome_count.setText("总收益" + cou + rmb);
                
                // A more value of 0 means no further page, so pull-up loading is switched off; any
                // other value keeps it on.
                if ( 0 == response.more ){
                	myincome_xlist.stopLoadMore();
                	myincome_xlist.setPullLoadEnable(false);
                }
                else{
                	myincome_xlist.stopLoadMore();
                	myincome_xlist.setPullLoadEnable(true);
                }

            } else {
            	// On a null reply the empty image appears only if nothing was loaded earlier; a
            	// list already on screen stays visible.
            	if (withdraw_list.publicWithdrawOrders.size() == 0) {
            		mEmptyView.setVisibility(View.VISIBLE);
                    myincome_xlist.setVisibility(View.GONE);

				}
            }
        }
    }

    @Override
    public void onRefresh(int id) {
        // Refresh repeats the first-page request; the result comes back through OnMessageResponse.
        withdraw_list.getList_draw();
    }

    @Override
    public void onLoadMore(int id) {
        // Asks the model for the following page; the reply goes through the same draw-endpoint
        // branch.
        withdraw_list.getList_draw_more();
    }

    //求总收益额
    public double Count(ArrayList<WITHDRAW_ORDER> publicWithdrawOrders) {
        // Sums every order's amount string as a double; an empty list gives 0, and an amount that
        // is not a number makes parseDouble throw NumberFormatException, which is not caught here
        // or in OnMessageResponse.
        int len = publicWithdrawOrders.size();
        double amounts = 0;
        int i;
        for (i = 0; i < len; i++) {
            amounts += Double.parseDouble(publicWithdrawOrders.get(i).amount);
        }
        return amounts;
    }

}
