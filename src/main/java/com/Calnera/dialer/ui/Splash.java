/*
 * Launch screen that routes to account setup or the home screen. It also holds static server
 * settings and time fields shared across the app.
 */
package com.Calnera.dialer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Calnera.dialer.api.SipProfile;
import com.Calnera.dialer.db.DBProvider;

public class Splash extends Activity {

	public static String userSettings_httpLink = "", METHOD_NAME = "", SOAP_ACTION = "", brand_key = "",
			encryptionKey = "", country_key = "", isp_key = "", imei_key = "", versionNum_key = "",
			request_param_1 = "", request_param_2 = "";
	public static String userSettings_httpLink_gprs = "", METHOD_NAME_gprs = "", SOAP_ACTION_gprs = "",
			brand_key_gprs = "", country_key_gprs = "", isp_key_gprs = "", imei_key_gprs = "",
			versionNum_key_gprs = "", request_param_1_gprs = "", request_param_2_gprs = "";
	public static int status, status_opxml;
	public static boolean device_reg_id_hit;
	public static long hours, minutes, seconds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SipProfile account = SipProfile.getProfileFromDbId(this, 1, DBProvider.ACCOUNT_FULL_PROJECTION);
		// Account 1 decides the route: with no row, getProfileFromDbId returns id -1 and
		// UserInfoActivity opens. finish keeps the splash off the back stack.
		startActivity(new Intent(this, account.id == -1 ? UserInfoActivity.class : SipHome.class));
		finish();
	}

	/**
	 * Splits seconds into static fields: 3725 gives hours 1, minutes 2 and seconds 5.
	 */
	public static void splitComponentTimes(long diffInSec) {
		hours = diffInSec / 3600;
		minutes = diffInSec % 3600 / 60;
		seconds = diffInSec % 60;
	}
}
