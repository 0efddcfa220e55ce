/*
 * Wallet screen fragment that shows the balance and sends taps on the recharge, withdraw, coupon,
 * income and member rows to their activities. On creation it reads the saved uid, creates a
 * UserBalanceModel with this fragment as listener, and requests the profile. It fetches the
 * balance only when that uid matches the session uid. The balance is fetched again on each resume
 * and whenever an EventBus Message with what 2 arrives. Model replies come back through
 * OnMessageResponse, which writes the balance text for replies from the balance endpoint.
 */
package com.example.moshudriver.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BeeFramework.Utils.Utils;
import com.BeeFramework.model.BusinessResponse;
import com.example.moshudriver.R;
import com.example.moshudriver.activity.CouponActivity;
import com.example.moshudriver.activity.MyIncomeActivity;
import com.example.moshudriver.activity.MyVipActivity;
import com.example.moshudriver.activity.RechargeActivity;
import com.example.moshudriver.activity.SlidingActivity;
import com.example.moshudriver.activity.WithwardActivity;
import com.example.moshudriver.model.UserBalanceModel;
import com.example.moshudriver.tools.SESSION;
import com.external.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.external.maxwin.view.IXListViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBalanceFragment extends Fragment implements IXListViewListener, BusinessResponse, View.OnClickListener{
	/**
	 * Read once from saved preferences in onCreateView, and 0 when no uid is stored.
	 */
	private int mUserId;
	private RelativeLayout rl_recharge;//充值
	private RelativeLayout rl_withdraw;//提现
	private RelativeLayout rl_coupon;//优惠券
	private RelativeLayout rl_my_income;//收入
	private RelativeLayout rl_my_vip;//我的会员
	private RelativeLayout rl_balance;//账户余额
	private RelativeLayout rl_get_myincome;
	private ImageView iv_home_menu;
	private TextView top_view_title;
	private UserBalanceModel mUserBalance;
	private TextView my_balance;
	private TextView my_coupon;
	private TextView my_withdraw;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mUserId = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("uid", 0);
		View view = inflater.inflate(R.layout.my_balance, null);
		view.setOnClickListener(null);
		initView(view);
		mUserBalance = new UserBalanceModel(getActivity());
		mUserBalance.addResponseListener(this);
		mUserBalance.getProfile(mUserId);
		// The balance is fetched only for the logged-in user. If the stored uid differs from the
		// session uid, only the profile request is made.
		if(mUserId == SESSION.getInstance().uid)
		{
		    mUserBalance.get();
		}
		// The guard keeps a recreated view from registering twice. onDestroyView unregisters with
		// the matching check.
		if (!EventBus.getDefault().isregister(this)) {
			EventBus.getDefault().register(this);
		}
		return view;
	}
	
	private void initView(View view) {
		top_view_title = (TextView) view.findViewById(R.id.top_view_title);
		top_view_title.setText(R.string.my_purse);
		rl_my_vip = (RelativeLayout) view.findViewById(R.id.rl_my_vip);
		rl_balance = (RelativeLayout) view.findViewById(R.id.rl_balance);
		rl_coupon = (RelativeLayout) view.findViewById(R.id.rl_coupon);
		rl_my_income = (RelativeLayout) view.findViewById(R.id.rl_my_income);
		rl_recharge = (RelativeLayout) view.findViewById(R.id.rl_recharge);
		rl_withdraw = (RelativeLayout) view.findViewById(R.id.rl_withdraw);
		// Looks up the same id as rl_my_income, so both fields hold one view and its listener is
		// simply set twice.
		rl_get_myincome = (RelativeLayout) view.findViewById(R.id.rl_my_income); 
		rl_balance.setOnClickListener(this);
		rl_coupon.setOnClickListener(this);
		rl_my_income.setOnClickListener(this);
		rl_recharge.setOnClickListener(this);
		rl_withdraw.setOnClickListener(this);
		rl_get_myincome.setOnClickListener(this);
		rl_my_vip.setOnClickListener(this);
		iv_home_menu = (ImageView) view.findViewById(R.id.top_view_back);
		my_balance = (TextView) view.findViewById(R.id.tv_get_balance);
		my_coupon = (TextView) view.findViewById(R.id.tv_get_coupon);
		my_withdraw = (TextView) view.findViewById(R.id.tv_get_withdraw);
	}
	
	@Override
	public void onResume() {
		// onResume also runs right after the view is first created, so the first display issues
		// two balance requests. Each later return to this screen fetches again, still only for the
		// session user.
		if(mUserId == SESSION.getInstance().uid)
		{
		    mUserBalance.get();
		}
		super.onResume();
	}

	@Override
	public void onRefresh(int id) {
		
	}

	@Override
	public void onLoadMore(int id) {
		
	}
	
	@Override
	public void onDestroyView() {
		if (EventBus.getDefault().isregister(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Opening the side menu casts the host to SlidingActivity, so this fragment must live in
		// that activity.
		iv_home_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SlidingActivity) getActivity()).showLeft();
				
			}
		});
		
	}
	
	/**
	 * Every posted event is cast to android.os.Message, so an event of another type fails here.
	 * Only what 2 triggers a refetch.
	 */
	public void onEvent(Object event) {
		Message message = (Message) event;
		if (message.what == 2) {
			mUserBalance.get();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Every model reply arrives through this one method, so replies are told apart by URL
		// suffix. Any other reply, such as the profile request's, changes nothing here.
		if (url.endsWith("/user/balance")) {
			Log.i("余额", "yue");
			my_balance.setVisibility(View.VISIBLE);
			// Reads the value the model stored in publicBalance, formats it with
			// Utils.formatBalance and appends the yuan string resource.
			my_balance.setText(Utils.formatBalance(mUserBalance.publicBalance)+getString(R.string.yuan));
		}
		
	}

	@Override
	public void onClick(View v) {
		// rl_balance has a listener but no case here, so taps on it fall to default and do
		// nothing.
		switch (v.getId()) {
		case R.id.rl_recharge:
			startActivity(new Intent(getActivity(), RechargeActivity.class));
			break;
		case R.id.rl_withdraw:
			startActivity(new Intent(getActivity(), WithwardActivity.class));
			break;
		case R.id.rl_coupon:
			startActivity(new Intent(getActivity(), CouponActivity.class));
			break;
		case R.id.rl_my_income:
			startActivity(new Intent(getActivity(), MyIncomeActivity.class));
			break;
		case R.id.rl_my_vip:
			startActivity(new Intent(getActivity(), MyVipActivity.class));
			break;
		default:
			break;
		}
	}
}
