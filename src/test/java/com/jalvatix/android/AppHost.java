/*
 * Drives the app under Robolectric as a device would. It also drives a Parse Server through its
 * REST API. boot must run first: it creates the data folder, installs the paused executor that
 * every later finishTasks drains, and grants permissions. freshStart wipes local and server data.
 * launch and fireAlarm start the app's components and run their background work to the end. rows
 * reads the list as the screen renders it. The add methods seed the server's classes with plain
 * HTTP requests.
 */
package com.jalvatix.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.Application;
import android.app.UiAutomation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatix.android.activities.HomeActivity;
import com.jalvatix.android.services.UpdateService;
import com.jalvatix.android.sqlite.JalvaTixDataSource;
import com.parse.Parse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part, played as Android plays it on a device, for the start and the tests: the app's
 * data folder, the manifest's permissions, the launcher activity, background tasks run to their
 * end, and the alarm fired as the system fires it. Also the Parse Server's content, written with
 * the master key. Classes using it run with a lazy application, so boot() comes before the
 * Application is created.
 */
public class AppHost {

	/** The folder that JalvaTixDataSource names; Robolectric's data folder is elsewhere. */
	public static final File DATABASES = new File("/data/data/com.jalvatix.android/databases");
	/**
	 * Base URL of the Parse Server's REST API; request appends paths such as "classes/..." to it.
	 */
	private static final String SERVER = "http://localhost:1337/parse/";
	private static final String MASTER_KEY = "MESSAGE_COLLECTION_MASTER_KEY";

	/**
	 * Only boot sets this, so calling finishTasks, launch or fireAlarm before boot throws a
	 * NullPointerException.
	 */
	private static PausedExecutorService executor;

	public static void boot() {
		DATABASES.mkdirs();
		executor = new PausedExecutorService();
		// From here on, AsyncTasks only queue on this executor, so a test decides when background
		// work runs and can check the screen before it does.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// Grants the manifest's permissions through UiAutomation, as a device would after install.
		UiAutomation automation = ActivityThread.currentActivityThread().getInstrumentation()
				.getUiAutomation();
		for (String permission : new String[] { Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK }) {
			automation.grantRuntimePermission("com.jalvatix.android", permission);
		}
	}

	/** For the tests: a device that has never run the app, and a Parse Server with no content. */
	public static void freshStart() throws IOException {
		// The result of delete is ignored, so a missing file is not an error.
		new File(DATABASES, "contactsManager.db").delete();
		// Empties both classes the app reads, by the names the app uses for them. A failing call
		// throws from request, so a test never starts on stale server data.
		request("DELETE", "purge/Catageorytest", null);
		request("DELETE", "purge/Messagestest", null);
	}

	/** Ends the app's process state that outlives a Robolectric test: Parse's statics. */
	public static void shutdown() throws Exception {
		// Parse's destroy is not public, so reflection reaches it. Without it, the next test's
		// Parse.initialize would meet the previous test's statics.
		Method destroy = Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
	}

	public static ActivityController<HomeActivity> launch() {
		// setup runs create, start, postCreate, resume and makes the window visible. finishTasks
		// then completes the downloads the start queued.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		finishTasks();
		return home;
	}

	public static void finishTasks() {
		// Loops because a finished task can post to the main looper, and that callback can queue a
		// further task. A download followed by a message sync is an example. The loop stops after
		// a pass that leaves nothing queued.
		do {
			executor.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.hasQueuedTasks());
	}

	/** The app's database, as the home screen opens it. */
	public static JalvaTixDataSource openDataSource() {
		JalvaTixDataSource source = new JalvaTixDataSource(RuntimeEnvironment.getApplication());
		source.openDataBase();
		return source;
	}

	/** Each list row as the screen shows it: the name, "(no icon)" when its image is empty, then "(new)" when its marker shows. */
	public static List<String> rows(HomeActivity home) {
		ListView list = home.findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// A list with no adapter yet yields an empty result instead of throwing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Passing null as convertView makes the adapter inflate a new row each time, so no
			// state carries over between rows.
			View row = adapter.getView(i, null, list);
			boolean isNew = row.findViewById(R.id.newMarker).getVisibility() == View.VISIBLE;
			// The adapter always sets a bitmap on this view, so a null bitmap marks a category
			// with no image. Any other drawable type would make this cast throw.
			boolean noIcon = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.categoryImage)).getDrawable()).getBitmap() == null;
			rows.add(((TextView) row.findViewById(R.id.categoryName)).getText() + (noIcon ? " (no icon)" : "") + (isNew ? " (new)" : ""));
		}
		return rows;
	}

	/** Fires the alarm that HomeActivity set: the system starts the service and ends it once stopped. */
	public static ServiceController<UpdateService> fireAlarm() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// Sends the earliest scheduled alarm's PendingIntent. Its service start is then recorded
		// on the shadow application rather than run.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent started = shadowOf(app).getNextStartedService();
		// Starts the service with the intent the alarm sent: onCreate, then onStartCommand with
		// flags 0 and start id 1.
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, started)
				.create().startCommand(0, 1);
		finishTasks();
		// Destroys the service only if it called stopSelf. A service still running is returned
		// live, so a caller can check its state.
		if (shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
		}
		return service;
	}

	/** Adds a category and returns its object id. */
	public static String addCategory(String name) throws Exception {
		// The server answers a create with JSON holding the new objectId. Tests use that id to add
		// messages to the category.
		return new JSONObject(request("POST", "classes/Catageorytest",
				new JSONObject().put("category", name).toString())).getString("objectId");
	}

	/** Adds count messages to a category, one request each. */
	public static void addMessages(String categoryId, int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// Each message's content is an object holding text, numbered from 0: "Message 0",
			// "Message 1", and so on.
			JSONObject message = new JSONObject().put("categoryId", categoryId)
					.put("content", new JSONObject().put("text", "Message " + i));
			request("POST", "classes/Messagestest", message.toString());
		}
	}

	/** Adds a message that has no content object. */
	public static void addMessageWithoutContent(String categoryId) throws Exception {
		request("POST", "classes/Messagestest", new JSONObject().put("categoryId", categoryId).toString());
	}

	/**
	 * Sends one JSON request with the app id and master key headers, and returns the response body
	 * as a string.
	 */
	private static String request(String method, String path, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
		connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
		connection.setRequestProperty("Content-Type", "application/json");
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		// Any status of 300 or higher throws with the method, path and code, so a failed seed or
		// purge fails the caller at once.
		if (connection.getResponseCode() >= 300) {
			throw new IOException(method + " " + path + ": " + connection.getResponseCode());
		}
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the whole stream one token. An empty body has no token and
			// gives "".
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}
}
