package com.example.moshudriver;

import android.app.Activity;
import android.content.Intent;

import com.example.moshudriver.activity.B0_SigninActivity;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the app's start. Robolectric hosts the app, the backend stand-in runs on
 * stubs/seed.json, the launcher activity opens and its screen is printed. -Dsteps= may give
 * "type ID TEXT", "click ID" or "back" steps, split by ';'; the screen is printed after each.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private static String lastToast;

	@Test
	public void run() throws Exception {
		AppHost.start();
		Deque<Activity> screens = new ArrayDeque<Activity>();
		screens.push(AppHost.launch(B0_SigninActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
		show(screens, "start");
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] words = step.trim().split(" ", 3);
			if (words[0].isEmpty()) {
				continue;
			}
			Activity top = screens.peek();
			int id = words.length > 1 ? top.getResources().getIdentifier(words[1], "id", top.getPackageName()) : 0;
			if (words[0].equals("type")) {
				AppHost.type(top, id, words.length > 2 ? words[2] : "");
			} else if (words[0].equals("click")) {
				AppHost.click(top, id);
			} else if (words[0].equals("back")) {
				top.onBackPressed();
			}
			AppHost.settle();
			show(screens, step.trim());
		}
		AppHost.backend.stop();
	}

	private static void show(Deque<Activity> screens, String step) throws Exception {
		Activity started = AppHost.next(screens.peek());
		while (started != null) {
			screens.push(started);
			AppHost.settle();
			started = AppHost.next(started);
		}
		while (screens.size() > 1 && screens.peek().isFinishing()) {
			screens.pop();
		}
		Activity top = screens.peek();
		String toast = AppHost.toast();
		System.out.println("== " + step + " -> " + top.getClass().getSimpleName()
				+ (toast == null || toast.equals(lastToast) ? "" : "  (toast: " + toast + ")"));
		lastToast = toast;
		System.out.print(AppHost.screen(top.getWindow().getDecorView()));
	}
}
