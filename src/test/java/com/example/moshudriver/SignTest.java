/*
 * Drives sign-in, sign-up and the driver application against a fresh backend for each test, and
 * checks the ID-card rule directly. Camera, gallery and cropper never run. Instead the tests read
 * the intents the apply screen starts, write a PNG wherever an intent expects output, and hand
 * back RESULT_OK through Robolectric's receiveResult. Results are read from toasts, the activities
 * started, the saved preferences and SESSION.
 */
package com.example.moshudriver;

import static com.example.moshudriver.AppHost.click;
import static com.example.moshudriver.AppHost.next;
import static com.example.moshudriver.AppHost.settle;
import static com.example.moshudriver.AppHost.text;
import static com.example.moshudriver.AppHost.toast;
import static com.example.moshudriver.AppHost.type;
import static com.example.moshudriver.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.example.moshudriver.activity.B0_SigninActivity;
import com.example.moshudriver.activity.B3_DeclareActivity;
import com.example.moshudriver.activity.B3_DriverApplyActivity;
import com.example.moshudriver.activity.SlidingActivity;
import com.example.moshudriver.tools.SESSION;
import com.example.moshudriver.utils.VerifyIdCard;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignTest {
	/**
	 * Passes VerifyIdCard. Under MOD 11-2 the weighted sum of its first 17 digits is 167, and 167
	 * mod 11 = 2, which selects X as the check character.
	 */
	private static final String ID = "11010519491231002X";

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.backend.stop();
	}

	/** A wrong pair shows the server's message and stays; the right one opens the home. */
	@Test
	public void signIn() throws Exception {
		B0_SigninActivity signin = AppHost.launch(B0_SigninActivity.class, new Intent());
		type(signin, R.id.et_mobile, "13800000001");
		type(signin, R.id.et_password, "000000");
		click(signin, R.id.btn_signin);
		// The wrong password must produce the server's toast and leave the sign-in screen open.
		waitFor(() -> "手机号或密码错误".equals(toast()));
		assertFalse(signin.isFinishing());
		type(signin, R.id.et_password, "123456");
		click(signin, R.id.btn_signin);
		waitFor(signin::isFinishing);
		assertTrue(next(signin) instanceof SlidingActivity);
		// A successful sign-in stores uid 1 both in the user_info preferences and in the SESSION
		// singleton.
		assertEquals(1, signin.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("uid", 0));
		assertEquals(1, SESSION.getInstance().uid);
	}

	/** Sign up, apply with gender, agreement and both photos, sign in as the new driver; the same mobile again is refused. */
	@Test
	public void signUpAndApply() throws Exception {
		B0_SigninActivity signin = AppHost.launch(B0_SigninActivity.class, new Intent());
		click(signin, R.id.tv_signup);
		Activity verify = next(signin);
		type(verify, R.id.et_mobile, "13900000009");
		type(verify, R.id.et_password, "123456");
		// WalletTest's members test lists the users invited with D001.
		type(verify, R.id.et_invite, "D001");
		click(verify, R.id.btn_next);
		B3_DriverApplyActivity apply = (B3_DriverApplyActivity) next(verify);
		type(apply, R.id.et_driver_real_name, "王五");
		type(apply, R.id.et_driver_identification, ID);
		click(apply, R.id.tv_driver_gender);
		// The gender chooser is a dialog; tapping its women row must set the label to 女.
		tap(ShadowDialog.getLatestDialog(), R.id.gender_women);
		assertEquals("女", text(apply, R.id.tv_driver_gender));
		click(apply, R.id.tv_agree);
		// tv_agree opens B3_DeclareActivity, but the test keeps driving apply's own views.
		assertTrue(next(apply) instanceof B3_DeclareActivity);

		click(apply, R.id.tv_driver_head_portrait);
		tap(ShadowDialog.getLatestDialog(), R.id.register_camera);
		// The camera request carries an EXTRA_OUTPUT uri, and returnPhoto writes the photo there
		// before reporting success.
		Intent camera = shadowOf(apply).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		returnPhoto(apply, camera, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null);
		// With only the head photo returned, applying still stops with please_input_verify_head.
		click(apply, R.id.btn_apply);
		assertEquals(apply.getString(R.string.please_input_verify_head), toast());
		click(apply, R.id.tv_driver_identification);
		tap(ShadowDialog.getLatestDialog(), R.id.register_photo);
		Intent gallery = shadowOf(apply).getNextStartedActivity();
		Uri picked = Uri.fromFile(new File(apply.getCacheDir(), "picked.png"));
		// A gallery result carries the picked uri as the intent's data instead of through
		// EXTRA_OUTPUT.
		returnPhoto(apply, gallery, picked, new Intent().setData(picked));
		assertNotNull(((ImageView) apply.findViewById(R.id.driver_avatar)).getDrawable());
		assertNotNull(((ImageView) apply.findViewById(R.id.v_avatar)).getDrawable());

		click(apply, R.id.btn_apply);
		// Both photos are set, so the unchecked agreement is the check that refuses.
		assertEquals("请同意摩叔注册协议！", toast());
		((CheckBox) apply.findViewById(R.id.cb_agree)).setChecked(true);
		click(apply, R.id.btn_apply);
		waitFor(apply::isFinishing);
		assertEquals("申请成功，等待审核通过即可登录", toast());
		assertTrue(next(apply) instanceof B0_SigninActivity);
		// The mobile that just applied signs in to the home.
		assertTrue(AppHost.signIn("13900000009") instanceof SlidingActivity);

		// Reusing apply's intent applies again with the same mobile. Even with every field and
		// photo valid, the screen must stay open and keep the typed name.
		B3_DriverApplyActivity again = AppHost.launch(B3_DriverApplyActivity.class, apply.getIntent());
		type(again, R.id.et_driver_real_name, "王五");
		type(again, R.id.et_driver_identification, ID);
		for (int id : new int[] { R.id.tv_driver_head_portrait, R.id.tv_driver_identification }) {
			click(again, id);
			tap(ShadowDialog.getLatestDialog(), R.id.register_camera);
			Intent shot = shadowOf(again).getNextStartedActivity();
			returnPhoto(again, shot, (Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null);
		}
		((CheckBox) again.findViewById(R.id.cb_agree)).setChecked(true);
		click(again, R.id.btn_apply);
		settle();
		assertFalse(again.isFinishing());
		assertEquals("王五", text(again, R.id.et_driver_real_name));
	}

	/** Plays the camera or gallery (a photo at uri) and then the cropper (writing its output). */
	private static void returnPhoto(B3_DriverApplyActivity apply, Intent request, Uri uri, Intent data)
			throws Exception {
		// Writes the source photo first, then reports success. The screen must answer with a CROP
		// intent, whose EXTRA_OUTPUT file is written and returned the same way.
		write(uri);
		shadowOf(apply).receiveResult(request, Activity.RESULT_OK, data);
		Intent crop = shadowOf(apply).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		write((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(apply).receiveResult(crop, Activity.RESULT_OK, null);
	}

	private static void write(Uri uri) throws Exception {
		File file = new File(uri.getPath());
		// mkdirs creates the parent folder before ImageIO writes a 640×480 RGB PNG, whether the
		// file is in the cache dir or at the crop output's path.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	private static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/** B3's checks stop at the first failing one, in the code's order. */
	@Test
	public void applyChecksInOrder() {
		Intent intent = new Intent().putExtra("mobile", "13900000010").putExtra("password", "123456");
		B3_DriverApplyActivity apply = AppHost.launch(B3_DriverApplyActivity.class, intent);
		String head = apply.getString(R.string.please_input_verify_head);
		String id = apply.getString(R.string.please_input_verify_indentification);
		// Each row is {name, ID, expected toast}. The rows are: empty name, empty ID, 17
		// characters, a wrong check character (1 instead of X), and a valid pair that gets as far
		// as the missing head photo.
		String[][] steps = { { "", ID, apply.getString(R.string.please_input_your_real_name) },
				{ "王五", "", id }, { "王五", "11010519491231002", id }, { "王五", "110105194912310021", id },
				{ "王五", ID, head } };
		// Both fields are retyped on every row, so one row's values never carry into the next.
		for (String[] step : steps) {
			type(apply, R.id.et_driver_real_name, step[0]);
			type(apply, R.id.et_driver_identification, step[1]);
			click(apply, R.id.btn_apply);
			assertEquals(step[2], toast());
		}
	}

	/** The ID check: 17 digits, a real birth date and the MOD 11-2 check character. */
	@Test
	public void idCardRule() {
		assertTrue(VerifyIdCard.verify(ID));
		// A lowercase x is accepted as the check character.
		assertTrue(VerifyIdCard.verify("11010519491231002x"));
		// A birth date in 1880 passes.
		assertTrue(VerifyIdCard.verify("440524188001010014"));
		assertFalse(VerifyIdCard.verify("110105194912310021"));
		// February 30 is not a real date.
		assertFalse(VerifyIdCard.verify("110105194902300020"));
		// A birth date in 2099 is refused.
		assertFalse(VerifyIdCard.verify("110105209912310029"));
		// An ID that is too short is refused, and so is a letter inside the first 17 characters.
		assertFalse(VerifyIdCard.verify("11010519491231002"));
		assertFalse(VerifyIdCard.verify("1101051949123100A2"));
	}
}
