/*
 * Checks the background update: after HomeActivity's launch sets the repeating alarm, firing it
 * starts UpdateService. The service downloads later messages, flags them and their category,
 * notifies, then stops and releases its wake lock. It also checks the offline case, that only one
 * alarm survives repeated resumes, and a second start while the first is still running.
 */
package com.jalvatix.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.jalvatix.android.AppHost;
import com.jalvatix.android.activities.HomeActivity;
import com.jalvatix.android.model.Category;
import com.jalvatix.android.model.Messages;
import com.jalvatix.android.sqlite.JalvaTixDataSource;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class UpdateServiceTest {

	/**
	 * Server id of the one category seeded for every test.
	 */
	private String love;

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
		AppHost.freshStart();
		love = AppHost.addCategory("Love");
	}

	@After
	public void tearDown() throws Exception {
		AppHost.shutdown();
	}

	@Test
	public void newMessagesAreStoredAndNotified() throws Exception {
		// The launch schedules the alarm and runs the first sync, so only the messages added after
		// it count as new.
		AppHost.launch();
		AppHost.addMessages(love, 2);
		AppHost.addMessageWithoutContent(love);
		// Three messages are on the server, but the one without content is never stored, hence the
		// 2 below.
		ServiceController<UpdateService> service = AppHost.fireAlarm();

		List<Notification> posted = shadowOf(notifications()).getAllNotifications();
		assertEquals(1, posted.size());
		// 1478 is the id the service posts under; a second post with that id would replace the
		// first.
		Notification notification = shadowOf(notifications()).getNotification(1478);
		assertEquals("Message Collection", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("You have new messages available !!!", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		// The last saved intent is the one the notification opens.
		Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(HomeActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());

		JalvaTixDataSource source = AppHost.openDataSource();
		List<Messages> stored = source.getAllMessagesForCategory(love);
		assertEquals(2, stored.size());
		for (Messages message : stored) {
			assertEquals("new", message.getMsgType());
		}
		assertEquals("new", category(source, love).getNewMsg());
		assertStoppedAndReleased(service);
	}

	@Test
	public void nothingNewOrOfflinePostsNothing() throws Exception {
		AppHost.launch();
		// With nothing new, the service must still stop itself and release its wake lock without
		// posting.
		assertStoppedAndReleased(AppHost.fireAlarm());

		AppHost.addMessages(love, 1);
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Offline, the waiting message is not fetched and nothing is posted, yet the service still
		// stops cleanly.
		assertStoppedAndReleased(AppHost.fireAlarm());

		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertTrue(AppHost.openDataSource().getAllMessagesForCategory(love).isEmpty());
	}

	@Test
	public void resumeKeepsOneRepeatingAlarmForTheService() throws Exception {
		ActivityController<HomeActivity> home = AppHost.launch();
		// Each resume sets the alarm again; the single scheduled alarm shows the old one was
		// replaced rather than added to.
		home.pause().resume().pause().resume();

		ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// 5 * 60 * 1000 is 300000 ms, a five-minute repeat.
		assertEquals(5 * 60 * 1000, alarm.interval);
		assertEquals(UpdateService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aSecondStartDuringAPollReleasesTheEarlierWakeLock() throws Exception {
		AppHost.launch();
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		// Taken before the second start, which takes a newer wake lock.
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		// Start id 2 arrives while the first poll's tasks are still queued.
		service.startCommand(0, 2);
		AppHost.finishTasks();
		service.destroy();
		assertFalse(first.isHeld());
	}

	/**
	 * Checks only the latest wake lock, so it expects a single start since the previous check.
	 */
	private static void assertStoppedAndReleased(ServiceController<UpdateService> service) {
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertFalse(wakeLock.isHeld());
	}

	private static NotificationManager notifications() {
		return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
	}

	/**
	 * Returns null when no stored category has that id.
	 */
	private static Category category(JalvaTixDataSource source, String id) {
		for (Category category : source.getAllCategories()) {
			if (category.getCategoryid().equals(id)) {
				return category;
			}
		}
		return null;
	}
}
