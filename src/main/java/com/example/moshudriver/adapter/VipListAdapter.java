/*
 * Shows member users in a list. The BeeBaseAdapter base inflates vip_cell, createCellHolder caches
 * the name, mobile and role text views, and bindData fills them from the USER at each position.
 */
package com.example.moshudriver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BeeFramework.adapter.BeeBaseAdapter;
import com.example.moshudriver.R;
import com.example.moshudriver.protocol.USER;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VipListAdapter extends BeeBaseAdapter {
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	
	public VipListAdapter(Context c, ArrayList userList) 
    {
        super(c, userList);
    }
	
	@Override
	protected BeeBaseAdapter.BeeCellHolder createCellHolder(View cellView) {
		 E0_OrderCellHolder holder = new E0_OrderCellHolder();
	     
		 holder.vip_name = (TextView)cellView.findViewById(R.id.vip_name);
		 holder.vip_phone = (TextView) cellView.findViewById(R.id.vip_mobile);
		 holder.vip_role = (TextView) cellView.findViewById(R.id.vip_role);
		 
		 
	        return holder;
	}

	@Override
	protected View bindData(int Position, View convertView, ViewGroup parent,
			BeeCellHolder holder) {
		// Each element must be a USER. A null element leaves the row's views as they are.
		USER user = (USER) dataList.get(Position);
		E0_OrderCellHolder h = (E0_OrderCellHolder) holder;
		if(user != null){
			h.vip_name.setText(user.nickname);
			h.vip_phone.setText(user.mobile);
			// Role 2 is labelled as a driver. Every other role value, including 0, is labelled as
			// a passenger.
			if(user.role == 2){
				h.vip_role.setText("司机");
			}else{
				h.vip_role.setText("乘客");
			}
		}
		return null;
	}

	public class E0_OrderCellHolder extends BeeCellHolder
    {

		private TextView vip_name;

		private TextView vip_phone;

		private TextView vip_role;
		
		public E0_OrderCellHolder()
		{
			super();
		}
    }

	@Override
	public View createCellView() {
		 return mInflater.inflate(R.layout.vip_cell, null);
	}
}
