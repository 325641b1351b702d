/*
 * Checks the home screen against a live Parse Server: first and later starts, the message sync and
 * its new flags, paging, offline starts and the About item. Each test seeds the server through
 * AppHost, launches HomeActivity, and then reads both the rendered rows and the stored database.
 */
package com.jalvatix.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.view.View;

import com.jalvatix.android.AppHost;
import com.jalvatix.android.R;
import com.jalvatix.android.model.Category;
import com.jalvatix.android.model.Messages;
import com.jalvatix.android.sqlite.JalvaTixDataSource;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HomeActivityTest {

	/**
	 * Each test starts with no local database and empty server classes.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.boot();
		AppHost.freshStart();
	}

	/**
	 * Clears Parse's statics so the next test's application start can initialize Parse again.
	 */
	@After
	public void tearDown() throws Exception {
		AppHost.shutdown();
	}

	@Test
	public void appStartSetsParseUpAgainstTheServer() throws Exception {
		AppHost.addCategory("Love");
		// The first getApplication call creates the lazy application. The count can only be 1 if
		// that start set Parse up against the server that holds the seeded category.
		RuntimeEnvironment.getApplication();
		assertEquals(1, new ParseQuery<ParseObject>("Catageorytest").count());
	}

	@Test
	public void firstStartDownloadsAndListsCategories() throws Exception {
		for (String name : new String[] { "Love", "Kiss", "Miscellaneous", "Popular", "Adult" }) {
			AppHost.addCategory(name);
		}
		// Built without finishTasks, so the download is still queued and the progress bar must be
		// showing.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.linlaHeaderProgress).getVisibility());
		AppHost.finishTasks();

		// Favourite always comes first, then Miscellaneous, then the other categories
		// alphabetically: Adult, Kiss, Love, Popular.
		assertEquals(Arrays.asList("Favourite", "Miscellaneous", "Adult", "Kiss", "Love", "Popular"), AppHost.rows(home));
		assertEquals(View.GONE, home.findViewById(R.id.linlaHeaderProgress).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
		List<String> stored = new ArrayList<String>();
		for (Category category : AppHost.openDataSource().getAllCategories()) {
			// Only the Favourite row has the fixed id "1". The others carry server object ids that
			// change each run, so only their names are compared.
			stored.add(category.getCategoryid().equals("1") ? "1:" + category.getMsgcategory() : category.getMsgcategory());
		}
		assertEquals(Arrays.asList("1:Favourite", "Miscellaneous", "Adult", "Kiss", "Love", "Popular"), stored);
	}

	@Test
	public void laterStartShowsStoredRowsAndStoresNewCategories() throws Exception {
		AppHost.addCategory("Miscellaneous");
		AppHost.addCategory("Popular");
		// The first launch stores Miscellaneous and Popular. Kiss exists only on the server until
		// the next start.
		AppHost.launch().pause().stop().destroy();
		AppHost.addCategory("Kiss");

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Read before finishTasks, so the rows come from the stored database alone.
		assertEquals(Arrays.asList("Favourite", "Miscellaneous", "Popular"), AppHost.rows(home));
		AppHost.finishTasks();
		// 4 is Favourite plus the three server categories, with Kiss now stored.
		assertEquals(4, AppHost.openDataSource().getAllCategories().size());
		// A later launch lists the newly stored Kiss after the stored rows instead of in
		// alphabetical order.
		assertEquals(Arrays.asList("Favourite", "Miscellaneous", "Popular", "Kiss"), AppHost.rows(AppHost.launch().get()));
	}

	@Test
	public void messageSyncFlagsLaterMessagesAndTheirCategories() throws Exception {
		String love = AppHost.addCategory("Love");
		String kiss = AppHost.addCategory("Kiss");
		AppHost.addMessages(love, 2);
		AppHost.addMessageWithoutContent(love);
		AppHost.launch().pause().stop().destroy();
		JalvaTixDataSource source = AppHost.openDataSource();
		// Only two rows: the message without a content object is not stored. Messages from the
		// first sync carry an empty flag.
		assertEquals(Arrays.asList("", ""), flags(source.getAllMessagesForCategory(love)));

		AppHost.addMessages(love, 1);
		ActivityController<HomeActivity> later = AppHost.launch();
		// The message added after the first sync is listed first, newest first, and is the only
		// one flagged "new".
		assertEquals(Arrays.asList("new", "", ""), flags(source.getAllMessagesForCategory(love)));
		// Only Love gets the marker, because only Love received a later message.
		assertEquals(Arrays.asList("Favourite", "Kiss", "Love (new)"), AppHost.rows(AppHost.launch().get()));

		// Leaving the home screen clears the messages' flag once their category's flag is cleared.
		source.removeNewCategoryFlag(love);
		later.pause().stop().destroy();
		assertEquals(Arrays.asList("", "", ""), flags(source.getAllMessagesForCategory(love)));
		// Kiss has no messages, so the sync stores none for it.
		assertTrue(source.getAllMessagesForCategory(kiss).isEmpty());
	}

	@Test
	public void messageSyncPagesPastOneThousand() throws Exception {
		String love = AppHost.addCategory("Love");
		// 1001 is one more than a thousand, so storing all of them proves the sync reads past the
		// first thousand.
		AppHost.addMessages(love, 1001);
		AppHost.launch();
		assertEquals(1001, AppHost.openDataSource().getAllMessagesForCategory(love).size());
	}

	@Test
	public void offlineStartShowsStoredRowsAndDownloadsNothing() throws Exception {
		String love = AppHost.addCategory("Love");
		AppHost.launch().pause().stop().destroy();
		AppHost.addCategory("Kiss");
		AppHost.addMessages(love, 1);
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A null active network makes ConnectionDetector report no connection for this start.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		HomeActivity home = AppHost.launch().get();
		// Kiss and the new message stay on the server, and the ad banner is hidden while offline.
		assertEquals(Arrays.asList("Favourite", "Love"), AppHost.rows(home));
		assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
		assertEquals(2, AppHost.openDataSource().getAllCategories().size());
		// 0 is what getLastUpdatedDate returns for a table with no rows, so no message was
		// downloaded.
		assertEquals(0, AppHost.openDataSource().getLastUpdatedDate("messages"));
	}

	@Test
	public void aboutItemOpensTheAboutDialog() throws Exception {
		HomeActivity home = AppHost.launch().get();
		assertTrue(shadowOf(home).clickMenuItem(R.id.action_about));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals("About Message Collection", shadowOf(about).getTitle());
		assertTrue(shadowOf(about).getMessage().toString().contains("developer.one@example.com"));
	}

	/**
	 * Keeps the order getAllMessagesForCategory returns, which is newest first.
	 */
	private static List<String> flags(List<Messages> messages) {
		List<String> flags = new ArrayList<String>();
		for (Messages message : messages) {
			flags.add(message.getMsgType());
		}
		return flags;
	}
}
