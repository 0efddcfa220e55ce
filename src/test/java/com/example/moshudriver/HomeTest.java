/*
 * Exercises the driver's home after sign-in, with a fresh backend started before each test and
 * stopped after it. Orders arrive the way the app's receiver gets them, as a JPush
 * message-received broadcast carrying an order_id JSON. The tests then read the offer panel, the
 * listen button's label, drawable resources and toasts. Small helpers wrap the side menu, the
 * offer checks and the three mode rows, so each test reads as a run of user actions. Answers the
 * home fetches are read after settle().
 */
package com.example.moshudriver;

import static com.example.moshudriver.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.moshudriver.activity.*;
import com.example.moshudriver.fragment.*;
import com.example.moshudriver.view.SettingItemView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Each test assigns this from signIn before anything else, because every helper below reads
	 * its views from it.
	 */
	private SlidingActivity home;

	@Before
	public void up() throws Exception {
		start();
	}

	@After
	public void down() {
		backend.stop();
	}

	/**
	 * The fragment now in content_frame. Side-menu rows swap it, so tests check its class to tell
	 * which screen is shown.
	 */
	private Fragment content() {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * A row that leaves the menu open fails here rather than in the caller. The menu must be
	 * VISIBLE right after the opener is clicked and GONE once the row's click has settled.
	 */
	private void menu(int opener, int row) {
		View menu = home.findViewById(R.id.left_menu);
		click(home, opener);
		assertEquals(View.VISIBLE, menu.getVisibility());
		click(home, row);
		settle();
		assertEquals(View.GONE, menu.getVisibility());
	}

	/**
	 * Sends the order as the broadcast {"order_id":"<id>"}. The caller's checks run after
	 * settle().
	 */
	private void push(String id) {
		context().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"order_id\":\"" + id + "\"}"));
		settle();
	}

	private String t(int id) {
		return text(home, id);
	}

	/**
	 * An offer is showing when the panel is visible, its start is the given place and the listen
	 * button has become 抢单.
	 */
	private void offered(String start) {
		assertEquals(View.VISIBLE, home.findViewById(R.id.ly_jpull_order).getVisibility());
		assertEquals(start, t(R.id.tv_name_start));
		assertEquals("抢单", t(R.id.tv_listen_order));
	}

	/**
	 * GONE and INVISIBLE both pass; the button must read 听单 again.
	 */
	private void cleared() {
		assertNotEquals(View.VISIBLE, home.findViewById(R.id.ly_jpull_order).getVisibility());
		assertEquals("听单", t(R.id.tv_listen_order));
	}

	/**
	 * Gives the resource id Robolectric recorded for the ImageView's drawable, so tests compare
	 * R.drawable values instead of bitmaps.
	 */
	private int res(int id) {
		return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The rows are checked in the order siv_real_time, siv_appiont, siv_all.
	 */
	private void modes(boolean realTime, boolean booked, boolean all) {
		int[] ids = { R.id.siv_real_time, R.id.siv_appiont, R.id.siv_all };
		boolean[] want = { realTime, booked, all };
		for (int i = 0; i < 3; i++) {
			assertEquals(want[i], ((SettingItemView) home.findViewById(ids[i])).isChecked());
		}
	}

	private String grab() throws Exception {
		// Clears earlier toasts, so toast() returns the answer to this 抢单 click and not one left
		// over from the push or sign-in.
		ShadowToast.reset();
		click(home, R.id.tv_listen_order);
		settle();
		return toast();
	}

	/** The side menu opens from each screen and its rows show their screens. */
	@Test
	public void sideMenu() throws Exception {
		home = signIn("13800000001");
		assertTrue(content() instanceof A1_HomeFragment);
		menu(R.id.home_menu, R.id.menu_order_hall);
		assertTrue(content() instanceof A0_HomeFragment);
		menu(R.id.home_menu, R.id.menu_wallet);
		assertTrue(content() instanceof MyBalanceFragment);
		// On the wallet screen the menu opener is top_view_back, not home_menu.
		menu(R.id.top_view_back, R.id.menu_home);
		assertTrue(content() instanceof A1_HomeFragment);
		menu(R.id.home_menu, R.id.menu_trips);
		// The trips row starts OrderListActivity instead of replacing the fragment.
		assertTrue(next(home) instanceof OrderListActivity);
	}

	/** Profile and balance, the kept modes, 收车 / 出车, and pull to refresh. */
	@Test
	public void driverHome() throws Exception {
		home = signIn("13800000001");
		assertEquals("张师傅", t(R.id.a0_driver_name));
		assertEquals(R.drawable.avatar_default, res(R.id.iv_avarta));
		assertEquals("2", t(R.id.tv_order_num));
		assertEquals("100%", t(R.id.tv_order_finish_rate));
		assertEquals("80%", t(R.id.tv_comment_goodrate));
		// With an 80% good rate the fourth star is on and the fifth is off.
		assertEquals(R.drawable.b7_star_on, res(R.id.f8_star_four));
		assertEquals(R.drawable.b7_star_off, res(R.id.f8_star_five));
		assertEquals("120.00元", t(R.id.a0_tv_get_balance));
		click(home, R.id.tv_select_model);
		// Clicking siv_all from the start state clears all three rows; checking real time then
		// leaves only that row set.
		click(home, R.id.siv_all);
		modes(false, false, false);
		click(home, R.id.siv_real_time);
		modes(true, false, false);
		// Making the home again from the menu must keep the chosen modes.
		menu(R.id.home_menu, R.id.menu_home);
		modes(true, false, false);
		// tv_back_car turns the listen button into 出车, and clicking that button goes back to 听单.
		click(home, R.id.tv_back_car);
		assertEquals("出车", t(R.id.tv_listen_order));
		click(home, R.id.tv_listen_order);
		assertEquals("听单", t(R.id.tv_listen_order));
		// After a pull to refresh, the profile and stars must read the same as before.
		pull(home.findViewById(R.id.a0_listview));
		assertEquals("张师傅", t(R.id.a0_driver_name));
		assertEquals(R.drawable.b7_star_on, res(R.id.f8_star_four));
	}

	/** A pushed order shows with sound and vibration; 抢单 takes it. */
	@Test
	public void takePushedOrder() throws Exception {
		home = signIn("13800000001");
		push("101");
		offered("人民广场");
		assertEquals("火车站", t(R.id.tv_name_end));
		assertEquals("25.00", t(R.id.a0_price));
		assertEquals(R.drawable.order_fragment_type_instant, res(R.id.a1_img_type));
		// player is private in A1_HomeFragment, so reflection is used to check that the alert
		// sound is playing.
		Field player = A1_HomeFragment.class.getDeclaredField("player");
		player.setAccessible(true);
		assertTrue(((MediaPlayer) player.get(content())).isPlaying());
		Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
		// Android vibration patterns start with an off time, so this alternates 100 ms pauses with
		// 400 ms buzzes.
		assertArrayEquals(new long[] { 100, 400, 100, 400 }, shadowOf(vibrator).getPattern());
		assertEquals("恭喜，您已接单！", grab());
		// Taking the order starts D1_OrderActivity with ORDER_ID 101, the pushed id.
		assertEquals(101, next(home).getIntent().getIntExtra(D1_OrderActivity.ORDER_ID, 0));
	}

	/** The taken order finishes and the home shows the grown count and balance. */
	@Test
	public void workOrder() throws Exception {
		home = signIn("13800000001");
		push("101");
		grab();
		Activity order = next(home);
		settle();
		assertEquals("人民广场", text(order, R.id.d1_start));
		assertEquals("25.00元", text(order, R.id.d1_price));
		click(order, R.id.d1_finish);
		settle();
		assertTrue(order.isFinishing());
		assertTrue(next(order) instanceof MyOrderFinishActivity);
		// Pausing and resuming home runs its resume path. After that the taken order counts:
		// 120.00 + 25.00 = 145.00元 and 2 + 1 = 3 trips.
		new Instrumentation().callActivityOnPause(home);
		new Instrumentation().callActivityOnResume(home);
		settle();
		assertEquals("145.00元", t(R.id.a0_tv_get_balance));
		assertEquals("3", t(R.id.tv_order_num));
	}

	/** The order hall's rows, refresh, load more, the dialog and a push. */
	@Test
	public void orderHall() throws Exception {
		home = signIn("13800000001");
		menu(R.id.home_menu, R.id.menu_order_hall);
		ListView list = home.findViewById(R.id.lv_a0_orderlist);
		// The footer adds one row, so 3 orders give getCount() 4 and the footer sits at position
		// 3.
		assertEquals(3, list.getCount() - 1);
		TextView footer = (TextView) list.getAdapter().getView(3, null, list);
		// A footer click adds one order (3 → 4) and keeps the 加载更多 label; the pull below brings
		// back the first page of 3.
		footer.performClick();
		assertEquals(4, list.getCount() - 1);
		assertEquals("加载更多", footer.getText().toString());
		pull(list);
		assertEquals(3, list.getCount() - 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_accept_order).performClick();
		assertEquals("您抢单了", toast());
		assertFalse(dialog.isShowing());
		push("101");
		// In the hall, a push is only toasted with its raw message and is not shown as an offer.
		assertTrue(toast().contains("{\"order_id\":\"101\"}"));
	}

	/** My trips' rows change the price with - and +. */
	@Test
	public void myTrips() throws Exception {
		home = signIn("13800000001");
		menu(R.id.home_menu, R.id.menu_trips);
		ListView list = next(home).findViewById(R.id.my_travle_list);
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		TextView price = first.findViewById(R.id.tv_price);
		first.findViewById(R.id.iv_price_reduce).performClick();
		// Each step is 1.0: the first row goes 15.0 − 1 = 14.0, then +1 +1 = 16.0.
		assertEquals("14.0", price.getText().toString());
		first.findViewById(R.id.iv_price_plus).performClick();
		first.findViewById(R.id.iv_price_plus).performClick();
		assertEquals("16.0", price.getText().toString());
		View second = list.getAdapter().getView(1, null, list);
		second.findViewById(R.id.iv_price_plus).performClick();
		// One + on the second row gives 16.0, so each row keeps its own price.
		assertEquals("16.0", ((TextView) second.findViewById(R.id.tv_price)).getText().toString());
	}

	/** The mode rows filter pushed orders by type, also once the home is made again. */
	@Test
	public void modeFilter() throws Exception {
		home = signIn("13800000001");
		click(home, R.id.tv_select_model);
		// With siv_appiont unchecked, order 102 is never offered but 101 still is.
		click(home, R.id.siv_appiont);
		push("102");
		cleared();
		push("101");
		offered("人民广场");
		// After skipping with 换一单, rechecking siv_appiont turns all three rows on again.
		click(home, R.id.btn_change_next_order);
		click(home, R.id.siv_appiont);
		modes(true, true, true);
		click(home, R.id.siv_real_time);
		// The home is made again; the modes (appointment only) must survive this and now filter
		// the other way, hiding 101 and offering 102.
		menu(R.id.home_menu, R.id.menu_home);
		modes(false, true, false);
		push("101");
		cleared();
		push("102");
		offered("体育中心");
	}

	/** 抢单 is refused where the city is not open and where the balance is under the lowest. */
	@Test
	public void refusedCityAndBalance() throws Exception {
		// With the location at these coordinates, 抢单 for 13800000005 is refused with the
		// not-opened-city message.
		place(31.23, 121.47);
		home = signIn("13800000005");
		push("101");
		assertEquals("该城市未开通服务", grab());
		// After moving and refreshing, the city check passes and the balance check refuses
		// instead.
		place(39.91, 116.40);
		pull(home.findViewById(R.id.a0_listview));
		assertEquals("余额低于50,请充值", grab());
		// Neither refusal may start an activity.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** 抢单 is refused while the driver has an accepted order not paid. */
	@Test
	public void refusedUnpaid() throws Exception {
		home = signIn("13800000002");
		push("101");
		// 13800000002 holds an accepted, unpaid order, so 抢单 is refused and nothing starts.
		assertEquals("您有订单没有确认支付,无法接单", grab());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** A taken order gives way to the saved ones (抢单 and 换一单). */
	@Test
	public void takenOrder() throws Exception {
		home = signIn("13800000001");
		// 101 and 102 arrive while 104 is showing. Taking 104 fails as already taken, and then the
		// saved pushes show in arrival order: 101, then 102 after 换一单.
		push("104");
		offered("图书馆");
		push("101");
		push("102");
		assertEquals("订单已被抢！", grab());
		offered("人民广场");
		click(home, R.id.btn_change_next_order);
		settle();
		offered("体育中心");
	}
}
