/*
 * Exercises JalvaTixDataSource directly on a newly created database: message order and fields,
 * favourite toggling, new flags on categories and messages, open and close through
 * DatabaseHandler, and the newest update time. Rows are built with plain model objects, and the
 * helpers read flags back through the source's own queries.
 */
package com.jalvatix.android.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.database.sqlite.SQLiteDoneException;

import com.jalvatix.android.AppHost;
import com.jalvatix.android.model.Category;
import com.jalvatix.android.model.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class JalvaTixDataSourceTest {

	private Application app;
	private JalvaTixDataSource source;

	@Before
	public void setUp() throws Exception {
		// boot comes first because the database folder it creates must exist before the file is
		// recreated.
		AppHost.boot();
		new File(AppHost.DATABASES, "contactsManager.db").delete();
		app = RuntimeEnvironment.getApplication();
		source = new JalvaTixDataSource(app);
		// The file was just deleted, so createDataBase builds it anew and each test starts from an
		// empty store.
		source.createDataBase(app);
		source.openDataBase();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.shutdown();
	}

	@Test
	public void messagesOfACategoryComeNewestFirst() {
		source.addMessage(message("m1", "a", 1000, ""));
		source.addMessage(message("m2", "a", 3000, "new"));
		source.addMessage(message("m3", "b", 2000, ""));
		// Only m1 is toggled, so m2 keeps favourite 0.
		source.favUnfavMsg("m1");

		// m3 belongs to category b and is left out. m2, with time 3000, comes before m1 at 1000.
		List<Messages> messages = source.getAllMessagesForCategory("a");
		assertEquals(2, messages.size());
		assertEquals("m2", messages.get(0).getMessageId());
		assertEquals("text of m2", messages.get(0).getContent());
		assertEquals(0, messages.get(0).getFavourite());
		assertEquals("new", messages.get(0).getMsgType());
		assertEquals("m1", messages.get(1).getMessageId());
		assertEquals(1, messages.get(1).getFavourite());
		assertEquals("", messages.get(1).getMsgType());
	}

	@Test
	public void favUnfavMsgTogglesAndFavouritesListThem() {
		source.addMessage(message("m1", "a", 1000, ""));
		source.addMessage(message("m2", "a", 2000, ""));
		source.favUnfavMsg("m1");
		source.favUnfavMsg("m2");
		// Toggling m2 twice returns it to 0, so m1 is the only favourite left.
		source.favUnfavMsg("m2");

		List<Messages> favourites = source.getAllFavouriteMsg();
		assertEquals(1, favourites.size());
		assertEquals("m1", favourites.get(0).getMessageId());
		assertEquals("text of m1", favourites.get(0).getContent());
		// An id with no row makes the toggle's lookup find nothing and throw SQLiteDoneException.
		assertThrows(SQLiteDoneException.class, () -> source.favUnfavMsg("unknown"));
	}

	@Test
	public void updateNewCategoryFlagsTheNamedCategories() {
		// The id b'c holds a quote, to check that a quoted list with the quote doubled still
		// matches it.
		for (String id : new String[] { "a", "b'c", "d", "e" }) {
			source.addCategory(new Category("Name " + id, id, 0L, 0L, null));
		}
		source.updateNewCategory(Arrays.asList("a"));
		// The quoted list as HomeActivity builds it, with the quote doubled.
		source.updateNewCategory("'b''c','d'");

		Map<String, String> flags = categoryFlags();
		assertEquals("new", flags.get("a"));
		assertEquals("new", flags.get("b'c"));
		assertEquals("new", flags.get("d"));
		// e was never named, so its flag stays null.
		assertNull(flags.get("e"));
	}

	@Test
	public void removeNewMessageFlagFollowsClearedCategoryFlags() {
		for (String id : new String[] { "a", "b", "c" }) {
			source.addCategory(new Category("Name " + id, id, 0L, 0L, null));
			source.addMessage(message("m" + id, id, 1000, "new"));
		}
		// Only a and b are flagged; c's category flag is never set.
		source.updateNewCategory(Arrays.asList("a", "b"));

		source.removeNewCategoryFlag("a");
		source.removeNewMessageFlag();
		// removeNewMessageFlag clears only the messages whose category flag has already been
		// cleared: a's, but not b's or c's.
		assertEquals(Arrays.asList("", "new", "new"), messageFlags());
		assertEquals("new", categoryFlags().get("b"));

		// The no-argument form clears every category's flag, so b's message is cleared next.
		source.removeNewCategoryFlag();
		source.removeNewMessageFlag();
		// Category c's flag was never set, so its message keeps "new".
		assertEquals(Arrays.asList("", "", "new"), messageFlags());
	}

	@Test
	public void openAndCloseThroughDatabaseHandler() {
		JalvaTixDataSource own = new JalvaTixDataSource(app);
		// open goes through DatabaseHandler rather than createDataBase and openDataBase.
		own.open();
		own.addCategory(new Category("Love", "c1", 1000L, 2000L, null));
		// The same id added twice still leaves one row, as the size of 1 below shows.
		own.addCategory(new Category("Love", "c1", 1000L, 2000L, null));
		own.addMessage(message("m1", "c1", 3000, "new"));
		own.updateNewCategory(Arrays.asList("c1"));

		List<Category> categories = own.getAllCategories();
		assertEquals(1, categories.size());
		assertEquals("c1", categories.get(0).getCategoryid());
		assertEquals("Love", categories.get(0).getMsgcategory());
		assertEquals(Long.valueOf(1000L), categories.get(0).getCreatedAt());
		assertEquals(Long.valueOf(2000L), categories.get(0).getUpdatedAt());
		assertEquals("new", categories.get(0).getNewMsg());
		assertEquals("new", own.getAllMessagesForCategory("c1").get(0).getMsgType());

		own.close();
		// After close, any query throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> own.getAllCategories());
	}

	@Test
	public void lastUpdatedDateIsTheNewestUpdatedAt() {
		// An empty table gives 0.
		assertEquals(0, source.getLastUpdatedDate("messages"));
		source.addMessage(message("m1", "a", 7000, ""));
		source.addMessage(message("m2", "a", 5000, ""));
		// 7000 is the largest updatedAt, even though 5000 was inserted last.
		assertEquals(7000, source.getLastUpdatedDate("messages"));
	}

	private static Messages message(String id, String categoryId, long time, String flag) {
		// createdAt and updatedAt get the same time, and the content is "text of " plus the id.
		return new Messages(id, "text of " + id, categoryId, new Date(time), new Date(time), flag);
	}

	private Map<String, String> categoryFlags() {
		Map<String, String> flags = new HashMap<String, String>();
		for (Category category : source.getAllCategories()) {
			flags.put(category.getCategoryid(), category.getNewMsg());
		}
		return flags;
	}

	/**
	 * Takes the first message of each of a, b and c; each holds exactly one message in the test
	 * that uses this.
	 */
	private List<String> messageFlags() {
		List<String> flags = new ArrayList<String>();
		for (String id : new String[] { "a", "b", "c" }) {
			flags.add(source.getAllMessagesForCategory(id).get(0).getMsgType());
		}
		return flags;
	}
}
