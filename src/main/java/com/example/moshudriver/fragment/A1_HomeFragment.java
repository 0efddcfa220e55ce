/*
 * Driver home screen: it shows the driver's profile, rating and balance, listens for pushed order
 * messages, and lets the driver take the order on display. A push broadcast carries JSON with an
 * order_id. MessageReceiver either fetches that order at once through getJpullMsg or queues its id
 * in listId when an order is already being handled. Server replies all arrive in
 * OnMessageResponse, keyed by URL suffix. The /order/info reply is filtered by receiveType before
 * the order card is shown, and the /order/accept reply opens D1_OrderActivity. The static flags
 * isWork, isAccept, isHasOrder and isfinsh decide whether a push is fetched or queued, and whether
 * the listen button starts listening or tries to take an order.
 */
package com.example.moshudriver.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.BeeFramework.Utils.TimeUtil;
import com.BeeFramework.Utils.Utils;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.RoundedWebImageView;
import com.BeeFramework.view.ToastView;
import com.example.moshudriver.R;
import com.example.moshudriver.activity.D1_OrderActivity;
import com.example.moshudriver.activity.SlidingActivity;
import com.example.moshudriver.jpush.ExampleUtil;
import com.example.moshudriver.model.OrderInfoModel;
import com.example.moshudriver.model.PublishedOrderListModel;
import com.example.moshudriver.model.UserBalanceModel;
import com.example.moshudriver.model.UserModel;
import com.example.moshudriver.protocol.USER;
import com.example.moshudriver.protocol.orderacceptResponse;
import com.example.moshudriver.protocol.orderlistpublishedResponse;
import com.example.moshudriver.protocol.userprofileResponse;
import com.example.moshudriver.tools.LocationManager;
import com.example.moshudriver.tools.O2OMobile;
import com.example.moshudriver.tools.SESSION;
import com.example.moshudriver.view.SettingItemView;
import com.external.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class A1_HomeFragment extends Fragment implements View.OnClickListener,
		BusinessResponse, IXListViewListener {

	private View view;

	/**
	 * Main panel holding the mode and off-duty controls; it is swapped with ll_layout when the
	 * mode panel opens.
	 */
	private RelativeLayout rl_main;
	ImageView a1_img_type;

	private RelativeLayout ll_layout;

	private SettingItemView siv_real_time;
	/**
	 * Each of these three flags mirrors a key of the same name in the "model" preferences; they
	 * are read at startup and written back on every toggle.
	 */
	private boolean is_accept_real_time;

	private SettingItemView siv_appiont;
	private boolean is_accept_appiont;

	private SettingItemView siv_all;
	private boolean is_accept_all;
	private SharedPreferences mModeShared;
	private SharedPreferences.Editor editor;

	private ImageView A0_back;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	private SharedPreferences mChargeShared;
	private SharedPreferences.Editor mChargeEditor;

	private ImageView mMenu;

	private ImageView iv_listen_order;
	private TextView tv_listen_order;
	private TextView tv_back_car;
	private TextView tv_select_model;
	private XListView a0_listview;

	private SharedPreferences mShared;
	private SharedPreferences.Editor mEditor;

	private View a0_home;
	private UserModel mUserModel;
	private Dialog dialog;

	private int mUserId;
	private USER mUser;
	private TextView mName;
	private TextView mOrderNum;
	private TextView mOrder_finish_rate;
	private TextView mCommentGoodRate;
	private ImageView starOne, starTwo, starThree, starFour, starFive;
	private ArrayList<ImageView> starList;
	private RoundedWebImageView mAvarta;

	private UserBalanceModel mUserBalance;
	private TextView mBalance;

	private OrderInfoModel mOrderInfoModel;
	private RelativeLayout ly_jpull_order;
	private Button btn_change_next_order;

	private TextView tv_create_time;

	/**
	 * True while the mode panel is shown in place of the main panel; flipped by the
	 * tv_select_model click.
	 */
	private Boolean isOpenModel = false;
	PublishedOrderListModel orderModel;

	private TextView tv_start;
	private TextView tv_end;
	private TextView mPrice;

	/**
	 * Order id parsed from the latest push; it is also overwritten when a push is only queued.
	 */
	private String mOrderId;// 存放极光传过来的订单号
	public static boolean isHasOrder = false;// 是否有订单还没有处理
	public static boolean isWork = true;// 是否在上班状态
	public static boolean isAccept = true;// 是否收单状态
	public static boolean isDone = false;// 是否完成订单
	/**
	 * Set only by the /orderlist/isaccept reply and read by the listen button before it tries to
	 * take an order.
	 */
	public static int isfinsh = -1;// -1没有确认,0有,1没有 //是否有订单还没有支付
	/**
	 * Id of the order on display; set from the /order/info reply and used both by the accept
	 * request and by the intent that opens the order screen.
	 */
	private static int orderId;
	/**
	 * Queue of order ids pushed while another order was being handled; loadSaveOrder takes them
	 * from the front.
	 */
	public static ArrayList<String> listId = new ArrayList<String>();
	/**
	 * Formatted balance text from the /user/balance reply, compared against the "lowest" charge
	 * threshold before an order is taken.
	 */
	public static String balance;// 账户余额
	private MediaPlayer player;
	private Vibrator vibrator;// 声明一个振动器对象

	// JPush推送相关变量
	private static final int MSG_SET_ALIAS = 1001;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The listen-button animation is started by stateAction, which needs the views, so
		// initView must run before the isopen branch below.
		view = inflater.inflate(R.layout.a0_home_pre, null);
		// Registers the broadcast receiver; onDestroyView unregisters it and releases the player
		// created next, so the two lifecycles stay paired.
		initJPush();
		player = MediaPlayer.create(getActivity(), R.raw.alert_order);// 加载资源声音
		vibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);// 震动

		view.setOnClickListener(null);

		mShared = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		mChargeShared = getActivity().getSharedPreferences("location_charge",
				Context.MODE_PRIVATE);
		mModeShared = getActivity().getSharedPreferences("model",
				Context.MODE_PRIVATE);
		editor = mModeShared.edit();
		is_accept_real_time = mModeShared.getBoolean("is_accept_real_time", true);
		is_accept_appiont = mModeShared.getBoolean("is_accept_appiont", true);
		is_accept_all = mModeShared.getBoolean("is_accept_all", true);
		// Derives the filter code from the stored flags: both on gives 3, real-time only gives 1,
		// appointment only gives 2, and neither gives 4. The codes 5 and 6 are set only by the
		// toggle clicks.
		receiveType = is_accept_real_time ? (is_accept_appiont ? 3 : 1) : (is_accept_appiont ? 2 : 4);
		mEditor = mShared.edit();
		mChargeEditor = mChargeShared.edit();
		// Missing uid defaults to 0; the balance request below runs only when this stored uid
		// equals the session uid.
		mUserId = mShared.getInt("uid", 0);
		
		System.out.println("isjpush"+mShared.getBoolean("isjpush", false));
		int uid = mShared.getInt("uid", 0);
		// The stored uid, as text, becomes the JPush alias, so pushes can be addressed to this
		// driver.
		setAlias(String.valueOf(uid));
		System.out.println("uid "+uid);

		initView();
		mUserModel = new UserModel(getActivity());
		mUserModel.addResponseListener(this);

		mOrderInfoModel = new OrderInfoModel(getActivity());
		mOrderInfoModel.addResponseListener(this);

		orderModel = new PublishedOrderListModel(getActivity());
		orderModel.addResponseListener(this);
		// Asks whether the driver has an unpaid order; the reply sets isfinsh, which gates taking
		// an order.
		orderModel.isAccept();

		mUserBalance = new UserBalanceModel(getActivity());
		mUserBalance.addResponseListener(this);
		mUserBalance.getProfile_driver();
		if (mUserId == SESSION.getInstance().uid)
			mUserBalance.get();

		// 根据配置文件设置按钮状态
		int isopen = mChargeShared.getInt("isopen", 1);
		if (isopen == 1) {
			stateAction();
		} else {
			isHasOrder = false;
			isAccept = false;
			isWork = false;
			showOut();
		}
		// Registers only once, so a recreated view does not register twice; onDestroy removes the
		// registration.
		if (!EventBus.getDefault().isregister(this))
			EventBus.getDefault().register(this);

		// 刷新定位
		LocationManager.getInstance().refreshLocation();
		return view;
	}

	private void initJPush() {
		JPushInterface.init(this.getActivity());
		registerMessageReceiver(); // used for receive msg

	}

	/**
	 * 正在听单状态
	 */
	private void stateAction() {
		// Listening state: the loading icon plays the wait_order animation at constant speed under
		// the linear interpolator, and the button reads "听单".
		iv_listen_order.setBackgroundResource(R.drawable.common_search_loading);// 设置听单状态的图标
		Animation operatingAnim = AnimationUtils.loadAnimation(
				getActivity(), R.anim.wait_order);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			iv_listen_order.startAnimation(operatingAnim);
			tv_listen_order.setText("听单");

		}
	}

	private void initView() {
		a0_listview = (XListView) view.findViewById(R.id.a0_listview);
		// The home header is inflated separately and added as a list header, so the list with a
		// null adapter serves only as a pull-to-refresh container; a pull calls onRefresh with id
		// 1.
		a0_home = LayoutInflater.from(getActivity()).inflate(
				R.layout.a0_home, null);
		a0_listview.addHeaderView(a0_home);
		a0_listview.setPullLoadEnable(false);
		a0_listview.loadMoreHide();
		a0_listview.setRefreshTime();
		a0_listview.setXListViewListener(this, 1);
		a0_listview.setAdapter(null);

		a1_img_type = (ImageView) view.findViewById(R.id.a1_img_type);//订单列表中的预约和实时图

		rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);// 模式和出车的布局
		ll_layout = (RelativeLayout) view.findViewById(R.id.ll_model);// 选择模式布局

		siv_real_time = (SettingItemView) view
				.findViewById(R.id.siv_real_time);// 是否接收实时订单
		siv_real_time.tv_title.setText("是否接受实时订单");

		siv_appiont = (SettingItemView) view.findViewById(R.id.siv_appiont);// 是否接收预约订单
		siv_appiont.tv_title.setText("是否接受预约订单");

		siv_all = (SettingItemView) view.findViewById(R.id.siv_all);// 是否接收所有订单
		siv_all.tv_title.setText("是否接受全部订单");
		// Must run after the three setting items are found, because it sets their checked state
		// and description from the preference flags.
		checkModeStatus();

		iv_listen_order = (ImageView) view.findViewById(R.id.iv_listen_order);// 更改听单的图标
		mMenu = (ImageView) view.findViewById(R.id.home_menu);// 主页设置按钮图标
		A0_back = (ImageView) view.findViewById(R.id.A0_back);// 返回按钮图标

		mAvarta = (RoundedWebImageView) view.findViewById(R.id.iv_avarta);// 头像图标
		mName = (TextView) view.findViewById(R.id.a0_driver_name);// 头像右边的名字

		mOrderNum = (TextView) view.findViewById(R.id.tv_order_num);// 头像右边的顺风单数
		mOrder_finish_rate = (TextView) view
				.findViewById(R.id.tv_order_finish_rate);// 顺风率

		mCommentGoodRate = (TextView) view
				.findViewById(R.id.tv_comment_goodrate);// 好评率

		starOne = (ImageView) view.findViewById(R.id.f8_star_one);
		starTwo = (ImageView) view.findViewById(R.id.f8_star_two);
		starThree = (ImageView) view.findViewById(R.id.f8_star_three);
		starFour = (ImageView) view.findViewById(R.id.f8_star_four);
		starFive = (ImageView) view.findViewById(R.id.f8_star_five);
		starList = new ArrayList<ImageView>();
		starList.add(starOne);
		starList.add(starTwo);
		starList.add(starThree);
		starList.add(starFour);
		starList.add(starFive);

		mBalance = (TextView) view.findViewById(R.id.a0_tv_get_balance);// 余额

		btn_change_next_order = (Button) view
				.findViewById(R.id.btn_change_next_order);// 换一单
		ly_jpull_order = (RelativeLayout) view
				.findViewById(R.id.ly_jpull_order);
		ly_jpull_order.setVisibility(View.GONE);

		tv_start = (TextView) view.findViewById(R.id.tv_name_start);// 起点地址
		tv_end = (TextView) view.findViewById(R.id.tv_name_end);// 终点地址
		tv_create_time = (TextView) view.findViewById(R.id.a0_create_time);// 出发时间
		mPrice = (TextView) view.findViewById(R.id.a0_price);// 出发费用

		tv_select_model = (TextView) view.findViewById(R.id.tv_select_model);// 模式
		tv_listen_order = (TextView) view.findViewById(R.id.tv_listen_order);// 听单

		tv_back_car = (TextView) view.findViewById(R.id.tv_back_car);// 出车

		btn_change_next_order.setOnClickListener(this);
		tv_select_model.setOnClickListener(this);
		tv_listen_order.setOnClickListener(this);
		tv_back_car.setOnClickListener(this);
		mMenu.setOnClickListener(this);
		A0_back.setOnClickListener(this);
		siv_real_time.setOnClickListener(this);
		siv_appiont.setOnClickListener(this);
		siv_all.setOnClickListener(this);

	}

	/**
	 * Syncs the three setting items with the flags. When "all" is on, both single items are shown
	 * checked and made unclickable; otherwise they are made clickable again.
	 */
	private void checkModeStatus() {
		if (is_accept_real_time) {
			siv_real_time.setChecked(true);
			siv_real_time.setDesc("接受实时订单已经开启");
		} else {
			siv_real_time.setChecked(false);
			siv_real_time.setDesc("接受实时订单已经关闭");
		}

		if (is_accept_appiont) {
			siv_appiont.setChecked(true);
			siv_appiont.setDesc("接受预约订单已经开启");
		} else {
			siv_appiont.setChecked(false);
			siv_appiont.setDesc("接受预约订单已经关闭");
		}

		if (is_accept_all) {
			siv_all.setChecked(true);
			siv_real_time.setChecked(true);
			siv_appiont.setChecked(true);

			siv_real_time.setClickable(false);
			siv_appiont.setClickable(false);
			siv_all.setDesc("接受全部订单已经开启");
		} else {
			siv_all.setChecked(false);

			siv_real_time.setClickable(true);
			siv_appiont.setClickable(true);

			siv_all.setDesc("接受全部订单已经关闭");
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Undoes registerMessageReceiver and frees the sound loaded in onCreateView; both were
		// created in view setup, so they are released with the view.
		getActivity().unregisterReceiver(mMessageReceiver);
		player.release();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Coming back while on duty allows pushes to be fetched again; while off duty the screen
		// is redrawn in the off-duty state.
		if (isWork) {
			isAccept = true;
		} else {
			showOut();
		}
		// The order screen sets this flag when an order finishes. It is cleared here so it
		// triggers once, and it reloads profile and balance and shows the next queued order.
		if (D1_OrderActivity.isfinsh_order) {
			D1_OrderActivity.isfinsh_order = false;
			if (mUserBalance != null) {
				mUserBalance.getProfile_driver();
				mUserBalance.get();
			}
			loadSaveOrder();
		}
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_change_next_order:
			loadSaveOrder();
			break;
		case R.id.home_menu:
			((SlidingActivity) getActivity()).showLeft();
			break;
		// Toggles real-time orders. Turning it off gives 5 if appointments are still on and 4 if
		// not; turning it on gives 1. The code is then raised to 3 if both flags end up true after
		// re-reading the preferences.
		case R.id.siv_real_time:
			if (siv_real_time.isChecked()) {
				siv_real_time.setChecked(false);
				siv_real_time.setDesc("接受实时订单已经关闭");
				editor.putBoolean("is_accept_real_time", false);
				if (is_accept_all) {
					editor.putBoolean("is_accept_all", false);
				}
				receiveType = is_accept_appiont ? 5 : 4;
			} else {
				siv_real_time.setChecked(true);
				siv_real_time.setDesc("接受实时订单已经开启");

				editor.putBoolean("is_accept_real_time", true);
				receiveType = 1;
				if (is_accept_appiont) {
					editor.putBoolean("is_accept_all", true);
				}

			}
			editor.commit();

			// Flags are re-read from the committed preferences so that the fields match what was
			// saved. For example, turning real-time on while appointments are on saves
			// is_accept_all as true and sets receiveType to 3.
			is_accept_real_time = mModeShared.getBoolean("is_accept_real_time",
					true);
			is_accept_appiont = mModeShared.getBoolean("is_accept_appiont", true);
			is_accept_all = is_accept_real_time && is_accept_appiont;

			System.out.println("is_accept_real_time:" + is_accept_real_time);
			System.out.println("is_accept_appiont:" + is_accept_appiont);

			if (is_accept_real_time && is_accept_appiont) {
				siv_all.setChecked(true);
				siv_all.setDesc("接受全部订单已经开启");
				receiveType = 3;
			}

			if (is_accept_real_time && is_accept_appiont) {

			} else {
				siv_all.setChecked(false);
				siv_all.setDesc("接受全部订单已经关闭");
			}
			break;

		// Mirror of the real-time toggle: turning appointments off gives 6 if real-time is on and
		// 4 if not; turning them on gives 2, which is raised to 3 when real-time is also on.
		case R.id.siv_appiont:
			if (siv_appiont.isChecked()) {
				siv_appiont.setChecked(false);
				siv_appiont.setDesc("接受预约订单已经关闭");
				editor.putBoolean("is_accept_appiont", false);
				receiveType = is_accept_real_time ? 6 : 4;
				if (is_accept_all) {
					editor.putBoolean("is_accept_all", false);
				}
			} else {
				siv_appiont.setChecked(true);
				siv_appiont.setDesc("接受预约订单已经开启");
				editor.putBoolean("is_accept_appiont", true);
				receiveType = 2;
				if (is_accept_real_time) {
					editor.putBoolean("is_accept_all", true);
				}
			}

			editor.commit();
			is_accept_real_time = mModeShared.getBoolean("is_accept_real_time",
					true);
			is_accept_appiont = mModeShared.getBoolean("is_accept_appiont", true);
			is_accept_all = is_accept_real_time && is_accept_appiont;

			System.out.println("is_accept_real_time:" + is_accept_real_time);
			System.out.println("is_accept_appiont:" + is_accept_appiont);

			if (is_accept_real_time && is_accept_appiont) {
				siv_all.setChecked(true);
				siv_all.setDesc("接受全部订单已经开启");
				receiveType = 3;
			}
			if (is_accept_real_time && is_accept_appiont) {

			} else {
				siv_all.setChecked(false);
				siv_all.setDesc("接受全部订单已经关闭");
			}

			break;
		// The "all" switch drives both single switches together, writing all three keys to the
		// same value with code 3 when on and 4 when off.
		case R.id.siv_all:
			if (siv_all.isChecked()) {
				siv_all.setChecked(false);
				siv_real_time.setChecked(false);
				siv_appiont.setChecked(false);

				siv_all.setDesc("接受全部订单已经关闭");
				siv_real_time.setDesc("接受实时订单已经关闭");
				siv_appiont.setDesc("接受预约订单已经关闭");
				siv_all.setDesc("接受全部订单已经关闭");

				editor.putBoolean("is_accept_appiont", false);
				editor.putBoolean("is_accept_real_time", false);
				editor.putBoolean("is_accept_all", false);
				receiveType = 4;
			} else {
				siv_all.setChecked(true);
				siv_real_time.setChecked(true);
				siv_appiont.setChecked(true);

				siv_real_time.setDesc("接受实时订单已经开启");
				siv_appiont.setDesc("接受预约订单已经开启");
				siv_all.setDesc("接受全部订单已经开启");

				editor.putBoolean("is_accept_appiont", true);
				editor.putBoolean("is_accept_real_time", true);
				editor.putBoolean("is_accept_all", true);
				receiveType = 3;
			}
			editor.commit();
			// Only the "all" branch skips re-reading the preferences, because all three keys were
			// just written to the same value.
			is_accept_real_time = is_accept_appiont = is_accept_all = siv_all.isChecked();

			break;
		// Toggles between the mode panel and the main panel; the label changes between "完成" and
		// "模式" to match.
		case R.id.tv_select_model:
			if (!isOpenModel) {
				isOpenModel = true;
				ll_layout.setVisibility(View.VISIBLE);
				rl_main.setVisibility(View.GONE);
				tv_select_model.setText("完成");
			} else {
				isOpenModel = false;
				ll_layout.setVisibility(View.GONE);
				rl_main.setVisibility(View.VISIBLE);
				tv_select_model.setText("模式");
			}
			break;
		case R.id.tv_listen_order:
			// 判断是否开通服务
			int isopen = mChargeShared.getInt("isopen", 1);
			if (isopen != 1) {
				ToastView toastView = new ToastView(getActivity(),
						"该城市未开通服务");
				toastView.setDuration(5000);
				toastView.show();
				return;
			}

			if (!isWork) {// 未在上班状态
				isWork = true;

				stateAction();
				tv_select_model.setVisibility(View.VISIBLE);
				tv_back_car.setVisibility(View.VISIBLE);
				Log.i("极光开启", "极光开启");

			}
			// With an order on display, whether it can be taken depends on isfinsh: 0 means an
			// unpaid order blocks it, and -1 means the unpaid check has not answered yet, so the
			// driver is asked to pull to refresh.
			if (isHasOrder) {// 有订单可以抢
				if (isfinsh == 0) {
					Toast.makeText(getActivity(), "您有订单没有确认支付,无法接单",
							2000).show();
					return;
				} else if (isfinsh == 1) {
					// The balance must be at least the stored "lowest" charge. For example, lowest
					// "50" and balance "80.00" send the accept request for orderId; a balance of
					// "30.00" shows the top-up prompt instead.
					String lowest = mChargeShared.getString("lowest", "0");
					if (lowest == null || balance == null) {
						Toast.makeText(getActivity(), "数据错误,请重新操作",
								2000).show();
						return;
					}
					if (Float.parseFloat(lowest) <= Float.parseFloat(balance)) {
						mOrderInfoModel.accept(orderId);
					} else {
						Toast.makeText(getActivity(), "余额低于" + lowest + ",请充值",
								2000).show();
					}
					return;
				} else {
					Toast.makeText(getActivity(), "网络错误，请下拉更新状态",
							2000).show();
					return;
				}
			} else {
				// With no order pending, pressing the button only restarts the listening animation
				// and reopens intake.
				stateAction();
				isAccept = true;
			}
			break;

		case R.id.tv_back_car:
			ll_layout.setVisibility(View.GONE);
			rl_main.setVisibility(View.VISIBLE);				
			Log.i("极光停止", "极光停止");

			// clearOrder sets isAccept to true and restarts the animation, so it must run before
			// the flags are set to false and before showOut, which replaces the animation with the
			// off-duty icon.
			clearOrder();
			isHasOrder = false;
			isAccept = false;
			if (isWork) {
				isWork = false;
			}
			showOut();					
			break;

		default:
			break;
		}
	}
	
	/**
	 * Off-duty look: the mode and off-duty labels are hidden, the animation is stopped, and the
	 * button offers "出车" to go back on duty.
	 */
	private void showOut(){
		tv_select_model.setVisibility(View.INVISIBLE);
		tv_back_car.setVisibility(View.INVISIBLE);
		iv_listen_order.clearAnimation();
		iv_listen_order.setBackgroundResource(R.drawable.icon_a0_work);
		tv_listen_order.setText("出车");
	}

	private void startEnterOrderActivity() {
		Intent intent = new Intent(getActivity(), D1_OrderActivity.class);
		// orderId is the static id from the last /order/info reply, so this must be called only
		// after that reply has arrived.
		intent.putExtra(D1_OrderActivity.ORDER_ID, orderId);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public void onLoadMore(int id) {
	}

	@Override
	public void onRefresh(int id) {
		// A pull repeats the startup queries for profile, unpaid check, balance and location; each
		// reply updates the screen through OnMessageResponse.
		mUserBalance.getProfile_driver();
		orderModel.isAccept();
		mUserBalance.get();
		// 刷新定位
		LocationManager.getInstance().refreshLocation();

	}

	/**
	 * Handles the custom push broadcast. While accepting, it fetches the order at once and closes
	 * intake, so the next push is queued and not displayed over the current one.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("广播收到自定义消息");
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				messge = intent.getStringExtra(KEY_MESSAGE);
				if (isAccept) {// 没有订单还可以接收拉单
					getJpullMsg();
					isAccept = false;// 防止抢单时再次收单
					isHasOrder = true;
				} else {// 有订单，要是没处理先保存
					// 有订单没处理,先保存起来
					// listId用来保存推送的所有orderid
					System.out.println("前面的单正在处理，先保存订单");
					System.out.println("listId.size()" + listId.size());
					// 限制保存的jpush消息个数，容错处理
					if (listId.size()<=3) {
						try {
							System.out.println("message"+messge);
							JSONObject obj = new JSONObject(messge);					
							mOrderId = obj.getString("order_id");
							System.out.println("mOrderId"+mOrderId);
							listId.add(mOrderId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}

			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Replies are dispatched by URL suffix; all models in this fragment report to this one
		// method.
		if (url.endsWith("/user/balance")) {
			mBalance.setVisibility(View.VISIBLE);
			mBalance.setText(Utils.formatBalance(mUserBalance.publicBalance)
					+ getString(R.string.yuan));
			// The same formatted text shown on screen is kept as the static balance, which the
			// listen button later parses to compare with the threshold.
			balance = Utils.formatBalance(mUserBalance.publicBalance);
		} else if (url.endsWith("/user/profilepass")) {
			userprofileResponse response = new userprofileResponse();
			response.fromJson(jo);
			mUser = response.user;
			mImageLoader.displayImage(mUser.avatar.thumb, mAvarta,
					O2OMobile.options_head);

			// 显示总单数
			if (null != mUser.count && !mUser.count.equals("")) {
				mOrderNum.setText(mUser.count);
			}

			// 顺风率
			if (null != mUser.allcount && !mUser.allcount.equals("")) {
				mOrder_finish_rate.setText(mUser.allcount + "%");
			}
			System.out.println("订单数" + mUser.count);

			if (null != mUser.nickname && !mUser.nickname.equals("")) {
				mName.setText(mUser.nickname);
			}

			// 好评率
			if (null != mUser.comment_goodrate
					&& !mUser.comment_goodrate.equals("")) {
				// comment_goodrate is a fraction; the percent is truncated by the int cast, not
				// rounded. For example, 0.5 shows "50%".
				mCommentGoodRate.setText(((int) (Double
						.parseDouble(mUser.comment_goodrate) * 100))
						+ "%");
				Log.i("goodrate", ((int) (Double
						.parseDouble(mUser.comment_goodrate) * 100))
						+ "%");
			}

			// 评价星数
			if (null != mUser.comment_goodrate
					&& !mUser.comment_goodrate.equals("")) {
				// The star count is the rate times five, rounded half up. For example, 0.5 gives
				// 2.5, which rounds to 3 lit stars and 2 dark ones.
				Float rank = Float.parseFloat(mUser.comment_goodrate) * 5.00f;
				System.out.println("rank" + rank);
				int ranks = new BigDecimal(rank).setScale(0,
						BigDecimal.ROUND_HALF_UP).intValue();
				System.out.println("ranks" + ranks);
				// 改变选中的星数的图标
				for (int i = 0; i < ranks; i++) {
					starList.get(i).setImageResource(R.drawable.b7_star_on);
				}
				// 取消其他图标
				for (int i = ranks; i < starList.size(); i++) {
					starList.get(i).setImageResource(R.drawable.b7_star_off);
				}
			}
		} else if (url.endsWith("/order/info")) {

			if (mOrderInfoModel.publicOrder != null) {
				// The card is made visible first; an order that fails the receiveType filter is
				// then reset by clearOrder, which hides the card again. Case 3 accepts either type
				// and only picks the icon, and case 4 rejects every order.
				ly_jpull_order.setVisibility(View.VISIBLE);
				switch (receiveType) {
				case 1:// 实时订单
					if (mOrderInfoModel.publicOrder.service_type == 1) {
						loadVoiceAndVibrator();
						showOrderState();
						a1_img_type
								.setImageResource(R.drawable.order_fragment_type_instant);// 实时订单
					} else {
						clearOrder();
					}
					break;
				case 2:// 预约订单
					if (mOrderInfoModel.publicOrder.service_type == 2) {
						loadVoiceAndVibrator();
						showOrderState();
						a1_img_type
								.setImageResource(R.drawable.order_fragment_type_preorder);// 预约订单
					} else {
						clearOrder();
					}
					break;
				case 3:// 所有订单
					loadVoiceAndVibrator();
					showOrderState();
					if (mOrderInfoModel.publicOrder.service_type == 2) {
						a1_img_type
								.setImageResource(R.drawable.order_fragment_type_preorder);// 预约订单
					} else {
						a1_img_type
								.setImageResource(R.drawable.order_fragment_type_instant);
					}
					break;
				case 4:// 都不要
					clearOrder();
					break;

				case 5:// 不要实时订单
					if (mOrderInfoModel.publicOrder.service_type == 1) {
						clearOrder();
					} else {
						loadVoiceAndVibrator();
						showOrderState();
						a1_img_type
								.setImageResource(R.drawable.order_fragment_type_preorder);// 预约订单
					}
					break;

				case 6:// 不要预约订单
					if (mOrderInfoModel.publicOrder.service_type == 2) {
						clearOrder();
					} else {
						loadVoiceAndVibrator();
						showOrderState();
						a1_img_type
								.setImageResource(R.drawable.order_fragment_type_instant);// 实时订单
					}

					break;

				default:
					break;
				}
				if (null != mOrderInfoModel.publicOrder.location.name) {
					tv_start.setText(mOrderInfoModel.publicOrder.location.name);
				}
				if (null != mOrderInfoModel.publicOrder.location.name_end) {
					tv_end.setText(mOrderInfoModel.publicOrder.location.name_end);
				}
				if (null != mOrderInfoModel.publicOrder.created_at) {
					tv_create_time
							.setText(TimeUtil
									.timeAgo(mOrderInfoModel.publicOrder.created_at));
				}
				if (null != mOrderInfoModel.publicOrder.offer_price) {
					mPrice.setText(mOrderInfoModel.publicOrder.offer_price);
				}
				Log.i("订单状态", mOrderInfoModel.publicOrder.order_status + "");
				// Stored for the accept request and the order screen; a rejected order still sets
				// it, but isHasOrder stays false, so the listen button does not accept it.
				orderId = mOrderInfoModel.publicOrder.id;// 给立即执行按钮的方法里面用
				System.out.println("publicOrder.id" + mOrderInfoModel.publicOrder.id);
				System.out.println("orderId" + orderId);

			}
		} else if (url.endsWith("/order/accept")) {
			orderacceptResponse response = new orderacceptResponse();
			response.fromJson(jo);

			// On success intake stays closed while the order screen runs; on failure, for example
			// when another driver took the order first, the next queued id is loaded.
			if (response.succeed == 1) {// 接单成功
				isAccept = false;// 开始订单流程后，不再接收新的订单！

				ToastView toastView = new ToastView(getActivity(), "恭喜，您已接单！");
				toastView.setGravity(Gravity.CENTER, 0, 0);
				toastView.show();
				startEnterOrderActivity();
			} else {
				ToastView toastView = new ToastView(getActivity(), "订单已被抢！");
				toastView.setGravity(Gravity.CENTER, 0, 0);
				toastView.show();
				loadSaveOrder();
			}
			return;
		} else if (url.endsWith("/orderlist/isaccept")) {
			orderlistpublishedResponse response = new orderlistpublishedResponse();
			response.fromJson(jo);
			// Leaves isfinsh unchanged when succeed is not 1. A count above 0 marks an unpaid
			// order (0); otherwise taking orders is allowed (1).
			if (response.succeed == 1) {
				if (response.count > 0) {// 有订单没有支付
					isfinsh = 0;
					Toast.makeText(getActivity(), "您有订单没有确认支付,无法接单",
							2000).show();
				} else {
					isfinsh = 1;
				}
			}
		}
	}

	/**
	 * 检测有没有保存的订单
	 */
	private void loadSaveOrder() {
		System.out.println("加载旧订单,清单，或者听单");
		// Resets the card and reopens intake before the queue is checked, so the head of listId is
		// fetched in place of the current order.
		clearOrder();// 先清除当前数据，再刷新
		if (isHasOrder || ly_jpull_order.getVisibility() == View.VISIBLE) {// 判断前面有单要处理
			return;
		}
		System.out.println("MyReceiver.listId" + listId);
		// Only a numeric head id is fetched and removed. A non-numeric head stays at the front,
		// and nothing is fetched.
		if (listId != null && listId.size() > 0 && isNum(listId.get(0))) {
			System.out.println("MyReceiver.listId" + listId.get(0));
			mOrderInfoModel.get(Integer.parseInt(listId.get(0)));
			listId.remove(0);
		}
		return;
	}

	/**
	 * 清除订单
	 */
	private void clearOrder() {
		// Returns to the listening state: the order data and text are cleared, the card is hidden,
		// and isAccept is set so the next push is fetched directly.
		mOrderId = null;
		if (mOrderInfoModel != null && mOrderInfoModel.publicOrder != null)
			mOrderInfoModel.publicOrder.clear();
		isHasOrder = false;
		isAccept = true;
		tv_start.setText("");
		tv_end.setText("");
		tv_create_time.setText("");
		mPrice.setText("");
		Log.i("aaaaaaaaaaaaa", "数据被清除");
		ly_jpull_order.setVisibility(View.INVISIBLE);
		tv_select_model.setVisibility(View.VISIBLE);
		tv_back_car.setVisibility(View.VISIBLE);
		stateAction();
	}

	/**
	 * 提示有单了
	 */
	private void showOrderState() {
		// Marks an order as grabbable, which switches the listen button's click path to the accept
		// checks, and changes its icon and label to "抢单".
		isHasOrder = true;
		System.out.println("有单可以抢");
		iv_listen_order.clearAnimation();
		iv_listen_order.setBackgroundResource(R.drawable.listen_order);// 开始听单状态变化
		tv_listen_order.setText("抢单");

		tv_select_model.setVisibility(View.VISIBLE);
		tv_back_car.setVisibility(View.VISIBLE);
	}

	// 从服务器返回的推送到这里
	private String messge;
	/**
	 * Action string the broadcast must carry to reach MessageReceiver; the payload JSON is read
	 * from the KEY_MESSAGE extra.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * True when BigDecimal accepts the text, so "123" and "1.5" pass; null or non-numeric text
	 * throws, which is caught and returns false.
	 */
	public static boolean isNum(String str) {
		boolean temp = false;
		try {
			new BigDecimal(str);
			temp = true;
		} catch (Exception e)// 异常 说明包含非数字。
		{
			temp = false;
		}
		return temp;
	}

	/**
	 * Parses the last pushed message and fetches the order only while the card is hidden. A fresh
	 * model with this listener is built for each fetch, and its reply arrives as /order/info.
	 */
	public void getJpullMsg() {
		try {
			JSONObject obj = new JSONObject(messge);
			if (ly_jpull_order.getVisibility() != View.VISIBLE) {// 判断前面有单要处理
				mOrderId = obj.getString("order_id");
				Log.i("orderId", mOrderId);
				if (isNum(mOrderId)) {
					System.out.println("有单可以接");
					orderId = Integer.valueOf(mOrderId);
					mOrderInfoModel = new OrderInfoModel(getActivity());
					mOrderInfoModel.addResponseListener(this);
					mOrderInfoModel.get(orderId);// 获取订单详细信息，并更新UI
				}
			} else {
				System.out.println("前面有单在处理");
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 设置别名
	private void setAlias(String alias) {
		// Empty or invalid aliases are dropped; valid ones are posted to mHandler so that the
		// JPush call runs from the handler's message loop.
		if (TextUtils.isEmpty(alias)) {
			return;
		}
		if (!ExampleUtil.isValidTagAndAlias(alias)) {
			return;
		}

		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	// ============================JPush Callback================================

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				if (getActivity() != null)
					JPushInterface.setAliasAndTags(getActivity(),
						(String) msg.obj, null, mAliasCallback);
				break;
			}
		}
	};
	/**
	 * Code 0 saves isjpush as true in user_info. Code 6002 (timeout) posts the same alias again
	 * after 6000 ms if the device is connected. Other codes only build a log string.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				mEditor.putBoolean("isjpush", true);
				mEditor.commit();
				System.out.println("极光推送绑定成功");
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 6s.";
				System.out.println("logs"+ logs);

				if (getActivity() != null
						&& ExampleUtil.isConnected(getActivity())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 6);
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				break;
			}
		}
	};


	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority within the filter; it matches only the custom message action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

		filter.addAction(MESSAGE_RECEIVED_ACTION);
		
		getActivity().registerReceiver(mMessageReceiver, filter);
	}




	public void onEvent(Object event) {
		Message message = (Message) event;
		int what = message.what;
	}



	/**
	 * Order filter code: 1 real-time only, 2 appointment only, 3 all, 4 none, 5 all but real-time,
	 * 6 all but appointment; read by the /order/info branch.
	 */
	private int receiveType = 3;//接收订单的模式


	private MessageReceiver mMessageReceiver;



	// 提示音和震动
	private void loadVoiceAndVibrator() {
		// Uses the single player created in onCreateView and released in onDestroyView.
		player.start();// 播放声音
		// Pattern: wait 100 ms, vibrate 400 ms, wait 100 ms, vibrate 400 ms; a repeat index of -1
		// plays it once.
		long[] pattern = { 100, 400, 100, 400 }; // 停止
													// 开启
													// 停止
													// 开启

		vibrator.vibrate(pattern, -1);// -1表示不重复

	}




}
