/*
 * Stand-in for the brand's provisioning server, which can't be had here. It listens on a loopback port
 * that the run chooses, answers a settings request (form fields method and brandpin) from the table of
 * brand pins in stubs/brandpins.txt as a JSON object ({link} there stands for its own link), and keeps the device checks and push registrations
 * it is sent.
 */
package com.Calnera.dialer.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads each data line as a brand pin, an integer status and key=value settings, skipping lines
 * starting with # or holding under two words. Each request's form body is decoded and, under a
 * lock on this object, routed by method: register and unregister keyed by regId, checkDevice
 * appended, anything else looked up by brandpin.
 */
public class BrandServer implements HttpHandler {

	public final Map<String, Map<String, String>> registrations = new HashMap<String, Map<String, String>>();
	public final List<Map<String, String>> deviceChecks = new ArrayList<Map<String, String>>();

	private final Map<String, JSONObject> brands = new HashMap<String, JSONObject>();
	private final HttpServer server;

	public BrandServer(String dataFile) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] words = line.trim().split("\\s+");
			if (words.length < 2 || line.startsWith("#")) {
				continue;
			}
			JSONObject settings = new JSONObject().put("status", Integer.parseInt(words[1]));
			for (int i = 2; i < words.length; i++) {
				String[] pair = words[i].split("=", 2);
				settings.put(pair[0], pair[1].replace("{link}", link()));
			}
			brands.put(words[0], settings);
		}
		server.start();
	}

	public String link() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		for (String pair : body.toString("UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		String method = String.valueOf(fields.get("method"));
		String reply;
		synchronized (this) {
			if (method.equals("register")) {
				registrations.put(fields.get("regId"), fields);
				reply = "{\"status\":1}";
			} else if (method.equals("unregister")) {
				reply = "{\"status\":" + (registrations.remove(fields.get("regId")) == null ? 0 : 1) + "}";
			} else if (method.equals("checkDevice")) {
				deviceChecks.add(fields);
				reply = "{\"status\":1}";
			} else {
				JSONObject settings = brands.get(fields.get("brandpin"));
				reply = settings == null ? "{\"status\":0}" : settings.toString();
			}
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
