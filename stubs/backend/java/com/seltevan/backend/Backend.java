/*
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on this machine that
 * answers each request path of the app (the rest_url_* strings) with JSON worked out from the
 * request and its state in memory. The catalogue, the dealers and one account come from data.json
 * beside this folder; the images that data names are served from images/. Passwords that the
 * backend would mail are printed on standard output.
 */
package com.seltevan.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles each request in handle: a path under images/ is answered straight from that folder, and
 * any other body is parsed as JSON (an empty body counts as an empty object) and passed to answer
 * while holding a lock on this object. A returned object becomes a 200 reply, null becomes 404,
 * and a JSONException becomes 400 with its message. answer serves its first eight paths to anyone.
 * Every other path, unknown ones included, needs a uuid that is a key of accounts; otherwise it
 * gets an object with errorCode 401, sent with HTTP status 200. Account keys are new random UUIDs
 * on each start, so a uuid from an earlier run is rejected. Stock, sales and feedback are held
 * only in memory and start empty.
 */
public class Backend {

	private final HttpServer server;
	private final File dir;
	private final JSONObject data;
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> dealers = new HashMap<String, JSONObject>();
	private final Map<String, String> stock = new HashMap<String, String>();
	private final List<JSONObject> sales = new ArrayList<JSONObject>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final SecureRandom random = new SecureRandom();
	private long nextSaleId = 1;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port, new File("stubs/backend"));
		System.out.println("Backend stand-in listening on http://localhost:" + port + "/");
	}

	public static Backend start(int port, File dir) throws IOException, JSONException {
		return new Backend(port, dir);
	}

	private Backend(int port, File dir) throws IOException, JSONException {
		this.dir = dir;
		data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
		JSONArray dealerArray = data.getJSONArray("dealers");
		for (int i = 0; i < dealerArray.length(); i++) {
			JSONObject dealer = dealerArray.getJSONObject(i);
			dealers.put(dealer.getString("dealerCode"), dealer);
		}
		JSONArray accountArray = data.getJSONArray("accounts");
		for (int i = 0; i < accountArray.length(); i++) {
			accounts.put(UUID.randomUUID().toString(), accountArray.getJSONObject(i));
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		try {
			if (path.startsWith("images/")) {
				File image = new File(new File(dir, "images"), path.substring("images/".length()));
				reply(exchange, image.isFile() ? 200 : 404, "image/png", image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0]);
				return;
			}
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
			JSONObject response;
			synchronized (this) {
				response = answer(path, request, "http://localhost:" + server.getAddress().getPort() + "/images/");
			}
			if (response == null) {
				reply(exchange, 404, "text/plain", new byte[0]);
			} else {
				reply(exchange, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			reply(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The paths are those of the rest_url_* strings in src/main/res/values/strings.xml. */
	private JSONObject answer(String path, JSONObject request, String images) throws JSONException {
		switch (path) {
		case "login":
			return login(request);
		case "registerStaff":
			return register(request);
		case "resetPassword":
			return resetPassword(request);
		case "getBanks":
			return new JSONObject().put("bankList", data.getJSONArray("banks"));
		case "getApps":
			return new JSONObject().put("lenovoAppList", data.getJSONArray("apps"));
		case "getDeviceInfo":
			return new JSONObject().put("deviceInfo", devices(images, false));
		case "getServiceCenters":
			return new JSONObject().put("serviceCenterList", data.getJSONArray("serviceCenters"));
		case "getDeviceInfoDetails":
			return deviceDetails(request.optLong("deviceInfoId"), images);
		}
		JSONObject account = accounts.get(request.optString("uuid"));
		if (account == null) {
			return error(401, "Unknown user. Please log in again.");
		}
		JSONObject dealer = dealers.get(account.getString("dealerCode"));
		switch (path) {
		case "changePassword":
			if (!account.getString("password").equals(request.optString("password"))) {
				return status("invalid");
			}
			account.put("password", request.getString("newPassword"));
			return status("ok");
		case "updateProfile":
			for (JSONObject other : accounts.values()) {
				if (other != account && other.getString("email").equalsIgnoreCase(request.optString("email"))) {
					return status("failed");
				}
			}
			for (String key : new String[] { "name", "email", "phoneNumber", "birthday", "sex" }) {
				if (request.has(key)) {
					account.put(key, request.get(key));
				}
			}
			return status("ok");
		case "getModels":
			return new JSONObject().put("modelList", data.getJSONArray("models")).put("channels", channels(account));
		case "getPermission":
			return new JSONObject().put("permission", dealer.optBoolean("stockIn") ? 1 : 0);
		case "stockIn":
			JSONArray pairs = request.getJSONArray("imeiList");
			for (int i = 0; i < pairs.length(); i++) {
				stock.put(pairs.getJSONObject(i).getString("imei"), request.getString("model"));
				stock.put(pairs.getJSONObject(i).getString("imei2"), request.getString("model"));
			}
			return status("ok");
		case "imeiCheck":
			return imeiCheck(request, dealer);
		case "updateRegistration":
			dealer.put("registration", request.getString("registration"));
			dealer.put("hqAddress", request.getString("hqAddress"));
			return status("ok");
		case "purchase":
			return purchase(request);
		case "salesHistory":
			return salesHistory(request);
		case "deleteSale":
			for (JSONObject sale : sales) {
				if (sale.getLong("salesId") == request.optLong("salesId") && sale.getString("uuid").equals(request.getString("uuid"))) {
					sales.remove(sale);
					return status("ok");
				}
			}
			return status("notfound");
		case "getNews":
			return new JSONObject().put("newsFeed", data.getJSONArray("news"));
		case "feedback":
			feedback.add(request);
			return status("OK");
		case "getDeviceInfo2":
			return new JSONObject().put("deviceInfo", devices(images, true));
		}
		return null;
	}

	private JSONObject login(JSONObject request) throws JSONException {
		for (Map.Entry<String, JSONObject> entry : accounts.entrySet()) {
			JSONObject account = entry.getValue();
			if (account.getString("email").equalsIgnoreCase(request.optString("username"))
					&& account.getString("password").equals(request.optString("password"))) {
				JSONObject reply = new JSONObject().put("uuid", entry.getKey()).put("name", account.getString("name"))
						.put("email", account.getString("email")).put("channels", channels(account));
				for (String key : new String[] { "birthday", "phoneNumber", "sex" }) {
					if (account.has(key)) {
						reply.put(key, account.get(key));
					}
				}
				return reply;
			}
		}
		return error(401, "Wrong email or password.");
	}

	private JSONObject register(JSONObject request) throws JSONException {
		if (!dealers.containsKey(request.optString("dealerCode"))) {
			return error(404, "Unknown dealer code.");
		}
		if (findByEmail(request.optString("email")) != null) {
			return error(409, "This email is already registered.");
		}
		JSONObject account = new JSONObject();
		for (String key : new String[] { "name", "icNumber", "email", "phoneNumber", "bank", "bankAccount", "otherBank", "dealerCode" }) {
			account.put(key, request.optString(key));
		}
		account.put("password", newPassword(account, request.optBoolean("sendEmail")));
		String uuid = UUID.randomUUID().toString();
		accounts.put(uuid, account);
		return new JSONObject().put("uuid", uuid).put("name", account.getString("name"))
				.put("email", account.getString("email")).put("channels", channels(account));
	}

	private JSONObject resetPassword(JSONObject request) throws JSONException {
		JSONObject account = findByEmail(request.optString("email"));
		if (account == null) {
			return status("notfound");
		}
		account.put("password", newPassword(account, true));
		return status("ok");
	}

	private JSONObject imeiCheck(JSONObject request, JSONObject dealer) throws JSONException {
		JSONArray imeis = request.getJSONArray("imeiList");
		JSONArray claimed = new JSONArray();
		for (int i = 0; i < imeis.length(); i++) {
			if (claimedBefore(imeis.getString(i))) {
				claimed.put(imeis.getString(i));
			}
		}
		JSONObject reply = new JSONObject().put("imeiList", claimed);
		reply.put("appUpdate", request.optInt("appVersion") < data.getInt("minAppVersion"));
		return reply.put("registrationUpdate", dealer.optString("registration").isEmpty() || dealer.optString("hqAddress").isEmpty());
	}

	private JSONObject purchase(JSONObject request) throws JSONException {
		JSONArray items = request.getJSONArray("imeiList");
		JSONArray success = new JSONArray();
		JSONArray fail = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			String imei = items.getJSONObject(i).getString("imei");
			String sku = items.getJSONObject(i).getString("model");
			String status = claimedBefore(imei) ? "CLAIMED" : stock.containsKey(imei) ? "ACTIVE" : "NOTFOUND";
			(status.equals("ACTIVE") ? success : fail).put(imei);
			sales.add(new JSONObject().put("salesId", nextSaleId++).put("uuid", request.getString("uuid"))
					.put("salesModel", sku).put("salesModelName", modelName(sku)).put("salesStatus", status)
					.put("salesDate", System.currentTimeMillis()).put("salesImei", imei));
		}
		return new JSONObject().put("imeiSuccessList", success).put("imeiFailList", fail);
	}

	private JSONObject salesHistory(JSONObject request) throws JSONException {
		JSONArray history = new JSONArray();
		Map<String, JSONObject> summary = new HashMap<String, JSONObject>();
		int matched = 0;
		Calendar calendar = Calendar.getInstance();
		for (JSONObject sale : sales) {
			calendar.setTimeInMillis(sale.getLong("salesDate"));
			if (!sale.getString("uuid").equals(request.getString("uuid")) || calendar.get(Calendar.MONTH) + 1 != request.optInt("month")
					|| calendar.get(Calendar.YEAR) != request.optInt("year")) {
				continue;
			}
			JSONObject row = new JSONObject(sale.toString());
			row.remove("uuid");
			history.put(row);
			String sku = sale.getString("salesModel");
			if (!summary.containsKey(sku)) {
				summary.put(sku, new JSONObject().put("salesModel", sku).put("salesModelName", sale.getString("salesModelName")).put("quantity", 0));
			}
			if (sale.getString("salesStatus").equals("ACTIVE")) {
				summary.get(sku).put("quantity", summary.get(sku).getInt("quantity") + 1);
				matched++;
			}
		}
		return new JSONObject().put("salesHistory", history).put("salesSummary", new JSONArray(summary.values()))
				.put("salesTotalMatch", matched);
	}

	private JSONArray devices(String images, boolean withId) throws JSONException {
		JSONArray devices = new JSONArray();
		JSONArray source = data.getJSONArray("devices");
		for (int i = 0; i < source.length(); i++) {
			JSONObject device = new JSONObject(source.getJSONObject(i).toString());
			device.remove("details");
			device.put("deviceInfoImage", images + device.getString("deviceInfoImage"));
			if (!withId) {
				device.remove("deviceInfoId");
			}
			devices.put(device);
		}
		return devices;
	}

	private JSONObject deviceDetails(long id, String images) throws JSONException {
		JSONArray details = new JSONArray();
		JSONArray source = data.getJSONArray("devices");
		for (int i = 0; i < source.length(); i++) {
			if (source.getJSONObject(i).getLong("deviceInfoId") == id) {
				JSONArray rows = source.getJSONObject(i).getJSONArray("details");
				for (int j = 0; j < rows.length(); j++) {
					JSONObject row = new JSONObject(rows.getJSONObject(j).toString());
					details.put(row.put("deviceInfoTypeImage", images + row.getString("deviceInfoTypeImage")));
				}
			}
		}
		return new JSONObject().put("deviceInfoDetails", details);
	}

	private boolean claimedBefore(String imei) throws JSONException {
		for (JSONObject sale : sales) {
			if (sale.getString("salesImei").equals(imei) && sale.getString("salesStatus").equals("ACTIVE")) {
				return true;
			}
		}
		return false;
	}

	private String modelName(String sku) throws JSONException {
		JSONArray models = data.getJSONArray("models");
		for (int i = 0; i < models.length(); i++) {
			if (models.getJSONObject(i).getString("modelSku").equals(sku)) {
				return models.getJSONObject(i).getString("modelName");
			}
		}
		return sku;
	}

	private JSONObject findByEmail(String email) throws JSONException {
		for (JSONObject account : accounts.values()) {
			if (account.getString("email").equalsIgnoreCase(email)) {
				return account;
			}
		}
		return null;
	}

	private JSONArray channels(JSONObject account) throws JSONException {
		return new JSONArray().put("staff").put("dealer_" + account.getString("dealerCode"));
	}

	/** Makes a password and, as the real backend mails it, prints it. */
	private String newPassword(JSONObject account, boolean mail) throws JSONException {
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			password.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
		}
		if (mail) {
			System.out.println("[mail to " + account.getString("email") + "] Your password is " + password);
		}
		return password.toString();
	}

	private static JSONObject status(String status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("errorCode", code).put("errorMessage", message);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
