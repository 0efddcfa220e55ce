// Stand-in for the BeeFramework's list adapter (the framework is not served): one cell view per
// row, made by createCellView, its holder kept in the view's tag, filled by bindData.
package com.BeeFramework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BeeBaseAdapter extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	public ArrayList dataList;

	public BeeBaseAdapter(Context c, ArrayList dataList) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.dataList = dataList;
	}

	public static class BeeCellHolder {
	}

	protected abstract BeeCellHolder createCellHolder(View cellView);

	protected abstract View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder holder);

	public abstract View createCellView();

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BeeCellHolder holder;
		if (convertView == null) {
			convertView = createCellView();
			holder = createCellHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BeeCellHolder) convertView.getTag();
		}
		bindData(position, convertView, parent, holder);
		return convertView;
	}
}
