/*
 * Main screen made of a content frame whose fragment is swapped from a left menu. One menu entry,
 * trips, opens the trip list as its own activity instead. Every menu click hides the menu before
 * acting, and showLeft lets other code bring the menu back.
 */
package com.example.moshudriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.example.moshudriver.R;
import com.example.moshudriver.fragment.A0_HomeFragment;
import com.example.moshudriver.fragment.A1_HomeFragment;
import com.example.moshudriver.fragment.MyBalanceFragment;

/** 主界面: 内容区和左侧菜单 */
public class SlidingActivity extends FragmentActivity implements View.OnClickListener {
	private View left_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sliding_main);
		left_menu = findViewById(R.id.left_menu);
		findViewById(R.id.menu_home).setOnClickListener(this);
		findViewById(R.id.menu_order_hall).setOnClickListener(this);
		findViewById(R.id.menu_wallet).setOnClickListener(this);
		findViewById(R.id.menu_trips).setOnClickListener(this);
		// After recreation the fragment manager restores the previous fragment. Adding the home
		// fragment only on a first start therefore avoids a second copy.
		if (savedInstanceState == null) {
			showContent(new A1_HomeFragment());
		}
	}

	/** 打开左侧菜单 */
	public void showLeft() {
		left_menu.setVisibility(View.VISIBLE);
	}

	private void showContent(Fragment fragment) {
		// replace drops whatever fragment sits in content_frame, so only one content fragment
		// exists at a time.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		left_menu.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.menu_home:
			showContent(new A1_HomeFragment());
			break;
		case R.id.menu_order_hall:
			showContent(new A0_HomeFragment());
			break;
		case R.id.menu_wallet:
			showContent(new MyBalanceFragment());
			break;
		case R.id.menu_trips:
			startActivity(new Intent(this, OrderListActivity.class));
			break;
		default:
			break;
		}
	}
}
