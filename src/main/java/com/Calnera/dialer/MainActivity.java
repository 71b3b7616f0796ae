/*
 * Lists stored push messages from PushMessagesDB, showing each message with the relative time it
 * arrived. onCreate loads the rows and registers a receiver for the MSG_RECEIVED action, which
 * GCMIntentService broadcasts after storing a message, so the list reloads while the activity is
 * alive. onDestroy cancels mRegisterTask if set and unregisters that receiver.
 */
package com.Calnera.dialer;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Calnera.dialer.db.PushMessagesDB;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends ListActivity {

	// Asyntask
	AsyncTask<Void, Void, Void> mRegisterTask;

	PushMessagesDB db_push;
   
	public static String name, email;
	
    /**
     * Reloads the whole list on each MSG_RECEIVED; failures are printed and leave the current list
     * in place.
     */
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.Calnera.dialer.MSG_RECEIVED")) {            	            	
                try {
                	loadNotifications();
	              } catch (Exception e ) {
	                System.out.println("Application is Msg Recv error");
	              }
            } 
        }
    };
    private static final String TAG_nameView = "nameView";
    private static final String TAG_dateView = "dateView";
    static final String TAG_typeView = "typeView";
    /**
     * This single list backs the adapter and is cleared and refilled on every load, so rows are
     * never duplicated.
     */
    ArrayList<HashMap<String, String>> notificationList = new ArrayList<HashMap<String, String>>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		TextView title = (TextView) findViewById(R.id.lblMessage);
		title.setText("Notifications");
		loadNotifications();
		
		IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.Calnera.dialer.MSG_RECEIVED");
        // Registration here is paired with unregisterReceiver in onDestroy; without that, the
        // receiver would leak when the activity is destroyed.
        registerReceiver(serviceReceiver, intentfilter);
	}

	@Override
    protected void onDestroy() {
       // Cancel AsyncTask
       if (mRegisterTask != null) {
           mRegisterTask.cancel(true);
       }
       // The try guards against the exception unregisterReceiver throws when the receiver is not
       // registered.
       try {
          // Unregister Broadcast Receiver
          if (serviceReceiver != null)
        	  unregisterReceiver(serviceReceiver);
       } catch (Exception e) {
          System.out.println("Activity destroyed Catch");
       }
       super.onDestroy();
	}

	private void loadNotifications(){
		db_push = new PushMessagesDB(getApplicationContext());
		
	 	notificationList.clear();
		db_push.open();
		ArrayList<ArrayList<Object>> notifications = db_push.getAllNotifications();
		for (int i = 0; i < notifications.size(); i++) {
	  	  ArrayList<Object> row = notifications.get(i);
	  	  HashMap<String, String> notification = new HashMap<String, String>();
	
	  	  // Column 1 holds the message text and column 2 the arrival time in milliseconds,
	  	  // matching what GCMIntentService inserts.
	  	  String message = row.get(1).toString();
	  	  String time = row.get(2).toString();
	
	  	  long date_l = Long.parseLong(time);
	  	  // Resolution is one minute, so a message stored 30 seconds ago and one stored 50 seconds
	  	  // ago show the same relative text; FORMAT_ABBREV_RELATIVE shortens the unit words.
	  	  CharSequence dateString = DateUtils.getRelativeTimeSpanString(date_l,System.currentTimeMillis(),DateUtils.MINUTE_IN_MILLIS,DateUtils.FORMAT_ABBREV_RELATIVE);
	
	  	  notification.put(TAG_nameView, message);
	  	  notification.put(TAG_dateView, dateString + "");
	  	  notification.put(TAG_typeView,Integer.toString(android.R.drawable.stat_notify_chat));
	  	  
	  	  
	  	  // adding notification to notification list
	  	  notificationList.add(notification);
		}

		// Reuses the call-history row layout, putting the message text in the date view and the
		// relative time in the duration view.
		ListAdapter adapter = new SimpleAdapter(
	             getApplicationContext(), notificationList,
	             R.layout.call_detail_history_item, new String[] {
	                 TAG_nameView, TAG_dateView }, new int[] {
	                 R.id.date, R.id.duration });
		        
		setListAdapter(adapter);
		// The adapter holds the copied maps rather than a cursor, so closing the database after
		// setting it does not empty the list.
		db_push.close();
	}

	
    
}
