/*
 * Handles push-service callbacks: registering the device token with the app's server,
 * unregistering, and handling incoming messages according to their text prefix. On registration it
 * reads the SIP account stored under database id 1 and several preferences, then passes them to
 * ServerUtilities.register. An "opxmllink:" message carries comma-separated server settings, which
 * are saved into one SharedPreferences file per field, either the wifi set or the gprs set.
 * Version messages update the app-update state. Other messages not excluded by the routing chain
 * are stored in PushMessagesDB, announced with a MSG_RECEIVED broadcast that MainActivity listens
 * for, and shown as a system notification.
 */
package com.Calnera.dialer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.Calnera.dialer.api.SipProfile;
import com.Calnera.dialer.db.DBProvider;
import com.Calnera.dialer.db.PushMessagesDB;
import com.Calnera.dialer.ui.Splash;
import com.Calnera.dialer.ui.dialpad.DialerFragment;
import com.Calnera.dialer.utils.PreferencesProviderWrapper;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Handles to the wifi-set preference files; each one is reassigned from the Context every time
	 * a wifi settings message arrives.
	 */
	private static SharedPreferences sp, sp_webmethod, sp_brandkey,
			sp_countrykey, sp_carrierkey, sp_versionkey, sp_imeikey;
	//=============GPRS==========
	private static SharedPreferences sp_gprs, sp_webmethod_gprs,
			sp_brandkey_gprs, sp_countrykey_gprs, sp_carrierkey_gprs, sp_imeikey_gprs,
			sp_versionkey_gprs,sp_request_param_1,sp_request_param_1_gprs,sp_request_param_2,sp_request_param_2_gprs;

	@SuppressWarnings("deprecation")
	public GCMIntentService() {
		// The base class uses this sender ID when registering with the push service.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		
		// display_name is sent as the brand pin and the SIP user name as sipname, so the account
		// with row id 1 must exist before registration completes.
		SipProfile account = SipProfile.getProfileFromDbId(context, 1,
				DBProvider.ACCOUNT_FULL_PROJECTION);

		PreferencesProviderWrapper prefProvider = new PreferencesProviderWrapper(
				context);

		String brandpin = account.display_name;

		String sipname = account.getSipUserName();

		// These fall back to "gprs", "1" and "0" when the preferences have never been set.
		String netWork = prefProvider.getPreferenceStringValue("network_type", "gprs");
		String app_Status = prefProvider.getPreferenceStringValue("app_status", "1");
		
		//====IMEI NUMBER.========
		String imei = prefProvider.getPreferenceStringValue("IMEI", "0");
		
		String opxml = "";
		
		if (netWork.equals("wifi")) {
			opxml = Splash.userSettings_httpLink;
		} else {			
			opxml = Splash.userSettings_httpLink;
		}
		
		// Arguments are passed by position, so their order must match the parameter order of
		// ServerUtilities.register.
		ServerUtilities.register(context, brandpin, sipname,
				registrationId,app_Status,netWork,opxml,imei);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		ServerUtilities.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		// The server places the payload in the "message" extra; the prefix of this text decides
		// which branch below runs.
		String message = intent.getExtras().getString("message");
		if(message.startsWith("opxmllink:")){
			try{
				// After the prefix is removed, field 0 selects the set ("wifi" or "gprs"), 1 is
				// the link, 2 the method name and 3 the key. For example
				// "opxmllink:wifi,L,M,K,I,C,R,V" gives eight fields. If fewer than eight arrive,
				// the indexing below throws into the outer catch, and whatever was committed
				// before that point stays saved.
				String webser_details[] = message.replace("opxmllink:", "").split(",");
				System.out.println("WebServer details :: " + webser_details);
				
				if(webser_details[0].equals("wifi")){
					
					 
						//WIFI===========
						sp = context.getSharedPreferences("opxmllink", Context.MODE_PRIVATE);
						sp_webmethod = context.getSharedPreferences("method_name", Context.MODE_PRIVATE);
						sp_brandkey = context.getSharedPreferences("key", Context.MODE_PRIVATE);
						sp_countrykey = context.getSharedPreferences("counrtkey", Context.MODE_PRIVATE);
						sp_carrierkey = context.getSharedPreferences("ispkey", Context.MODE_PRIVATE);
						sp_imeikey = context.getSharedPreferences("imeikey", Context.MODE_PRIVATE);
						sp_versionkey = context.getSharedPreferences("versionkey", Context.MODE_PRIVATE);
						sp_request_param_1 = context.getSharedPreferences("requestParam1", Context.MODE_PRIVATE);
						sp_request_param_2 = context.getSharedPreferences("requestParam2", Context.MODE_PRIVATE);
						
						// Every editor is committed synchronously before the next field is
						// written, so a later out-of-range field cannot undo earlier values.
						SharedPreferences.Editor save_link = sp.edit();
						if(!webser_details[1].startsWith("http://")){
							save_link.putString("opxmllink", webser_details[1]);
						}else{
							save_link.putString("opxmllink", webser_details[1]);
						}
						
						save_link.commit();    

						SharedPreferences.Editor save_method = sp_webmethod.edit();
						save_method.putString("method_name", webser_details[2]);
						save_method.commit();


						// webkey is always overwritten, but aeskey changes only when the key is
						// non-blank after trimming; a blank key keeps the previous aeskey.
						SharedPreferences.Editor save_key = sp_brandkey.edit();
						save_key.putString("webkey", webser_details[3]);
						if(webser_details[3].trim().length() > 0 ){
							save_key.putString("aeskey", webser_details[3]);
						}
						save_key.commit();

						// In the wifi layout, fields 4 to 7 are IMEI, country, carrier and
						// version, in that order.
						SharedPreferences.Editor save_imei_key = sp_imeikey.edit();
						save_imei_key.putString("save_imei_key", webser_details[4]);
						save_imei_key.commit();
						
						SharedPreferences.Editor save_country_key = sp_countrykey.edit();
						save_country_key.putString("save_country_key", webser_details[5]);
						save_country_key.commit();
						
						
						
						SharedPreferences.Editor save_carrier_key = sp_carrierkey.edit();
						save_carrier_key.putString("save_carrier_key", webser_details[6]);
						save_carrier_key.commit();
						
						SharedPreferences.Editor save_version_key = sp_versionkey.edit();
						save_version_key.putString("save_version_key", webser_details[7]);
						save_version_key.commit();
						// Fields 8 and 9 are optional. With nine fields, param 1 is saved, the
						// out-of-range read for param 2 is swallowed, and param 2 keeps its old
						// value.
						try{
							SharedPreferences.Editor save_request_param_1 = sp_request_param_1.edit();
							save_request_param_1.putString("save_request_param_1", webser_details[8]);
							save_request_param_1.commit();
							
						    SharedPreferences.Editor save_request_param_2 = sp_request_param_2.edit();
						    save_request_param_2.putString("save_request_param_2", webser_details[9]);
						    save_request_param_2.commit();
							
						}catch(Exception e){}
						

				}else if(webser_details[0].equals("gprs")){
					
					//GPRS===========
					sp_gprs = context.getSharedPreferences("opxmllink_gprs", Context.MODE_PRIVATE);
					sp_webmethod_gprs = context.getSharedPreferences("method_name_gprs", Context.MODE_PRIVATE);
					sp_brandkey_gprs = context.getSharedPreferences("key_gprs", Context.MODE_PRIVATE);
					sp_countrykey_gprs = context.getSharedPreferences("counrtkey_gprs", Context.MODE_PRIVATE);
					sp_carrierkey_gprs = context.getSharedPreferences("ispkey_gprs", Context.MODE_PRIVATE);
					sp_imeikey_gprs = context.getSharedPreferences("imeikey_gprs", Context.MODE_PRIVATE);
					sp_versionkey_gprs = context.getSharedPreferences("versionkey_gprs", Context.MODE_PRIVATE);
					sp_request_param_1_gprs = context.getSharedPreferences("requestParam1_gprs", Context.MODE_PRIVATE);
					sp_request_param_2_gprs = context.getSharedPreferences("requestParam2_gprs", Context.MODE_PRIVATE);
					
					SharedPreferences.Editor save_link = sp_gprs.edit();
					if(!webser_details[1].startsWith("http://")){
						save_link.putString("opxmllink_gprs", webser_details[1]);
					}else{
						save_link.putString("opxmllink_gprs", webser_details[1]);
					}
					
					save_link.commit();    

					SharedPreferences.Editor save_method = sp_webmethod_gprs.edit();
					save_method.putString("method_name_gprs", webser_details[2]);
					save_method.commit();


					// The gprs set writes aeskey into the key_gprs file, so each set keeps its own
					// aeskey entry.
					SharedPreferences.Editor save_key = sp_brandkey_gprs.edit();
					save_key.putString("webkey_gprs", webser_details[3]);
					if(webser_details[3].trim().length() > 0 ){
						save_key.putString("aeskey", webser_details[3]);
					}
					save_key.commit();


					// The gprs layout orders fields 4 to 6 differently from wifi: country,
					// carrier, then IMEI.
					SharedPreferences.Editor save_country_key = sp_countrykey_gprs.edit();
					save_country_key.putString("save_country_key_gprs", webser_details[4]);
					save_country_key.commit();
					
					
					
					SharedPreferences.Editor save_carrier_key = sp_carrierkey_gprs.edit();
					save_carrier_key.putString("save_carrier_key_gprs", webser_details[5]);
					save_carrier_key.commit();
					
					SharedPreferences.Editor save_imei_key = sp_imeikey_gprs.edit();
					save_imei_key.putString("save_imei_key_gprs", webser_details[6]);
					save_imei_key.commit();
					
					SharedPreferences.Editor save_version_key = sp_versionkey_gprs.edit();
					save_version_key.putString("save_version_key_gprs", webser_details[7]);
					save_version_key.commit();
					try{
						SharedPreferences.Editor save_request_param_1_gprs = sp_request_param_1_gprs.edit();
						save_request_param_1_gprs.putString("save_request_param_1_gprs", webser_details[8]);
						save_request_param_1_gprs.commit();
						
					    SharedPreferences.Editor save_request_param_2_gprs = sp_request_param_2_gprs.edit();
					    save_request_param_2_gprs.putString("save_request_param_2_gprs", webser_details[9]);
					    save_request_param_2_gprs.commit();
						
					}catch(Exception e){}
			   }
				
				
				
				try{
					PreferencesProviderWrapper prefProvider = new PreferencesProviderWrapper(
							context);
					// Resets oldTime to a fixed value each time a settings message is processed,
					// whichever set it carried.
					prefProvider.setPreferenceStringValue("oldTime", "1415601507028");
					// With totalCalls at 0 the update notice is shown now and showUpdateNotify is
					// cleared; otherwise no notice is shown and the flag is set to true.
					String str_totalCalls = prefProvider.getPreferenceStringValue("totalCalls", "0");		
					int in_totalCalls = Integer.parseInt(str_totalCalls);
					
					if(in_totalCalls == 0){
						generateNotification(context, "Application Updated", Splash.class,"false");	
						prefProvider.setPreferenceBooleanValue("showUpdateNotify", false);
					}else{
						prefProvider.setPreferenceBooleanValue("showUpdateNotify", true);
					}
				}catch(Exception e){
					// A non-numeric totalCalls ends up here, and it is handled like the zero case:
					// notify and clear the flag.
					generateNotification(context, "Application Updated", Splash.class,"false");
					
					PreferencesProviderWrapper prefProvider = new PreferencesProviderWrapper(
							context);
					prefProvider.setPreferenceBooleanValue("showUpdateNotify", false);
				}
			}catch(Exception e){
				System.out.println("Error http:// in push MESSAGE :: " + e.getLocalizedMessage());
			}
		}else if(message.contains("Successfully registered") ||
				message.startsWith("q1w2e3") || message.startsWith("appVersionCode-")){
			
		}else{
				
		// The row is inserted and the database closed before the broadcast, so a MainActivity
		// reloading on MSG_RECEIVED reads the new message.
		try{
			PushMessagesDB push_db = new PushMessagesDB(context);
			 ContentValues values = new ContentValues();  
			 push_db.open();
			 /** 
			 * Input values for the row to add.
			 */
			 values.put("message", message);
			 // Time is stored as epoch milliseconds; MainActivity parses it back with
			 // Long.parseLong.
			 values.put("time", System.currentTimeMillis());
			/**
			 * Call the database operation 'addRow' to
			 * Add the row to the database.
			 */
			push_db.addRow("table_push", values);
			push_db.close();
			
			 Intent msgIntent = new Intent("com.Calnera.dialer.MSG_RECEIVED");
			 sendBroadcast(msgIntent);
		}catch(Exception e){
			Log.v("Notify", "Error in Reading Message :: " + e.getLocalizedMessage());
		}
		
		try{
			// When DialerFragment.service is non-null, the notification opens MainActivity with
			// operation "false"; otherwise it opens Splash with "true". If the check throws,
			// Splash is opened with "false".
			if(DialerFragment.service != null)
				generateNotification(context, message,MainActivity.class,"false");
			else{
				generateNotification(context, message,Splash.class,"true");
			}
		}catch(Exception e){
			System.out.println("Exception in Reading the Service status");
			generateNotification(context, message,Splash.class,"false");
		}

	   }
		// Runs after the routing chain above, which only skipped storing these messages. For
		// "q1w2e3:x,42" field 1 is 42, and an installed versionCode of 40 broadcasts APP_UPDATE
		// carrying "42".
		if(message.startsWith("q1w2e3")){
			try{
				String outBoundDetails[] = message.replace("q1w2e3:", "").split(",");
				System.out.println("Version code :: " + outBoundDetails[1]);
				int latest_version = Integer.parseInt(outBoundDetails[1]);
				try{
					int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					if( versionCode < latest_version){
					Intent versionIntent = new Intent("com.Calnera.dialer.APP_UPDATE");
					versionIntent.putExtra("versioncode", outBoundDetails[1]);
					sendBroadcast(versionIntent);
					}
				}catch(Exception e){
					
				}
				
				
			}catch(Exception e){
					System.out.println("Error in Parsing the Version code.");
			}
		}else if(message.startsWith("appVersionCode")){
			try{
				PreferencesProviderWrapper prefProvider = new PreferencesProviderWrapper(
						context);
				// "appVersionCode- 57" becomes "57" after the prefix and all spaces are removed.
				// That value is stored if the installed versionCode is lower, and "0" is stored
				// otherwise or if the package lookup fails. A parse failure leaves the preference
				// unchanged.
				message = message.replace("appVersionCode-", "").replace(" ", "").trim();
				int latest = Integer.parseInt(message);	
				try{
					int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					if( versionCode < latest){
						prefProvider.setPreferenceStringValue("appVersionCode", message);
					}else{
						 prefProvider.setPreferenceStringValue("appVersionCode", "0");
					}
				}catch(Exception e){
					prefProvider.setPreferenceStringValue("appVersionCode", "0");
				}
			}catch(Exception e){}
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Returns the base class's decision on whether to retry.
		return super.onRecoverableError(context, errorId);
	}

	private static final String TAG = "GCMIntentService";

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message,Class myclass,String toastmsg) {
		int icon = R.drawable.ic_launcher_phone;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the legacy Notification constructor and setLatestEventInfo, which take the icon,
		// ticker text and timestamp directly.
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);

		// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity forward
		// instead of stacking a new one.
		Intent notificationIntent = new Intent(context, myclass);
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("operation", toastmsg);
		// With request code 0 and FLAG_CANCEL_CURRENT, any earlier pending intent is replaced, so
		// a tap delivers the latest "operation" extra.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(context, title, message, intent);
		// Auto-cancel removes the notification from the shade once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Play default notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;

		// Vibrate if vibrate is enabled
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The fixed id 0 means each new notification replaces the one currently shown, rather than
		// adding another.
		notificationManager.notify(0, notification);
	   }
}
