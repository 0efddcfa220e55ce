package com.example.moshudriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.moshudriver.activity.B0_SigninActivity;
import com.example.moshudriver.activity.D1_OrderActivity;
import com.example.moshudriver.activity.SlidingActivity;
import com.example.moshudriver.fragment.A1_HomeFragment;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The host side shared by the tests and AppStart: the backend stand-in, the device, the screens. */
public class AppHost {
	public static Backend backend;

	/** A fresh backend on the seed file behind the proxy settings; sound and a place in the area. */
	public static void start() throws Exception {
		backend = Backend.start(new File("stubs/seed.json"));
		backend.useAsProxy();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		place(39.91, 116.40);
		A1_HomeFragment.isWork = true;
		A1_HomeFragment.isAccept = true;
		A1_HomeFragment.isHasOrder = false;
		A1_HomeFragment.isfinsh = -1;
		A1_HomeFragment.listId.clear();
		D1_OrderActivity.isfinsh_order = false;
	}

	/** Signs in on the launcher as a user would (password 123456) and returns the home. */
	public static SlidingActivity signIn(String mobile) throws Exception {
		B0_SigninActivity signin = launch(B0_SigninActivity.class, new Intent());
		type(signin, R.id.et_mobile, mobile);
		type(signin, R.id.et_password, "123456");
		click(signin, R.id.btn_signin);
		waitFor(signin::isFinishing);
		SlidingActivity home = (SlidingActivity) next(signin);
		settle();
		return home;
	}

	public static void place(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (replies come from other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out waiting");
	}

	/** Lets every pending request's reply arrive and be handled (a request's thread posts, then ends). */
	public static void settle() {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("bee-request"))
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** The activity that from started last, made and shown, or null; an alias runs its target. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		ActivityInfo info = from.getPackageManager().getActivityInfo(intent.getComponent(), 0);
		String name = info.targetActivity != null ? info.targetActivity : info.name;
		return launch(Class.forName(name).asSubclass(Activity.class), intent);
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A drag down on a list, as a user pulls to refresh. */
	public static void pull(View list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
		settle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** What the screen shows: each shown view with an id or a text, one a line. */
	public static String screen(View view) {
		StringBuilder out = new StringBuilder();
		dump(view, out);
		return out.toString();
	}

	private static void dump(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			if (view instanceof CheckBox) {
				text = (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") + text;
			}
			out.append(view.getClass().getSimpleName()).append(' ').append(id).append(": ").append(text).append('\n');
		} else if (!id.isEmpty() && !(view instanceof ViewGroup)) {
			out.append(view.getClass().getSimpleName()).append(' ').append(id).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), out);
			}
		}
	}
}
