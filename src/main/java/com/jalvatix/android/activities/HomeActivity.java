/*
 * Shows the home screen's category list, read from a local SQLite store through
 * JalvaTixDataSource, and keeps that store in step with Parse through two background tasks.
 * onCreate opens the database, starts SaveMessagesTask and decodes the icon bitmaps. It then
 * either builds the list at once from stored categories and starts SaveCategoriesTask with 0 to
 * refresh the store, or, when the store is empty, starts it with 1 so that its onPostExecute
 * builds the list after the fetch. Both tasks ask Parse only for records created after the last
 * stored date of their table. onResume schedules a repeating alarm for UpdateService, and
 * onDestroy clears the new-message flags in the database.
 */
package com.jalvatix.android.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalvatix.android.R;
import com.jalvatix.android.model.Category;
import com.jalvatix.android.model.CategoryView;
import com.jalvatix.android.model.Messages;
import com.jalvatix.android.services.UpdateService;
import com.jalvatix.android.sqlite.JalvaTixDataSource;
import com.jalvatix.android.utils.ConnectionDetector;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {
	//No Internet Connection detection flag
	private ConnectionDetector cd;

	/**
	 * Table keys passed to getLastUpdatedDate: MESSAGES for the message sync and CATEGORY for the
	 * category sync.
	 */
	private static final String MESSAGES = "messages";
	private static final String CATEGORY = "category";
	ListviewcategoryAdapter adapter;
	/**
	 * Icon bitmaps decoded in onCreate and read both by the list build in onCreate and by
	 * SaveCategoriesTask.onPostExecute, so they must be set before either one runs.
	 */
	Bitmap random, alok,adult, attitude,daaru, birthday, breakup, pappu, engg, favourite, flirt,friend, 
	gMorning, gNight, ipl, kiss, love, misc, missyou, mQuotes, politics, popular, quote, romance, sayings,sidhu, shayari, sorry, thanks,
	aprilfool,seasons,diwali,facts;
	Date createdAtdate;
	ListView listview;
	GridView gridview;

	/**
	 * Rows handed to the adapter, added in categoryList order, either in onCreate or in
	 * onPostExecute when the result is 1.
	 */
	List<CategoryView> categoryGrid = new ArrayList<CategoryView>();
	/**
	 * Starts as the categories read from the database; SaveCategoriesTask appends fetched
	 * categories to it and reorders it on a background thread.
	 */
	private List<Category> categoryList=null ;
	/**
	 * Rebuilt on each online SaveMessagesTask run from the messages that were fetched.
	 */
	private List<Messages> msgList=null;

	/**
	 * Progress header shown from onCreate until an adapter has been set on the list view.
	 */
	LinearLayout linlaHeaderProgress;
	private JalvaTixDataSource datasource;
	AdView mAdView;
	/**
	 * Held in a field so onResume can cancel the previous alarm before scheduling again.
	 */
	private PendingIntent pendingIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_home);
		cd = new ConnectionDetector(getApplicationContext());
		datasource = new JalvaTixDataSource(HomeActivity.this);
		try {
			// createDataBase runs before openDataBase; an IOException is only printed and opening
			// goes ahead.
			datasource.createDataBase(this);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		datasource.openDataBase();
		
		linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
		// Stays visible until the list is built, here below or in onPostExecute on a first run.
		linlaHeaderProgress.setVisibility(View.VISIBLE);
		// The message sync starts first; SaveMessagesTask.doInBackground never reads its argument.
		new SaveMessagesTask().execute(0);

		daaru = BitmapFactory.decodeResource(getResources(),R.drawable.ic_daaru);
		adult = BitmapFactory.decodeResource(getResources(),R.drawable.ic_adults_18);
		alok = BitmapFactory.decodeResource(getResources(),R.drawable.ic_aloknaathjokes);
		aprilfool = BitmapFactory.decodeResource(getResources(),R.drawable.ic_april_fool_31a);
		attitude = BitmapFactory.decodeResource(getResources(),R.drawable.ic_positive_attitude);
		birthday = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bdayy);
		breakup = BitmapFactory.decodeResource(getResources(), R.drawable.ic_breakup_1);
		engg = BitmapFactory.decodeResource(getResources(),R.drawable.ic_engineering);
		favourite = BitmapFactory.decodeResource(getResources(),R.drawable.ic_fav_icon);
		flirt = BitmapFactory.decodeResource(getResources(),R.drawable.ic_beach_girl_flirt_icon);
		friend = BitmapFactory.decodeResource(getResources(),R.drawable.ic_friendship_);
		gMorning = BitmapFactory.decodeResource(getResources(),R.drawable.ic_goodmorning);
		gNight = BitmapFactory.decodeResource(getResources(),R.drawable.ic_goodnight);
		ipl = BitmapFactory.decodeResource(getResources(),R.drawable.ic_ipl);
		kiss = BitmapFactory.decodeResource(getResources(),R.drawable.ic_kiss_icon);
		love = BitmapFactory.decodeResource(getResources(), R.drawable.ic_love);
		missyou = BitmapFactory.decodeResource(getResources(),R.drawable.ic_miss_you);
		misc = BitmapFactory.decodeResource(getResources(), R.drawable.ic_misc);
		mQuotes = BitmapFactory.decodeResource(getResources(),R.drawable.ic_movie_quotes);
		pappu = BitmapFactory.decodeResource(getResources(),R.drawable.ic_pappu);
		politics = BitmapFactory.decodeResource(getResources(),R.drawable.ic_namokejri);
		popular = BitmapFactory.decodeResource(getResources(),R.drawable.ic_popular);
		quote = BitmapFactory.decodeResource(getResources(), R.drawable.ic_quotes);
		romance = BitmapFactory.decodeResource(getResources(),R.drawable.ic_romance_icon);
		sayings = BitmapFactory.decodeResource(getResources(), R.drawable.ic_saying);		
		sidhu = BitmapFactory.decodeResource(getResources(),R.drawable.ic_sidhu);
		sorry = BitmapFactory.decodeResource(getResources(),R.drawable.ic_sorry);
		shayari = BitmapFactory.decodeResource(getResources(),R.drawable.ic_shayariii);
		thanks = BitmapFactory.decodeResource(getResources(),R.drawable.ic_thankyou);

		categoryList = new ArrayList<Category>();

		mAdView = (AdView)findViewById(R.id.adView);
		// An ad is requested only when the connection check passes, but pause, resume and destroy
		// are still sent to mAdView.
		if(cd.isConnectingToInternet()) {
			mAdView.setVisibility(1);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
		
		// Replaces the empty list made above with the categories already stored, in their saved
		// order.
		categoryList = datasource.getAllCategories();

		// A non-empty store means an earlier sync ran. The list is then shown at once, and the
		// refresh task gets 0 so its onPostExecute does not add the rows a second time.
		if (!categoryList.isEmpty()) {
			// Each known name is matched to its icon, for example "Good Morning" to gMorning. A
			// name that matches no branch gets no row, so a new server category is shown only if a
			// branch exists here and in onPostExecute.
			for (final Category cat : categoryList) {
				if ("Adult".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),adult, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Aloknath".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),alok, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Attitude".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),attitude, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Birthday".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),birthday, cat.getMsgcategory(),cat.getNewMsg()));
				}else if ("Breakup".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),breakup, cat.getMsgcategory(),cat.getNewMsg()));
				}else if ("Daaru".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),daaru, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Engineering".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),engg, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Favourite".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),favourite, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Flirt".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),flirt, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Friendship".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),friend, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Good Morning".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),gMorning, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Good Night".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),gNight, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("IPL".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),ipl, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Kiss".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),kiss, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Love".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),love, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Miscellaneous".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),misc, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Miss You".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),missyou, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Movies Quotes".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),mQuotes, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Namo/Kejri".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),politics, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Pappu".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),pappu, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Popular".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),popular, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Quotes".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),quote,cat.getMsgcategory(), cat.getNewMsg()));
				} else if ("Romance".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),romance, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Sayings".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),sayings, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Sidhu Shayari".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),sidhu, cat.getMsgcategory(),cat.getNewMsg()));
				} else if ("Urdu Shayari".equals(cat.getMsgcategory())) {
					categoryGrid.add(new CategoryView(cat.getCategoryid(),shayari, cat.getMsgcategory(),cat.getNewMsg()));
				}
			}

			listview = (ListView) findViewById(R.id.listview);
			adapter = new ListviewcategoryAdapter(this);
			adapter.setListItems(categoryGrid);
			listview.setAdapter(adapter);
			// The header is hidden only after the adapter is set, so the list is never shown half
			// built.
			linlaHeaderProgress.setVisibility(View.GONE);
			new SaveCategoriesTask().execute(0);
		}
		else {
			// On a first run the header stays visible until onPostExecute, with result 1, builds
			// the list and hides it.
			new SaveCategoriesTask().execute(1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_menu_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Shows the About dialog and returns true to mark the item as handled; every other item
		// goes to the superclass.
		case R.id.action_about:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);

			alertDialogBuilder.setTitle("About Message Collection");
			alertDialogBuilder.setIcon(R.drawable.ic_about);
			SpannableString s = new SpannableString("Version 1.0\n\nApplication by independent developers. Ideas ,suggestions and comments are welcome.\n\nContact us: \ndeveloper.one@example.com\ndeveloper.two@example.com");
			// Turns web addresses and e-mail addresses in the text into link spans.
			Linkify.addLinks(s, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

			alertDialogBuilder.setMessage(s)
			.setPositiveButton("Back", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog,int id) {  

				}  
			});  

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
			((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Copies the database file "contactsManager" from the app's databases directory to
	 * "backupname1.db" at the root of external storage. Nothing is copied if that storage can't be
	 * written or the source file is missing.
	 */
	private void writeToSD() throws IOException {
		File sd = Environment.getExternalStorageDirectory();
		String DB_PATH ;
		if (Build.VERSION.SDK_INT >= 17) {
			// The databases path comes from the files directory by text replacement, for example
			// /data/data/pkg/files becomes /data/data/pkg/databases/. String.replace changes every
			// occurrence of "files" in the path.
			DB_PATH = getFilesDir().getAbsolutePath().replace("files", "databases") + File.separator;
		}
		else {
			DB_PATH = getFilesDir().getAbsolutePath().replace("files", "databases")+ File.separator;

		}


		if (sd.canWrite()) {
			String currentDBPath = "contactsManager";
			String backupDBPath = "backupname1.db";
			File currentDB = new File(DB_PATH, currentDBPath);
			File backupDB = new File(sd, backupDBPath);

			if (currentDB.exists()) {
				FileChannel src = new FileInputStream(currentDB).getChannel();
				FileChannel dst = new FileOutputStream(backupDB).getChannel();
				// transferFrom writes src.size() bytes starting at position 0 of the backup.
				// Opening the FileOutputStream has already cut any old backup to zero length.
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
			}
		}
	}

	@Override
	protected void onResume() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
    	calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
		// Sets the calendar to 19:55:00 on the current day.
		calendar.set(Calendar.HOUR_OF_DAY,19);
		calendar.set(Calendar.MINUTE, 55);
		calendar.set(Calendar.SECOND, 0);
		Intent myIntent = new Intent(this, UpdateService.class);
		// A PendingIntent built with the same request code 11111 and an equal intent refers to the
		// same pending action on every resume, which lets the cancel below find the earlier alarm.
		pendingIntent = PendingIntent.getService(this, 11111,myIntent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Cancelling first clears any alarm set by an earlier resume for this PendingIntent before
		// the new one is set.
		alarmManager.cancel(pendingIntent);
		// The first run is 120000 ms (2 minutes) from now, then every 5000 * 60 = 300000 ms (5
		// minutes). RTC_WAKEUP wakes the device, and the inexact timing lets the system batch the
		// alarms.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + 120000, 5000 * 60, pendingIntent);
		// The database is opened again on each resume, including the first one right after
		// onCreate.
		datasource.openDataBase();

		super.onResume();
 

		// The ad view is resumed after the activity itself.
		mAdView.resume();
	}
	@Override
	public void onPause() {
		super.onPause();

		// Pauses ad activity while the activity is not in the foreground.
		mAdView.pause();
	}

	@Override
	public void onDestroy() {
	 
			// Clears the new-message flags in the database before the activity and its ad view are
			// torn down.
			datasource.removeNewMessageFlag();
	 
		super.onDestroy();

		mAdView.destroy();
	}

	/**
	 * Downloads messages newer than the last stored message date from the Parse class
	 * "Messagestest", reports their category ids to the datasource and stores each message. It has
	 * no onPostExecute and returns null, so the screen does not change when it ends.
	 */
	private class SaveMessagesTask extends AsyncTask <Integer, Integer, Integer>{
		@Override
		protected Integer doInBackground(Integer... params) { 
			List<ParseObject> msgObjectList = null;
			List<ParseObject> tempParseList = null;
			// skip starts at one page, because the first find() has already returned the first
			// 1000 rows.
			int skip = 1000;
			int limit = 1000;
			String newMessage ="";
			// When the stored date is 0, newMessage stays empty, so the messages of that run are
			// not tagged; on any later run every fetched message is tagged "new".
			long lastUpdatedDate = datasource.getLastUpdatedDate(MESSAGES);
			if (lastUpdatedDate != 0) {
				newMessage = "new";
			}

			if (cd.isConnectingToInternet()) {
				ParseQuery<ParseObject> msgQuery = new ParseQuery<ParseObject>("Messagestest");
				msgQuery.addDescendingOrder("createdAt");
				// With a stored date of 0 this is the epoch, so every message qualifies.
				msgQuery.whereGreaterThan("createdAt", new Date(lastUpdatedDate));
				msgQuery.setLimit(limit);
				 
				try {
					
					msgObjectList = msgQuery.find();
					// Pages are read while the first page was non-empty and the last page was
					// full; the null check lets the first pass in. For example, 2500 matches are
					// read as 1000, then 1000 at skip 1000, then 500 at skip 2000, and the loop
					// stops. A first page of 300 still costs one more query, which comes back
					// empty.
					while (!msgObjectList.isEmpty() && (tempParseList==null||tempParseList.size()== limit)) {
						msgQuery.setSkip(skip);//1000, 2000, 3000 and so ...
						tempParseList = msgQuery.find();
						msgObjectList.addAll(tempParseList);
						skip += limit;
					}
					
				} catch (ParseException e) {
					// After a failure msgObjectList holds the pages gathered so far, or stays null
					// if the first find() failed.
					e.printStackTrace();
				}
				msgList = new ArrayList<Messages>();
				List<String> updatedCategoryList = new ArrayList<String>();
				StringBuffer updatedCategoryBuff = new StringBuffer();
				if (msgObjectList != null) {
					for (int i = 0; i < msgObjectList.size(); i++) {
						// A message with no content, or whose content has no "text", is skipped
						// whole. Its category is not added either, because that add comes after
						// every read.
						try {
							JSONObject contentObject = msgObjectList.get(i).getJSONObject("content");
							if (contentObject == null) {
								continue;
							}
							String content = contentObject.getString("text");
							String objectId = msgObjectList.get(i).getObjectId();
							String categoryId = msgObjectList.get(i).getString("categoryId");
							Date createdAt = msgObjectList.get(i).getCreatedAt();
							Date updatedAt = msgObjectList.get(i).getUpdatedAt();
							// One id is added per message, so a category with several new messages
							// appears several times.
							updatedCategoryList.add(categoryId);
							Messages message = new Messages(objectId, content,categoryId, createdAt, updatedAt,newMessage);
							msgList.add(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} 
				if (!updatedCategoryList.isEmpty()) {
					StringBuilder csv = new StringBuilder();
					for (String updatedCategoryId : updatedCategoryList) {
						if (csv.length() > 0) {
							csv.append(',');
						}
						// Each id is wrapped in single quotes, with any quote inside doubled, and
						// ids are joined with commas. For example, a and b'c become 'a','b''c'; a
						// null id becomes 'null'.
						csv.append('\'').append(String.valueOf(updatedCategoryId).replace("'", "''")).append('\'');
					}
					datasource.updateNewCategory(csv.toString());
				}
				
				// Messages are stored one at a time, and only when the fetch returned something.
				if (!(msgObjectList == null || msgObjectList.isEmpty())) {
					for (Messages mesg : msgList) {
						datasource.addMessage(mesg);
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Fetches categories newer than the last stored category date from the Parse class
	 * "Catageorytest" and merges them into categoryList. The list is then sorted by name,
	 * Miscellaneous is moved to index 1, and on a first run Favourite is added at 0. The whole
	 * list is written to the database. A parameter of 1 also makes onPostExecute build the
	 * screen's list.
	 */
	private class SaveCategoriesTask extends
	AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			List<ParseObject> categoryObjectList = null; 
			Category missclCategry = null;

			if (cd.isConnectingToInternet()) {
				ParseQuery<ParseObject> categoryquery = new ParseQuery<ParseObject>("Catageorytest");
				categoryquery.addDescendingOrder("createdAt");
				// A stored date of 0 becomes the epoch, so on a first run every category is
				// fetched.
				categoryquery.whereGreaterThan("createdAt",new Date(datasource.getLastUpdatedDate(CATEGORY)));
				try {
					categoryObjectList = categoryquery.find();
				} catch (ParseException e) {
					e.printStackTrace();
				}  
				if (categoryObjectList != null) {
					for (int i = 0; i < categoryObjectList.size(); i++) {
							String catCategryName = categoryObjectList.get(i).getString("category");
							String catObjectId = categoryObjectList.get(i).getObjectId();
							Long catCreatedAt = categoryObjectList.get(i).getCreatedAt().getTime();
							Long catUpdatedAt = categoryObjectList.get(i).getUpdatedAt().getTime();
							// The new-message flag starts as null for fetched categories.
							Category categry = new Category(catCategryName,catObjectId,catCreatedAt,catUpdatedAt,null);//null is newmsg flag
							// If several fetched categories carry this name, the last one is the
							// one kept for placing below.
							if("Miscellaneous".equals(catCategryName)) {
								missclCategry = categry;
							}
							// In the refresh case categoryList already holds the stored
							// categories, so old and new ones are sorted together.
							categoryList.add(categry);
					}
				}
			}

			// When nothing new came down, nothing is sorted or written. On a first run that means
			// categoryList stays empty, and onPostExecute builds an empty list.
			if (!(categoryObjectList == null || categoryObjectList.isEmpty())) {
				Collections.sort(categoryList,new Comparator<Category>() {
					public int compare(Category lhs, Category rhs) {
						// The order is case-sensitive String.compareTo, so "IPL" sorts before
						// "Kiss"; a null name would throw a NullPointerException here.
						return lhs.getMsgcategory().compareTo(rhs.getMsgcategory());
					}});

				categoryList.remove(missclCategry);
				// Favourite is only added on a first run; in the refresh case it is already in the
				// list read from the database.
				if(params[0] == 1) {
					// The added Favourite entry has id "1" and zero for both of its times.
					Category categry = new Category("Favourite","1",0L,0L,null);
					categoryList.add(0, categry);
				}
				// Miscellaneous, when it came down, goes to index 1, after the alphabetical sort. On a
				// first run that is right after Favourite; otherwise it is the second entry.
				if (missclCategry != null) {
					categoryList.add(1, missclCategry);//Add miscellaneous after sorting
				}
				// Every entry, stored and fetched alike, is passed to addCategory in the final
				// order.
				for (Category cgr : categoryList) {
					datasource.addCategory(cgr);
				}
			}
			// The parameter is passed through so onPostExecute knows which mode it was started in.
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			// In refresh mode (0) the list already on screen is left alone, and fetched categories
			// appear the next time onCreate reads the database.
			if(result == 1) {
				// Uses the same name-to-icon matching as onCreate, so both places must list the
				// same names.
				for (Category cat : categoryList) {
					if ("Adult".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),adult, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Aloknath".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),alok, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Attitude".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),attitude, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Birthday".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),birthday, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Breakup".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),breakup, cat.getMsgcategory(),cat.getNewMsg()));
					}else if ("Daaru".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),daaru, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Engineering".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),engg, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Favourite".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),favourite, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Flirt".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),flirt, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Friendship".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),friend, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Good Morning".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),gMorning, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Good Night".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),gNight, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("IPL".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),ipl, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Kiss".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),kiss, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Love".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),love, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Miscellaneous".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),misc, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Miss You".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),missyou, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Movies Quotes".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),mQuotes, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Namo/Kejri".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),politics, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Pappu".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),pappu, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Popular".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),popular, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Quotes".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),quote,cat.getMsgcategory(), cat.getNewMsg()));
					} else if ("Romance".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),romance, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Sayings".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),sayings, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Sidhu Shayari".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),sidhu, cat.getMsgcategory(),cat.getNewMsg()));
					} else if ("Urdu Shayari".equals(cat.getMsgcategory())) {
						categoryGrid.add(new CategoryView(cat.getCategoryid(),shayari, cat.getMsgcategory(),cat.getNewMsg()));
					} 

				}

				listview = (ListView) findViewById(R.id.listview);
				adapter = new ListviewcategoryAdapter(HomeActivity.this);
				adapter.setListItems(categoryGrid);
				listview.setAdapter(adapter);

				// Runs on the UI thread, so hiding the header here is safe after the adapter is
				// set.
				linlaHeaderProgress.setVisibility(View.GONE);
			} 
		}
	}
}
