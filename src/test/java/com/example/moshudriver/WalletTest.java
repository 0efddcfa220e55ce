/*
 * Tests the wallet reached from the side menu: recharge through the payment page, withdrawal with
 * and without a pay password, and the paged record, income, member and coupon lists. Each test
 * signs in D1 or D2 and opens the wallet with wallet(). After money moves, rewallet() re-reads the
 * balance. rows() reads list contents as text by rendering every data row of the wrapped adapter
 * and joining its visible texts. eq() retries a comparison until the awaited value appears.
 */
package com.example.moshudriver;

import static com.example.moshudriver.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.example.moshudriver.activity.*;
import com.example.moshudriver.adapter.MyIncometAdapter;
import com.example.moshudriver.protocol.WITHDRAW_ORDER;
import com.pingplusplus.android.PaymentActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	/**
	 * As wallet() and the withdraw tests assert, D1 starts with 120.00元 and no pay password, and
	 * D2 starts with 10.00元 and a pay password.
	 */
	static final String D1 = "13800000001", D2 = "13800000002";
	Activity home;

	@Before
	public void up() throws Exception {
		start();
	}

	@After
	public void down() {
		backend.stop();
		// setAnswer is a static call, so a success chosen by one test is put back to cancel, the
		// answer the other tests expect.
		PaymentActivity.setAnswer("cancel");
	}

	/** The wallet shows the balance and each row opens its screen. */
	@Test
	public void walletRowsOpenScreens() throws Exception {
		wallet(D1);
		int[] ids = {R.id.rl_recharge, R.id.rl_withdraw, R.id.rl_coupon, R.id.rl_my_income, R.id.rl_my_vip};
		Class<?>[] to = {RechargeActivity.class, WithwardActivity.class, CouponActivity.class, MyIncomeActivity.class,
				MyVipActivity.class};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(to[i], open(ids[i]).getClass());
		}
	}

	/** An empty amount is refused; 50 by Alipay paid with success is credited, listed and closes the screen. */
	@Test
	public void rechargePaid() throws Exception {
		wallet(D1);
		Activity r = open(R.id.rl_recharge);
		click(r, R.id.alipayButton);
		// An empty amount is refused with fill_in_money. The lone "." below is refused the same
		// way and shows no dialog; resetting toasts first makes sure that second message is fresh.
		assertEquals(s(R.string.fill_in_money), toast());
		type(r, R.id.recharge_edit, ".");
		ShadowToast.reset();
		click(r, R.id.alipayButton);
		assertEquals(s(R.string.fill_in_money), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(r, R.id.recharge_edit, "50");
		PaymentActivity.setAnswer("success");
		pay(r);
		eq(s(R.string.inmoney_success), AppHost::toast);
		assertTrue(r.isFinishing());
		// 120.00 + 50 = 170.00元.
		rewallet("170.00元");
		r = open(R.id.rl_recharge);
		click(r, R.id.top_view_right_text);
		Activity rec = next(r);
		assertTrue(rec instanceof Recharge_recordActivity);
		ListView l = rec.findViewById(R.id.myincome_xlist);
		// The new 50 recharge leads the list, so the first page still has 10 rows and load more
		// gives 12. The total covers all 12: 660.0 for the 11 earlier rows + 50 = 710.0.
		eq(10, () -> rows(l).size());
		footer(l).performClick();
		eq(12, () -> rows(l).size());
		assertEquals("总收益710.0元", text(rec, R.id.myincome_count));
	}

	/** The payment page's default answer (cancel) toasts 取消支付, keeps the screen and the balance. */
	@Test
	public void rechargeCancelled() throws Exception {
		wallet(D1);
		Activity r = open(R.id.rl_recharge);
		type(r, R.id.recharge_edit, "50");
		pay(r);
		eq("取消支付", AppHost::toast);
		settle();
		assertFalse(r.isFinishing());
		// A cancelled payment leaves 120.00元.
		rewallet("120.00元");
		// With the backend stopped, the request fails with 请求出错 and the pay button must be
		// clickable again.
		backend.stop();
		click(r, R.id.alipayButton);
		eq("请求出错", AppHost::toast);
		assertTrue(r.findViewById(R.id.alipayButton).isClickable());
	}

	/** Recharge records: 10 rows labelled 充值, load more appends the 11th, refresh gives the first page; totals follow. */
	@Test
	public void rechargeRecordsPaging() throws Exception {
		wallet(D1);
		Activity r = open(R.id.rl_recharge);
		click(r, R.id.top_view_right_text);
		Activity rec = next(r);
		ListView l = rec.findViewById(R.id.myincome_xlist);
		eq(10, () -> rows(l).size());
		// Each row reads label, date, time and amount, in view order.
		assertEquals("充值 11-18 20:50 100.00元", rows(l).get(0));
		assertEquals("总收益610.0元", text(rec, R.id.myincome_count));
		footer(l).performClick();
		// The second page holds one row of 50.00, so the total goes 610.0 + 50 = 660.0 and the
		// footer is hidden.
		eq(11, () -> rows(l).size());
		assertEquals("充值 01-08 20:00 50.00元", rows(l).get(10));
		assertEquals("总收益660.0元", text(rec, R.id.myincome_count));
		assertEquals(View.GONE, footer(l).getVisibility());
		// A refresh goes back to 10 rows and 610.0, and the footer shows again.
		pull(l);
		eq(10, () -> rows(l).size());
		assertEquals("总收益610.0元", text(rec, R.id.myincome_count));
		assertEquals(View.VISIBLE, footer(l).getVisibility());
	}

	/** With a pay password the form checks its fields in order, withdraws, lowers the balance and lists 提现中. */
	@Test
	public void withdrawWithPassword() throws Exception {
		wallet(D2);
		Activity w = open(R.id.rl_withdraw);
		eq("提现", () -> text(w, R.id.withward_comfirm));
		assertEquals(View.VISIBLE, w.findViewById(R.id.ll_money).getVisibility());
		String[] want = {s(R.string.fill_in_money), "请输入支付宝账户", "请输入真实姓名", "请输入支付密码"};
		int[] ids = {R.id.recharge_edit, R.id.alipay_account, R.id.tv_real_name, R.id.pay_pwd};
		String[] vals = {"4", "li@example.com", "李四", "654321"};
		// Each pass clicks before filling the next field, so the messages come in field order:
		// amount, account, name, password.
		for (int i = 0; i < ids.length; i++) {
			click(w, R.id.withward_comfirm);
			assertEquals(want[i], toast());
			type(w, ids[i], vals[i]);
		}
		click(w, R.id.withward_comfirm);
		eq(s(R.string.withdraw_success), AppHost::toast);
		// 10.00 − 4 = 6.00元.
		rewallet("6.00元");
		click(w, R.id.top_view_right_text);
		Activity rec = next(w);
		assertTrue(rec instanceof Withward_recordActivity);
		ListView l = rec.findViewById(R.id.myincome_xlist);
		eq(1, () -> rows(l).size());
		// The new record shows 4.00元 with the state 提现中; its date and time are left open.
		assertTrue(rows(l).get(0), rows(l).get(0).matches("提现 .* 4\\.00元 提现中"));
	}

	/** A withdrawal with a wrong pay password still toasts the submitted message but leaves the balance. */
	@Test
	public void withdrawWrongPassword() throws Exception {
		wallet(D2);
		Activity w = open(R.id.rl_withdraw);
		eq("提现", () -> text(w, R.id.withward_comfirm));
		form(w, "4", "000000");
		eq(s(R.string.withdraw_success), AppHost::toast);
		settle();
		// The balance stays 10.00元 even though the same success toast appears.
		rewallet("10.00元");
	}

	/** Without a password: the button leads to the password screen, which refuses short and differing entries, then saves and reopens the form. */
	@Test
	public void setPayPassword() throws Exception {
		wallet(D1);
		Activity w = open(R.id.rl_withdraw);
		// With no pay password the button reads 设置支付密码, and both the money block and the records
		// link are hidden.
		eq("设置支付密码", () -> text(w, R.id.withward_comfirm));
		assertEquals("您未设置提现密码，请先设置提现密码！", toast());
		assertEquals(View.GONE, w.findViewById(R.id.ll_money).getVisibility());
		assertEquals(View.GONE, w.findViewById(R.id.top_view_right_text).getVisibility());
		click(w, R.id.withward_comfirm);
		Activity p = next(w);
		assertTrue(p instanceof Withdarw_PasswordActivity);
		// Five characters are refused; matching six-character entries are saved.
		password(p, "12345", "12345");
		assertEquals("密码必须大于六位数", toast());
		password(p, "123456", "123457");
		assertEquals("两次输入的密码不一样", toast());
		password(p, "123456", "123456");
		eq("设置支付密码成功", AppHost::toast);
		assertTrue(p.isFinishing());
		// After saving, the next screen is the withdraw form again, now showing 提现.
		Activity w2 = next(p);
		eq("提现", () -> text(w2, R.id.withward_comfirm));
		assertEquals(View.VISIBLE, w2.findViewById(R.id.ll_money).getVisibility());
	}

	/** Withdraw records list the seeded states and total, offer no load more on one page, and refresh shows a new withdrawal. */
	@Test
	public void withdrawRecords() throws Exception {
		wallet(D1);
		Activity w = open(R.id.rl_withdraw);
		// D1 has no pay password, so one is set first to reach the records link.
		eq("设置支付密码", () -> text(w, R.id.withward_comfirm));
		click(w, R.id.withward_comfirm);
		Activity p = next(w);
		password(p, "123456", "123456");
		waitFor(p::isFinishing);
		Activity w2 = next(p);
		eq("提现", () -> text(w2, R.id.withward_comfirm));
		click(w2, R.id.top_view_right_text);
		Activity rec = next(w2);
		ListView l = rec.findViewById(R.id.myincome_xlist);
		eq(Arrays.asList("提现 08-09 11:00 80.00元 提现失败", "提现 05-01 11:00 50.00元 提现成功",
				"提现 02-14 11:00 100.00元 提现成功"), () -> rows(l));
		// The total 80 + 50 + 100 = 230.0 includes the failed withdrawal.
		assertEquals("总收益230.0元", text(rec, R.id.myincome_count));
		// Two orders, with category 0 and category 4 and no amount, test view reuse. Position 1 is
		// drawn into the view made for position 0 and must show the 收入 label, 0元 and no state
		// word.
		ArrayList<WITHDRAW_ORDER> mixed = new ArrayList<>();
		for (String c : new String[] {"0", "4"}) {
			WITHDRAW_ORDER o = new WITHDRAW_ORDER();
			o.fromJson(new JSONObject("{\"created_at\":\"2026-01-01 10:00:00\",\"category\":" + c + "}"));
			mixed.add(o);
		}
		MyIncometAdapter recycled = new MyIncometAdapter(rec, mixed);
		View row = recycled.getView(1, recycled.getView(0, null, l), l);
		assertEquals("收入 01-01 10:00 0元", words(row).trim());
		// With a single page of records, the footer is hidden.
		assertEquals(View.GONE, footer(l).getVisibility());
		form(w2, "20", "123456");
		eq(s(R.string.withdraw_success), AppHost::toast);
		pull(l);
		// Withdrawing 20 and pulling gives 4 rows and 230 + 20 = 250.0.
		eq(4, () -> rows(l).size());
		assertTrue(rows(l).toString(), rows(l).stream().anyMatch(x -> x.endsWith("20.00元 提现中")));
		assertEquals("总收益250.0元", text(rec, R.id.myincome_count));
	}

	/** Income shows 10 labelled rows, 14 after load more, 10 again on refresh; the total covers the loaded rows. */
	@Test
	public void incomePaging() throws Exception {
		wallet(D1);
		Activity m = open(R.id.rl_my_income);
		ListView l = m.findViewById(R.id.myincome_xlist);
		eq(10, () -> rows(l).size());
		assertEquals("收入 11-13 09:20 26.00元", rows(l).get(0));
		assertEquals("合伙人工资 09-18 15:30 12.00元", rows(l).get(2));
		assertEquals("提成 06-20 12:00 5.00元", rows(l).get(6));
		// The first page sums to 262.50 and all 14 rows to 368.00, so the four extra rows add
		// 105.50.
		assertEquals("总收益262.50元", text(m, R.id.myincome_count));
		footer(l).performClick();
		eq(14, () -> rows(l).size());
		assertEquals("总收益368.00元", text(m, R.id.myincome_count));
		assertEquals(View.GONE, footer(l).getVisibility());
		pull(l);
		eq(10, () -> rows(l).size());
		assertEquals("总收益262.50元", text(m, R.id.myincome_count));
	}

	/** Members are the three users invited with D001, role 2 shown as 司机, others as 乘客. */
	@Test
	public void members() throws Exception {
		wallet(D1);
		Activity v = open(R.id.rl_my_vip);
		ListView l = v.findViewById(R.id.coupon_xlist);
		// Role 2 shows as 司机 and every other role as 乘客.
		eq(Arrays.asList("王女士 13900000003 乘客", "赵先生 13900000004 乘客", "刘师傅 13800000005 司机"), () -> rows(l));
	}

	/** Four coupons with their state labels and backgrounds. */
	@Test
	public void coupons() throws Exception {
		wallet(D1);
		Activity c = open(R.id.rl_coupon);
		ListView l = c.findViewById(R.id.coupon_xlist);
		eq(Arrays.asList("10元 满50元可用 有效期至2027-01-31 未领取", "5元 新司机专享 有效期至2027-01-31 未使用",
				"20元 节日红包 有效期至2027-01-31 已失效", "8元 周末出车奖励 有效期至2027-01-31 已使用"), () -> rows(l));
		// Rows marked 未领取 and 未使用 use coupon_unuse; rows marked 已失效 and 已使用 use coupon_used.
		int[] bg = {R.drawable.coupon_unuse, R.drawable.coupon_unuse, R.drawable.coupon_used, R.drawable.coupon_used};
		for (int i = 0; i < 4; i++) {
			View cell = l.getAdapter().getView(i, null, l).findViewById(R.id.e0_cell_view);
			assertEquals(bg[i], shadowOf(cell.getBackground()).getCreatedFromResId());
		}
	}

	/**
	 * Opens the wallet from the home's menu and waits for the balance: 120.00元 for D1, 10.00元 for
	 * any other mobile.
	 */
	void wallet(String mobile) throws Exception {
		home = signIn(mobile);
		click(home, R.id.home_menu);
		click(home, R.id.menu_wallet);
		eq(D1.equals(mobile) ? "120.00元" : "10.00元", () -> text(home, R.id.tv_get_balance));
	}

	/**
	 * On the wallet, top_view_back opens the side menu, and menu_wallet builds the wallet again so
	 * the balance is fetched anew.
	 */
	void rewallet(String balance) {
		click(home, R.id.top_view_back);
		click(home, R.id.menu_wallet);
		eq(balance, () -> text(home, R.id.tv_get_balance));
	}

	Activity open(int row) throws Exception {
		click(home, row);
		return next(home);
	}

	/**
	 * Waits for the started intent and checks that it targets WXPayEntryActivity with an alipay
	 * charge of 5000, which is 50 × 100. peek leaves the intent queued so next(r) can still take
	 * it. The second child of the payment page's root is clicked, the page must finish, and its
	 * result code and intent are fed back to r.
	 */
	void pay(Activity r) throws Exception {
		click(r, R.id.alipayButton);
		waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		Intent req = shadowOf(r).peekNextStartedActivity();
		assertEquals(r.getPackageName() + ".wxapi.WXPayEntryActivity", req.getComponent().getClassName());
		JSONObject charge = new JSONObject(req.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		assertEquals("alipay", charge.getString("channel"));
		assertEquals(5000, charge.getInt("amount"));
		Activity p = next(r);
		ViewGroup root = (ViewGroup) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(1).performClick();
		assertTrue(p.isFinishing());
		shadowOf(r).receiveResult(req, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	/**
	 * Fills all four withdraw fields with fixed account and name, then submits.
	 */
	static void form(Activity w, String amount, String pwd) {
		type(w, R.id.recharge_edit, amount);
		type(w, R.id.alipay_account, "a@example.com");
		type(w, R.id.tv_real_name, "张三");
		type(w, R.id.pay_pwd, pwd);
		click(w, R.id.withward_comfirm);
	}

	static void password(Activity p, String pwd, String confirm) {
		type(p, R.id.withdraw_pwd, pwd);
		type(p, R.id.confirm_withdraw_pwd, confirm);
		click(p, R.id.withward_comfirm_pwd);
	}

	static String s(int id) {
		return context().getString(id);
	}

	/**
	 * Waits until got equals want. If waitFor gives up with an AssertionError, assertEquals runs
	 * once more so the failure shows both values; got is evaluated again, so the reported value is
	 * the latest one.
	 */
	static void eq(Object want, Supplier<Object> got) {
		try {
			waitFor(() -> want.equals(got.get()));
		} catch (AssertionError e) {
			assertEquals(want, got.get());
		}
	}

	/**
	 * Reads only the wrapped adapter, so header and footer rows are left out, and a list with no
	 * adapter gives an empty list. The cast relies on ListView wrapping its adapter in
	 * HeaderViewListAdapter, which it does once a header or footer is added.
	 */
	static List<String> rows(ListView l) {
		List<String> out = new ArrayList<>();
		if (l.getAdapter() != null) {
			ListAdapter a = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				out.add(words(a.getView(i, null, l)).trim());
			}
		}
		return out;
	}

	/**
	 * Joins the texts of visible TextViews depth first, each with a leading space that callers
	 * trim. A hidden view drops its whole subtree, and a TextView's own children are not visited.
	 */
	static String words(View v) {
		String s = "";
		if (v.getVisibility() != View.VISIBLE) {
			return s;
		}
		if (v instanceof TextView) {
			return " " + ((TextView) v).getText();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += words(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/**
	 * The footer is the last position of the outer adapter, one past the data rows.
	 */
	static View footer(ListView l) {
		return l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
	}
}
