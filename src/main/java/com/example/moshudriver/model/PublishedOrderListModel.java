/*
 * Asks the server for the driver's accepted but unfinished orders, sending only the session uid
 * and sid. Replies are left to the base model.
 */
package com.example.moshudriver.model;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.example.moshudriver.tools.O2OMobileAppConst;
import com.example.moshudriver.tools.SESSION;

public class PublishedOrderListModel extends BaseModel {
	public PublishedOrderListModel(Context context) {
		super(context);
	}

	/** 司机已接但未完成的订单 */
	public void isAccept() {
		post(O2OMobileAppConst.SERVER_URL + "/orderlist/isaccept", SESSION.getInstance().params());
	}
}
