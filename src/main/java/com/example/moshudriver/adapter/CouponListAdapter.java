/*
 * Fills coupon rows from a list of COUPON_INFO objects passed to the BeeBaseAdapter base. The base
 * inflates a coupon_cell view through createCellView and asks createCellHolder to look up its
 * child views once. It then calls bindData with that holder for each position. bindData writes the
 * amount, content and expiry date, and picks the status label and background from the coupon's
 * state.
 */
package com.example.moshudriver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BeeFramework.adapter.BeeBaseAdapter;
import com.example.moshudriver.R;
import com.example.moshudriver.protocol.COUPON_INFO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CouponListAdapter extends BeeBaseAdapter{
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	
	public CouponListAdapter(Context c, ArrayList couponList) 
    {
        super(c, couponList);
    }
	
	@Override
	protected BeeBaseAdapter.BeeCellHolder createCellHolder(View cellView) {
		 E0_OrderCellHolder holder = new E0_OrderCellHolder();
	     
		 holder.cell_view = (RelativeLayout)cellView.findViewById(R.id.e0_cell_view);
		 holder.coupon_price = (TextView) cellView.findViewById(R.id.coupon_price);
		 holder.coupon_content = (TextView) cellView.findViewById(R.id.coupon_content);
		 holder.coupon_time = (TextView) cellView.findViewById(R.id.coupon_time);
		 holder.coupon_staus = (TextView) cellView.findViewById(R.id.coupon_staus);
	        return holder;
	}

	@Override
	protected View bindData(int Position, View convertView, ViewGroup parent,
			BeeCellHolder holder) {
		// The list is untyped, so every element must be a COUPON_INFO. A null element leaves the
		// row's views untouched.
		COUPON_INFO coupon = (COUPON_INFO) dataList.get(Position);
		E0_OrderCellHolder h = (E0_OrderCellHolder) holder;
		if(coupon != null){
			h.coupon_price.setText(coupon.coupon.money+"元");
			h.coupon_content.setText(coupon.coupon.content);
			// Only the first ten characters of end_time are shown after the validity prefix, so
			// end_time must be at least ten characters long or substring throws.
			h.coupon_time.setText("有效期至"+coupon.coupon.end_time.substring(0,10));
			// States 0 and 1 share the unused-coupon background and differ only in label (not yet
			// claimed, unused). State 2 (expired) and any other value (used) both get the used
			// background.
			if(coupon.state == 0){
				h.coupon_staus.setText("未领取");
				h.cell_view.setBackgroundResource(R.drawable.coupon_unuse);
			}else if(coupon.state == 1){
				h.cell_view.setBackgroundResource(R.drawable.coupon_unuse);
				h.coupon_staus.setText("未使用");
			}else if(coupon.state == 2){
				h.coupon_staus.setText("已失效");
				h.cell_view.setBackgroundResource(R.drawable.coupon_used);
			}else{
				h.coupon_staus.setText("已使用");
				h.cell_view.setBackgroundResource(R.drawable.coupon_used);
			}
		}
		return null;
	}

	public class E0_OrderCellHolder extends BeeCellHolder
    {
		RelativeLayout cell_view;
		
		private TextView coupon_price;

		private TextView coupon_content;

		TextView coupon_time;
		
		TextView coupon_staus;
		
		public E0_OrderCellHolder()
		{
			super();
		}
    }

	@Override
	public View createCellView() {
		 return mInflater.inflate(R.layout.coupon_cell, null);
	}
}
