/*
 * Compound view that inflates setting_item_view into itself and exposes the title, the description
 * text and the checkbox state.
 */
package com.example.moshudriver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.moshudriver.R;

/** 设置条目: 标题, 描述和一个复选框 */
public class SettingItemView extends RelativeLayout {
	public TextView tv_title;
	private TextView tv_desc;
	private CheckBox cb_status;

	/**
	 * Only the attribute-set constructor exists, so the view can be created from XML; creating it
	 * in code needs an AttributeSet argument.
	 */
	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.setting_item_view, this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		cb_status = (CheckBox) findViewById(R.id.cb_status);
	}

	/**
	 * Reads and writes go straight to the checkbox, with no state kept in this view.
	 */
	public boolean isChecked() {
		return cb_status.isChecked();
	}

	public void setChecked(boolean checked) {
		cb_status.setChecked(checked);
	}

	public void setDesc(String desc) {
		tv_desc.setText(desc);
	}
}
