/*
 * Loads server settings into the shared static strings below. setOpxmlUDP posts the method and
 * brandpin, reads the reply as JSON, and returns its status.
 */
package com.Calnera.dialer.Iconstants;

import com.Calnera.dialer.ServerUtilities;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class DataParsing {

	public static String header = "", footer = "", registrarIp = "", ip = "", bal_url = "", keep = "", size = "",
			vpn = "", newkey = "", en_pref = "", prefix = "", oldkey = "", key = "", compact_header = "",
			encryption_type = "", modern_key = "", modern_level = "", modern_algo = "", modern_matrix = "",
			modern_msize = "", modern_prefix = "", sprt = "", rtrp = "", rereg = "", send_logs = "", balance = "",
			fip = "", fip2 = "", fports = "", fports2 = "";

	public static int setOpxmlUDP(String link, String method, String brandpin) throws Exception {
		JSONObject reply = new JSONObject(ServerUtilities.post(link, "method", method, "brandpin", brandpin));
		// Every public String field is refreshed from the reply key of the same name, so a key
		// missing from the reply sets that field to an empty string.
		for (Field field : DataParsing.class.getFields()) {
			if (field.getType() == String.class) {
				field.set(null, reply.optString(field.getName(), ""));
			}
		}
		// getInt throws if status is absent, but by then the fields have already been updated.
		return reply.getInt("status");
	}
}
