package com.jalvatix.android.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.jalvatix.android.activities.HomeActivity;
import com.jalvatix.android.model.Messages;
import com.jalvatix.android.sqlite.JalvaTixDataSource;
import com.jalvatix.android.utils.ConnectionDetector;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pulls messages from Parse that are newer than the latest stored updatedAt. It stores them
 * flagged "new", marks their categories and posts one notification. The service stops itself after
 * every run, online or not.
 */
public class UpdateService extends Service {
	private static final String MESSAGES = "messages";

	private ConnectionDetector cd;
	private JalvaTixDataSource datasource;
	private PowerManager.WakeLock mWakeLock;
	private List<Messages> msgList = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		cd = new ConnectionDetector(UpdateService.this);
		datasource = new JalvaTixDataSource(UpdateService.this);
		// This runs on every start command, before handleIntent, because PollTask reads and writes
		// through this datasource.
		datasource.openDataBase();
		handleIntent(intent);
		// If the process is killed, the system does not restart the service until something starts
		// it again.
		return START_NOT_STICKY;
	}

	public void onStart(final Context context, final Intent intent,
			final int startId) {
		cd = new ConnectionDetector(UpdateService.this);
		handleIntent(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWakeLock.release();
	}

	/**
	 * Acquires a wake lock and starts polling for new messages when online
	 */
	private void handleIntent(final Intent intent) {
		// obtain the wake lock
		final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A start that comes while a poll still runs releases the lock it is about to replace.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock");
		mWakeLock.acquire();
		// When offline, the service stops without polling. The wake lock is released in
		// onDestroy.
		if (!cd.isConnectingToInternet()) {
			stopSelf();
		} 
		else {
			// Check for Data Updates
			new PollTask(UpdateService.this).execute();

		}
	}

	/**
	 * Background Async Task to get the data from server
	 * */
	private class PollTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * A fixed id means each new notification replaces the previous one instead of stacking.
		 */
		private static final int MY_NOTIFICATION_ID = 1478;
		private Context mContext;

		public PollTask(Context context) {

			mContext = context;
		}

		/**
		 * getting All Messages from server
		 * */
		@Override
		protected Boolean doInBackground(Void... args) {
			System.out.println("doInBackground");
			List<ParseObject> msgObjectList = null;
			// Connectivity is checked again because it can drop between the start command and this
			// background run.
			if(cd.isConnectingToInternet()){
				// Query messages newer than the last stored update using the Parse API

				ParseQuery<ParseObject> msgQuery = new ParseQuery<ParseObject>(
						"Messagestest");
				msgQuery.addAscendingOrder("createdAt");
				// Date takes epoch milliseconds, the same unit addMessage uses to store updatedAt.
				msgQuery.whereGreaterThan("createdAt", new Date(
						datasource.getLastUpdatedDate(MESSAGES)));
				// One poll returns at most 999 results, oldest first, so the rest come in the next poll.
				msgQuery.setLimit(999);			
				try {
					msgObjectList = msgQuery.find();
				} catch (ParseException e1) {
					// After a failed query msgObjectList stays null, so the task returns false and
					// no notification is posted.
					e1.printStackTrace();
				}	
				msgList = new ArrayList<Messages>();
				
				//List to keep updated Category id
				List<String> updatedCategoryList = new ArrayList<String>();
				
				if(msgObjectList != null){
					for (int i = 0; i < msgObjectList.size(); i++) {
						// A message with no content is skipped, and one whose content has no text
						// field throws JSONException. Only that message is skipped, and the rest
						// are still stored.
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
							
							//add Category id to List
							updatedCategoryList.add(categoryId);
							
							Messages message = new Messages(objectId, content,
									categoryId, createdAt, updatedAt, "new");
							msgList.add(message);
						} catch (JSONException e) {				
							e.printStackTrace();
						}
					} 
				}
				//Update category table where category id received in New Message
				if(!updatedCategoryList.isEmpty())
				{
					// Categories are flagged before the messages are inserted.
					datasource.updateNewCategory(updatedCategoryList);
				}

				// Adding all the Parse objects in SQLite.
				if (msgObjectList != null) {
					// An empty result stores nothing and returns false, so no notification is
					// posted.
					if (!msgObjectList.isEmpty()) {
						for (Messages mesg : msgList) {
							datasource.addMessage(mesg);
							System.out.println("##### DATE ###### "
									+ mesg.getContent() + " ####### "
									+ mesg.getCreatedAt().getTime());
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
			else
			{
				return false;
			}

			return true;
		}

		/**
		 * Shows a notification when new messages were stored, then stops the service
		 * **/
		@Override
		protected void onPostExecute(final Boolean flag) {

			// Notify the user if there is any new data
			if (flag) {

				System.out.println("Sending Notification .... ");

				// The icon is looked up by name at runtime. getIdentifier returns 0 if no drawable
				// has that name.
				final int drawableID = mContext.getResources().getIdentifier(
						"n_icon", "drawable", UpdateService.this.getPackageName());
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						mContext)
						.setSmallIcon(drawableID)
						.setContentTitle("Message Collection")
						.setContentText("You have new messages available !!!");

				mBuilder.setSound(Uri.parse("android.resource://"
						+ UpdateService.this.getPackageName() + "/raw/notific"));
				// Blue light (ARGB 0xff0000ff), 500 ms on and 500 ms off.
				mBuilder.setLights(0xff0000ff, 500, 500);
				mBuilder.setAutoCancel(true);

				Intent resultIntent = new Intent(mContext, HomeActivity.class);
				TaskStackBuilder stackBuilder = TaskStackBuilder
						.create(mContext);
				stackBuilder.addParentStack(HomeActivity.class);
				stackBuilder.addNextIntent(resultIntent);
				// Opening the notification rebuilds HomeActivity's parent stack.
				// FLAG_UPDATE_CURRENT reuses the existing PendingIntent and replaces its extras.
				PendingIntent resultPendingIntent = stackBuilder
						.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

				mBuilder.setContentIntent(resultPendingIntent);
				NotificationManager mNotificationManager = (NotificationManager) UpdateService.this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The id allows you to update the notification later on.
				mNotificationManager.notify(MY_NOTIFICATION_ID,
						mBuilder.build());

			}

			// Reached whether or not anything was fetched. onDestroy then releases the wake lock.
			stopSelf();
		}
	}
}
