/*
 * Plays one session end to end and prints what a user would see: the home screen rows, the About
 * dialog, then the notifications after the update alarm fires. No freshStart is called, so the run
 * shows whatever the server and stored database hold.
 */
package com.jalvatix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;

import com.jalvatix.android.activities.HomeActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: runs the app under Robolectric as Android would, against the Parse Server on this
 * machine, and prints what it shows. The app's database stays in
 * /data/data/com.jalvatix.android/databases/ between runs, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Must come before anything touches the application, which the lazy application defers
		// until first use.
		AppHost.boot();
		// Returns only after the start's downloads and their follow-up tasks have finished, so the
		// printed rows are final.
		ActivityController<HomeActivity> controller = AppHost.launch();
		HomeActivity home = controller.get();
		System.out.println("== Home screen");
		System.out.println("Progress bar: " + shown(home.findViewById(R.id.linlaHeaderProgress)));
		for (String row : AppHost.rows(home)) {
			System.out.println("  " + row);
		}
		System.out.println("Ad banner: " + shown(home.findViewById(R.id.adView)));

		// Goes through the activity's options-item handling, as a tap on the menu item would. The
		// latest dialog shown is then the About one.
		shadowOf(home).clickMenuItem(R.id.action_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("== " + shadowOf(about).getTitle() + "\n" + shadowOf(about).getMessage());
		about.dismiss();

		// Read from the alarm.wait system property in seconds, default 0. For example,
		// -Dalarm.wait=30 sleeps 30000 ms before the alarm fires.
		long wait = Long.getLong("alarm.wait", 0);
		if (wait > 0) {
			System.out.println("== Waiting " + wait + " s for the alarm: messages added now come by the scheduled update");
			Thread.sleep(wait * 1000);
		}
		AppHost.fireAlarm();
		System.out.println("== Scheduled update");
		// Lists every notification posted since the start, which here can only come from the
		// update the alarm started.
		List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication()
				.getSystemService(NotificationManager.class)).getAllNotifications();
		for (Notification notification : posted) {
			System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		if (posted.isEmpty()) {
			System.out.println("No notification: nothing new");
		}
		// Runs the rest of the lifecycle, then clears Parse's statics so a following run in the
		// same JVM can initialize again.
		controller.pause().stop().destroy();
		AppHost.shutdown();
	}

	/**
	 * Any visibility but VISIBLE, whether GONE or INVISIBLE, prints as hidden.
	 */
	private static String shown(View view) {
		return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}
}
