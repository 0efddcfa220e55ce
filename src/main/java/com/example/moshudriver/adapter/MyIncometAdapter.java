/*
 * Shows income and withdrawal records, one WITHDRAW_ORDER per row, as a plain BaseAdapter over the
 * list passed in. getView inflates myincome_cell only when no recycled view is offered, stores a
 * holder with its text views as the view's tag, and reuses that holder otherwise. Each row shows
 * the amount with a yuan suffix, the formatted creation time, and a category label chosen from the
 * record's category code. Only withdrawals also show a state line.
 */
package com.example.moshudriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BeeFramework.Utils.TimeUtil;
import com.example.moshudriver.R;
import com.example.moshudriver.protocol.WITHDRAW_ORDER;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyIncometAdapter extends BaseAdapter{
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Assigned straight from the constructor argument, so the adapter reads the caller's own list.
	 * getCount reports that list's current size.
	 */
	public ArrayList<WITHDRAW_ORDER> publicList;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public MyIncometAdapter(Context c, ArrayList orderList) 
    {
		mContext = c;
		publicList = orderList;
		mInflater = LayoutInflater.from(c);
    }
	@Override
	public int getCount() {
		return publicList.size();
	}

	@Override
	public Object getItem(int Position) {
		return Position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		E0_OrderCellHolder holder;
		if (convertView == null) {
			holder = new E0_OrderCellHolder();
			convertView = mInflater.inflate(R.layout.myincome_cell, null);
			holder.mycome_category = (TextView)convertView.findViewById(R.id.mycome_category);
	        holder.myincome_money = (TextView) convertView.findViewById(R.id.myincome_money);
	        holder.myincome_time  = (TextView) convertView.findViewById(R.id.myincome_time);
	         holder.myincome_state = (TextView) convertView.findViewById(R.id.myincome_state);
	         convertView.setTag(holder);
		} else {
			holder = (E0_OrderCellHolder) convertView.getTag();
		}
        WITHDRAW_ORDER myincome = publicList.get(position);
		if(myincome != null){
			holder.myincome_money.setText(myincome.amount+"元");
			holder.myincome_time.setText(TimeUtil.timeFormat(myincome.created_at));
			// Hidden first on every bind because views are recycled. Without this, a view last
			// used for a withdrawal row would keep showing its state text.
			holder.myincome_state.setVisibility(View.GONE);
			// Codes 6, 3, 0, 5, 4 and 7 each get their own label. Any other code leaves the
			// category text as it was, so a recycled row keeps its earlier label.
			if(myincome.category == 6){
				holder.mycome_category.setText("合伙人工资");
			}else if(myincome.category == 3){
				holder.mycome_category.setText("提成");
			}else if(myincome.category == 0){
				// The state line is made visible only for category 0; every other row hides it.
				// State 1 reads as succeeded, 0 as pending, and any other value as failed.
				holder.myincome_state.setVisibility(View.VISIBLE);
				if(myincome.state == 1)
					holder.myincome_state.setText("提现成功");
				else if(myincome.state == 0)
					holder.myincome_state.setText("提现中");
				else
					holder.myincome_state.setText("提现失败");
				
				holder.mycome_category.setText("提现");
			}else if(myincome.category == 5){
				holder.mycome_category.setText("充值");
			}else if(myincome.category == 4){
				holder.mycome_category.setText("收入");
			}else if(myincome.category == 7){
				holder.mycome_category.setText("消费");
			}
		}       
        return convertView;
	}

	 public class E0_OrderCellHolder
	    {
		 
		 TextView myincome_money;

		 TextView myincome_time;
			
		 TextView mycome_category;
		 
		 TextView myincome_state;
	    }


}
