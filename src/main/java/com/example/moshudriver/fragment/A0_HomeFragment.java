/*
 * Home screen fragment that shows an order list, opens an accept-order dialog when a row is
 * tapped, and binds the device to JPush using the user's id as alias. On creation it starts JPush,
 * registers a receiver for custom push broadcasts and builds the list. If the saved flag isjpush
 * is not set, it also posts the stored uid as alias to a Handler. The Handler calls JPush, and the
 * JPush callback either saves the flag on success or re-posts the alias six seconds after a
 * timeout. Pull-to-refresh and load-more only change the row count the adapter reports.
 */
package com.example.moshudriver.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.moshudriver.R;
import com.example.moshudriver.activity.SlidingActivity;
import com.example.moshudriver.jpush.ExampleUtil;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;

import java.util.Set;

public class A0_HomeFragment extends Fragment implements View.OnClickListener,  IXListViewListener{
	/**
	 * Static, so one value is shared by every instance. It is true between onResume and onPause.
	 */
	public static boolean isForeground = false;
	private View view;
	private ImageView mMenu;
	private ImageView A0_back;
	private TextView a0_order;
	private XListView A0_orderlist;
	private TextView tv_listen_order;

	private TextView a0_text_test;

	private Dialog dialog;

	/**
	 * The number of rows OrderAdapter reports. It starts at three and only onRefresh and
	 * onLoadMore change it.
	 */
	int count = 3;
	private OrderAdapter adapter;
	
	/**
	 * The receiver filters on this exact action, so a broadcast must carry it for onReceive to
	 * act.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	  public static final String KEY_TITLE = "title";
	  public static final String KEY_MESSAGE = "message";
	  public static final String KEY_EXTRAS = "extras";
	private MessageReceiver mMessageReceiver;

	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * Bound to the looper of the thread that constructs the fragment. The getActivity check skips
	 * the JPush call once the fragment is detached, for example when a delayed retry fires after
	 * the user has left.
	 */
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SET_ALIAS:
                if (getActivity() != null)
                    JPushInterface.setAliasAndTags(getActivity(), (String) msg.obj, null, mAliasCallback);
                break;
            
            default:
            }
        }
    };
	private SharedPreferences mShared;
	private SharedPreferences.Editor mEditor;
	/**
	 * Code 0 means the alias was set, so the flag is saved and later creations skip binding. Code
	 * 6002 is a timeout: the same alias is re-sent through the Handler after 6000 ms, but only
	 * while the network is connected. Any other code is just formatted into a local string.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
            case 0:
                mEditor.putBoolean("isjpush", true);
                mEditor.commit();
                System.out.println("极光推送绑定成功");
                break;
                
            case 6002:
                String logs = "Failed to set alias and tags due to timeout. Try again after 6s.";
                System.out.println("logs"+logs);
                if (ExampleUtil.isConnected(getActivity())) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 6);
                }
                break;
            
            default:
                logs = "Failed with errorCode = " + code;
            }
        }
    };
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.a1_home, null);
		JPushInterface.init(getActivity());
		view.setOnClickListener(null);
		registerMessageReceiver();  // receives custom push messages
		initView();	
		
          // The editor must exist before the JPush callback runs, because the callback writes
          // through mEditor. setAlias only posts to the Handler, so the call comes after this
          // assignment.
          mShared = getActivity().getSharedPreferences("user_info",Context.MODE_PRIVATE);
        mEditor = mShared.edit();
        System.out.println("是否绑定："+mShared.getBoolean("isjpush", false));
        if(!mShared.getBoolean("isjpush", false)){
        	// A missing uid defaults to 0, which is then sent as the alias "0".
        	int uid = mShared.getInt("uid",0);
        	System.out.println("是否绑定："+uid);
        	 setAlias(String.valueOf(uid));
        }
       
		return view;
	}

	private void initView() {
		mMenu = (ImageView) view.findViewById(R.id.home_menu);
		A0_back = (ImageView) view.findViewById(R.id.A0_back);
		A0_orderlist = (XListView) view.findViewById(R.id.lv_a0_orderlist);
		A0_orderlist.setXListViewListener(this,0);
		A0_orderlist.setPullLoadEnable(true);
		A0_orderlist.setRefreshTime();
		adapter = new OrderAdapter();
		A0_orderlist.setAdapter(adapter);
		A0_orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDialog();
			}
		});


		mMenu.setOnClickListener(this);
		A0_back.setOnClickListener(this);
	}

	private void showConfirm() {
		mMenu.setVisibility(View.GONE);
		A0_back.setVisibility(View.VISIBLE);
	}

	private void hideConfirm() {
		mMenu.setVisibility(View.VISIBLE);
		A0_back.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroyView() {
		// Pairs with registerMessageReceiver in onCreateView. Each view creation registers a new
		// receiver, and this removes it.
		getActivity().unregisterReceiver(mMessageReceiver);
		super.onDestroyView();
	}

   
	 @Override
	    public void onDestroy() {
	        super.onDestroy();
	    }
	 
	  @Override
	    public void onPause() {
	        isForeground = false;
	        super.onPause();
	    }
	  @Override
	    public void onResume() {
	        isForeground = true;
	        super.onResume();
	    }
	  public void registerMessageReceiver() {
	        mMessageReceiver = new MessageReceiver();
	        IntentFilter filter = new IntentFilter();
	        // The filter has the highest system priority and listens only for the custom message
	        // action. It is registered on the host activity.
	        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
	        filter.addAction(MESSAGE_RECEIVED_ACTION);
	        getActivity().registerReceiver(mMessageReceiver, filter);
	    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_menu:
			((SlidingActivity) getActivity()).showLeft();
			break;

		case R.id.A0_back:
			hideConfirm();
			break;
		default:
			break;
		}
	}
	
	class OrderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call instead of reusing convertView, and the row
			// layout is returned as inflated.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.show_order_list, null);
			TextView mStart = (TextView) view.findViewById(R.id.tv_start_place);
			TextView mEnd = (TextView) view.findViewById(R.id.tv_end_place);
			TextView mDistance = (TextView) view.findViewById(R.id.tv_a0_distance);
			TextView mPrice = (TextView) view.findViewById(R.id.tv_a0_price);
			return view;
		}
		
	}
	
	private void showDialog() {
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(loadView());
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	private View loadView() {
		// Assigns the fragment's view field, so after the first dialog that field holds the dialog
		// content rather than the screen's root view.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.show_order_cell, null);
		Button btn_accept_order = (Button) view.findViewById(R.id.btn_accept_order);
		btn_accept_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepting only shows a toast and closes the dialog.
				Toast.makeText(getActivity(), "您抢单了", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		return view;
	}
	
	@Override
	public void onRefresh(int id) {
		// Pull-to-refresh resets the row count to three.
		count = 3;
		adapter.notifyDataSetChanged();
		A0_orderlist.stopRefresh();
	}

	@Override
	public void onLoadMore(int id) {
		// Each load-more grows the row count by one.
		count++;
		adapter.notifyDataSetChanged();
		A0_orderlist.stopLoadMore();
		
	}

	private void setAlias(String alias){
        // Empty aliases, and aliases rejected by isValidTagAndAlias, are dropped with no retry.
        // The saved flag then stays unset, so binding is tried again at the next onCreateView.
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            return;
        }

        // 调用 Handler 来异步设置别名
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }
	 /**
     * 自定义接收器
     */
    public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("广播收到自定义消息");
			 // Other actions are ignored. The toast shows the message and, when extras are
			 // non-empty, the extras, each on its own line.
			 if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
	                String messge = intent.getStringExtra(KEY_MESSAGE);
	                String extras = intent.getStringExtra(KEY_EXTRAS);
	                StringBuilder showMsg = new StringBuilder();
	                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
	                if (!ExampleUtil.isEmpty(extras)) {
	                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
	                }
	                Toast.makeText(getActivity(), showMsg.toString(), 2000).show();
	                // When the message contains order_id, everything from that marker to the end
	                // is logged. For example, "x order_id:12" logs "order_id:12". A null message
	                // gives -1 and nothing is logged.
	                int orderIndex = messge == null ? -1 : messge.indexOf("order_id");
	                if (orderIndex >= 0) {
	                    Log.i("jpull,order_id", messge.substring(orderIndex));
	                }
	            }
	    }
}
}
