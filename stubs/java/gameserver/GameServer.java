/*
 * Stand-in for the game's Sakasho API server, on this machine only (127.0.0.1, a free port). It
 * keeps what it is sent, and what the game's operator enters (put), in tables of JSON records,
 * and answers from them. Each endpoint is one line of the route table below: a method, a path
 * whose {name} segments are read as variables, and a handler; all but the login endpoints need a
 * session (the player_session_id cookie) for the game id in X-Sakasho-Game-Id, and answer 401
 * without one. X-HTTP-Method-Override names the method of a POST that stands for another.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameServer {
	/** One request as a handler sees it. */
	public static final class Request {
		public String method;
		public String path;
		public final Map<String, String> query = new HashMap<>();
		public final Map<String, String> vars = new HashMap<>();
		public JSONObject body = new JSONObject();
		public String gameId;
		/** The session's player, 0 on a login endpoint. */
		public int playerId;
		/** Set by a handler to open a session for this player. */
		public int newSessionPlayer;
	}

	public interface Handler {
		/** Returns the answer's JSON; throw Answer for another status. */
		JSONObject handle(Request request) throws Exception;
	}

	/** An answer other than 200. */
	public static final class Answer extends Exception {
		final int status;

		public Answer(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private static final class Route {
		final String method;
		final String[] pattern;
		final boolean needsSession;
		final Handler handler;

		Route(String method, String pattern, boolean needsSession, Handler handler) {
			this.method = method;
			this.pattern = pattern.split("/");
			this.needsSession = needsSession;
			this.handler = handler;
		}
	}

	private static final List<Route> routes = new ArrayList<>();
	private static final Map<String, JSONArray> tables = new HashMap<>();
	/** Session id to {player id, game id}. */
	private static final Map<String, Object[]> sessions = new HashMap<>();
	private static final Map<String, String> credentials = new HashMap<>();
	/** "METHOD path?query" of each request received, in order. */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;
	private static int nextPlayerId = 1001;

	static {
		// login (no session needed)
		open("GET", "/v1/session/temporary_credential", r -> {
			String credential = UUID.randomUUID().toString();
			String requestSession = UUID.randomUUID().toString();
			credentials.put(credential, requestSession);
			return new JSONObject().put("temporary_credential", credential).put("request_token_session_id", requestSession);
		});
		open("POST", "/v1/session/session", r -> {
			// The platform's verifier for a credential is "user@credential".
			String credential = r.body.optString("temporary_credential");
			String verifier = r.body.optString("oauth_verifier");
			if (!r.body.optString("request_token_session_id").equals(credentials.remove(credential)) || !verifier.endsWith("@" + credential)) {
				throw new Answer(401, "UNAUTHORIZED");
			}
			return login(r, "ralnevan:" + verifier.substring(0, verifier.length() - credential.length() - 1));
		});
		open("POST", "/v1/token", r -> {
			String userToken = UUID.randomUUID().toString();
			JSONObject user = record("users", "user_token", userToken);
			user.put("player_id", playerFor("token:" + userToken));
			return new JSONObject().put("player_id", user.get("player_id")).put("user_token", userToken);
		});
		open("POST", "/v1/session/token", r -> {
			JSONObject user = find("users", "user_token", r.body.optString("user_token"));
			if (user == null) {
				throw new Answer(401, "UNAUTHORIZED");
			}
			return login(r, "token:" + user.getString("user_token"));
		});
		route("GET", "/v1/token/status", r -> new JSONObject().put("is_created", 1).put("player_id", r.playerId));

		// information, campaigns
		route("GET", "/v2/information/key/{keys}", r -> new JSONObject().put("information", matching("information", "unique_key", r.vars.get("keys"))));
		route("GET", "/v2/information/{id}", r -> byId("information", r.vars.get("id")));
		route("GET", "/v2/information", r -> page("information", r));
		route("GET", "/v1/campaign/names/{names}", r -> new JSONObject().put("campaigns", matching("campaign", "name", r.vars.get("names"))));
		route("GET", "/v1/campaign/{id}", r -> byId("campaign", r.vars.get("id")));
		route("GET", "/v1/campaign", r -> page("campaign", r));
		route("PUT", "/v1/campaign/{id}", r -> {
			for (JSONObject code : rows("serial_code")) {
				if (code.optString("campaign_id").equals(r.vars.get("id")) && code.optString("serial_code").equals(r.body.optString("serial_code"))
						&& code.optInt("serial_code_group_id") == r.body.optInt("serial_code_group_id")) {
					if (code.has("used_by")) {
						throw new Answer(409, "The serial code is used");
					}
					code.put("used_by", r.playerId);
					return new JSONObject().put("campaign_id", code.get("campaign_id")).put("serial_code", code.get("serial_code")).put("accepted", true);
				}
			}
			throw new Answer(400, "No such serial code");
		});

		// master data: the operator puts each master's records in "master:<name>", and
		// {"name", "permitted"} of each master in "masters"
		route("GET", "/v1/master_distribution_schedule/{label}", r -> new JSONObject().put("schedules", matching("distribution_schedule", "label", r.vars.get("label"))));
		route("GET", "/v1/master", r -> {
			String glob = r.query.getOrDefault("glob", "*").replace(".", "\\.").replace("*", ".*").replace("?", ".");
			JSONArray names = new JSONArray();
			for (JSONObject master : rows("masters")) {
				if (master.optString("name").matches(glob) && (!"1".equals(r.query.get("only_permitted")) || master.optBoolean("permitted"))) {
					names.put(master.optString("name"));
				}
			}
			return new JSONObject().put("masters", names);
		});
		route("GET", "/v1/master/{names}", r -> {
			JSONObject masters = new JSONObject();
			for (String name : r.vars.get("names").split(",")) {
				if (!tables.containsKey("master:" + name)) {
					throw new Answer(404, "No master " + name);
				}
				masters.put(name, tables.get("master:" + name));
			}
			return masters;
		});
		route("GET", "/v1/master/{name}/{ids}", r -> new JSONObject().put("records", matching("master:" + r.vars.get("name"), "id", r.vars.get("ids"))));

		// player data: {"player_id", "name", "value"} records in "player_data"
		route("GET", "/v1/player/{names}", r -> {
			JSONObject data = new JSONObject();
			List<String> names = Arrays.asList(r.vars.get("names").split(","));
			int version = 0;
			for (JSONObject row : rows("player_data")) {
				if (row.optInt("player_id") == r.playerId) {
					version++;
					if (names.contains(row.optString("name"))) {
						data.put(row.optString("name"), row.get("value"));
					}
				}
			}
			JSONObject answer = new JSONObject().put("player_data", data);
			return "1".equals(r.query.get("with_token")) ? answer.put("token", "v" + version) : answer;
		});

		// payments and push: products {"id", "currency_id" (3: Google Play, 1: Ralnevan, 100 and up:
		// a virtual currency), "type", "label", "master_group_name", "group_id",
		// "platform_product_id", "price", "virtual_currency_id", "amount"} in "products", what a
		// player holds {"player_id", "virtual_currency_id", "amount"} in "balances", lot boxes
		// {"product_id", "round", "items"} in "lot_box_master", friends {"player_id", "friend_id"}
		// in "friends", the game's settings (sent with each new session) in "settings"
		route("GET", "/v2/payment/products", r -> products(r, r.query.get("currency_id"), r.query.getOrDefault("type", "0")));
		route("GET", "/v1/payment/products", r -> products(r, "1", "true".equals(r.query.get("lot")) ? "1" : "0"));
		route("POST", "/v2/payment/transaction", GameServer::createTransaction);
		route("POST", "/v1/payment/transaction", GameServer::createTransaction);
		route("POST", "/v2/payment/transaction/{id}", r -> {
			JSONObject transaction = openTransaction(r, r.vars.get("id"));
			JSONObject product = byId("products", transaction.getString("product_id"));
			// a receipt of the store's signed purchase for the transaction's product
			if (!product.optString("platform_product_id").equals(new JSONObject(r.body.getString("signed_data")).optString("productId"))) {
				throw new Answer(400, "The receipt is not for this product");
			}
			return paid(r.playerId, transaction.put("receipt", r.body));
		});
		route("PUT", "/v1/payment/transaction/{id}", r -> paid(r.playerId, openTransaction(r, r.vars.get("id"))));
		route("PUT", "/v2/payment/transaction/{id}", r -> openTransaction(r, r.vars.get("id")).put("status", "canceled").put("action", r.body.getInt("action")));
		route("DELETE", "/v2/payment/product_transaction/{productId}", r -> {
			JSONObject open = null;
			for (JSONObject transaction : rows("transactions")) {
				if (transaction.optInt("player_id") == r.playerId && transaction.optString("product_id").equals(r.vars.get("productId"))
						&& transaction.optString("status").equals("created")) {
					open = transaction;
				}
			}
			if (open == null) {
				throw new Answer(404, "No open transaction of product " + r.vars.get("productId"));
			}
			return open.put("status", "canceled").put("action", r.body.getInt("action"));
		});
		route("POST", "/v2/virtual_currency", GameServer::buyWithCurrency);
		route("POST", "/v2/virtual_currency/{names}", r -> saveWith(r, buyWithCurrency(r), false));
		route("PATCH", "/v2/virtual_currency/{names}", r -> saveWith(r, buyWithCurrency(r), true));
		route("GET", "/v2/virtual_currency/balances/{ids}", r -> {
			JSONArray balances = new JSONArray();
			for (String id : r.vars.get("ids").split(",")) {
				balances.put(balance(r.playerId, Integer.parseInt(id)));
			}
			return new JSONObject().put("balances", balances);
		});
		route("GET", "/v2/payment/products_bought_quantity_by_group/{ids}", r -> {
			JSONObject counts = new JSONObject();
			for (String group : r.vars.get("ids").split(",")) {
				int count = 0;
				for (JSONObject bought : rows("purchases")) {
					if (bought.optInt("player_id") == r.playerId && byId("products", bought.getString("product_id")).optString("group_id").equals(group)) {
						count += bought.getInt("quantity");
					}
				}
				counts.put(group, count);
			}
			return new JSONObject().put("products_bought_quantity", counts);
		});
		route("GET", "/v1/payment/lot_products/{id}/box_master", r -> boxMaster(r.vars.get("id"), Integer.parseInt(r.query.getOrDefault("round", "1"))));
		route("GET", "/v1/payment/lot_products/{id}/player_box", r -> playerBox(r));
		route("PUT", "/v1/payment/lot_products/{id}/player_box/upgrade", r -> {
			JSONObject box = playerBox(r);
			JSONObject next = boxMaster(r.vars.get("id"), box.getInt("round") + 1);
			return box.put("round", next.getInt("round")).put("items", next.get("items"));
		});
		route("POST", "/v1/push_notification/device_token", r -> {
			String token = r.body.getString("device_token");
			JSONObject device = find("device_tokens", "device_token", token);
			if (device == null) {
				device = record("device_tokens", "device_token", token);
			}
			return device.put("player_id", r.playerId).put("enabled", true);
		});
		route("DELETE", "/v1/push_notification/device_token/{token}", r -> {
			JSONObject device = find("device_tokens", "device_token", r.vars.get("token"));
			if (device == null || device.optInt("player_id") != r.playerId) {
				throw new Answer(404, "No such device token");
			}
			return device.put("enabled", false);
		});
		route("POST", "/v1/push_notification", r -> {
			// The push service's part: each recipient's devices get the message (kept in "pushes").
			String to = r.body.getString("recipient_id");
			List<String> recipients = new ArrayList<>(Arrays.asList(to.split(",")));
			for (JSONObject friend : rows("friends")) {
				if (to.equals("@friends") && friend.optInt("player_id") == r.playerId) {
					recipients.add(friend.optString("friend_id"));
				}
			}
			JSONObject message = new JSONObject(r.body.toString());
			message.remove("recipient_id");
			int sent = 0;
			for (JSONObject device : rows("device_tokens")) {
				if (device.optBoolean("enabled") && (to.equals("@all") || recipients.contains(device.optString("player_id")))) {
					put("pushes", new JSONObject().put("device_token", device.get("device_token")).put("data", message));
					sent++;
				}
			}
			return new JSONObject().put("sent", sent);
		});

		// piece 5: the support site's tokens (one a request, for the player) and its locale and time zone
		route("POST", "/v1/support_site/token", r -> new JSONObject().put("token",
				record("support_site_tokens", "token", UUID.randomUUID().toString()).put("player_id", r.playerId).get("token")));
		route("PUT", "/v1/support_site/locale", r -> {
			JSONObject row = find("support_site_locale", "player_id", String.valueOf(r.playerId));
			row = row != null ? row : record("support_site_locale", "player_id", r.playerId);
			return row.put("locale", r.body.getString("locale")).put("time_zone", r.body.getString("time_zone"));
		});
		route("GET", "/v1/support_site/locale", r -> {
			JSONObject row = find("support_site_locale", "player_id", String.valueOf(r.playerId));
			return row != null ? row : new JSONObject();
		});
	}

	private GameServer() {
	}

	/** Adds an endpoint that needs a session. */
	public static synchronized void route(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern, true, handler));
	}

	/** Adds an endpoint that needs no session. */
	public static synchronized void open(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern, false, handler));
	}

	/** Starts the server on a free port and returns its base URL. */
	public static synchronized String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", GameServer::exchange);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Stops the server and forgets everything it kept. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		tables.clear();
		sessions.clear();
		credentials.clear();
		received.clear();
		nextPlayerId = 1001;
	}

	/** Keeps a record in a table (the operator's part, or a handler's). */
	public static synchronized void put(String table, JSONObject record) {
		tables.computeIfAbsent(table, t -> new JSONArray()).put(record);
	}

	/** Ends every session, as a server restart or a session timeout would. */
	public static synchronized void expireSessions() {
		sessions.clear();
	}

	/** The records of a table. */
	public static synchronized List<JSONObject> rows(String table) {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray array = tables.get(table);
		for (int i = 0; array != null && i < array.length(); i++) {
			rows.add(array.optJSONObject(i));
		}
		return rows;
	}

	/** The first record whose field has the value, or null. */
	public static JSONObject find(String table, String field, String value) {
		for (JSONObject row : rows(table)) {
			if (row.optString(field).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** The records whose field is one of the comma-separated values. */
	public static JSONArray matching(String table, String field, String values) {
		List<String> wanted = Arrays.asList(values.split(","));
		JSONArray found = new JSONArray();
		for (JSONObject row : rows(table)) {
			if (wanted.contains(row.optString(field))) {
				found.put(row);
			}
		}
		return found;
	}

	/** The record with the id, or a 404 answer. */
	public static JSONObject byId(String table, String id) throws Answer {
		JSONObject row = find(table, "id", id);
		if (row == null) {
			throw new Answer(404, "No " + table + " " + id);
		}
		return row;
	}

	/** Page "page" (from 1) of "ipp" records: {"<table>": [...], "total": n}. */
	public static JSONObject page(String table, Request r) throws JSONException {
		List<JSONObject> rows = rows(table);
		int ipp = Integer.parseInt(r.query.getOrDefault("ipp", "0"));
		int from = ipp > 0 ? (Integer.parseInt(r.query.getOrDefault("page", "1")) - 1) * ipp : 0;
		int to = ipp > 0 ? Math.min(rows.size(), from + ipp) : rows.size();
		return new JSONObject().put(table, new JSONArray(rows.subList(Math.min(from, to), to))).put("total", rows.size());
	}

	/** Adds a record with one field and returns it. */
	public static JSONObject record(String table, String field, Object value) throws JSONException {
		JSONObject row = new JSONObject().put(field, value);
		put(table, row);
		return row;
	}

	/** The player of an account, created on first use. */
	private static int playerFor(String account) throws JSONException {
		JSONObject row = find("players", "account", account);
		if (row == null) {
			row = record("players", "account", account).put("player_id", nextPlayerId++);
		}
		return row.getInt("player_id");
	}

	private static JSONObject login(Request r, String account) throws JSONException {
		r.newSessionPlayer = playerFor(account);
		JSONObject answer = new JSONObject().put("player_id", r.newSessionPlayer);
		for (JSONObject settings : rows("settings")) {
			for (java.util.Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
				String key = keys.next();
				answer.put(key, settings.get(key));
			}
		}
		return answer;
	}

	private static synchronized void exchange(HttpExchange exchange) throws IOException {
		Request r = new Request();
		String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
		r.method = override != null ? override : exchange.getRequestMethod();
		String uri = exchange.getRequestURI().getRawPath();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		received.add(r.method + " " + uri + (rawQuery != null ? "?" + rawQuery : ""));
		r.path = URLDecoder.decode(uri, "UTF-8");
		for (String pair : rawQuery != null ? rawQuery.split("&") : new String[0]) {
			int eq = pair.indexOf('=');
			r.query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		r.gameId = exchange.getRequestHeaders().getFirst("X-Sakasho-Game-Id");
		int status = 200;
		JSONObject answer;
		try {
			String text = read(exchange.getRequestBody());
			if (!text.trim().isEmpty()) {
				r.body = new JSONObject(text);
			}
			Route route = find(r);
			if (route.needsSession) {
				Object[] session = sessions.get(cookie(exchange));
				if (session == null || !session[1].equals(r.gameId)) {
					throw new Answer(401, "UNAUTHORIZED");
				}
				r.playerId = (Integer) session[0];
			}
			answer = route.handler.handle(r);
			if (r.newSessionPlayer != 0) {
				String sessionId = UUID.randomUUID().toString();
				sessions.put(sessionId, new Object[] { r.newSessionPlayer, String.valueOf(r.gameId) });
				exchange.getResponseHeaders().add("Set-Cookie", "player_session_id=" + sessionId + "; Path=/");
			}
		} catch (Answer e) {
			status = e.status;
			answer = message(e.getMessage());
		} catch (Exception e) {
			status = 400;
			answer = message("Bad request: " + e);
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Route find(Request r) throws Answer {
		String[] segments = r.path.split("/");
		for (Route route : routes) {
			if (!route.method.equals(r.method) || route.pattern.length != segments.length) {
				continue;
			}
			Map<String, String> vars = new HashMap<>();
			boolean match = true;
			for (int i = 0; i < segments.length && match; i++) {
				if (route.pattern[i].startsWith("{")) {
					vars.put(route.pattern[i].substring(1, route.pattern[i].length() - 1), segments[i]);
				} else {
					match = route.pattern[i].equals(segments[i]);
				}
			}
			if (match) {
				r.vars.putAll(vars);
				return route;
			}
		}
		throw new Answer(404, "No endpoint " + r.method + " " + r.path);
	}

	private static String cookie(HttpExchange exchange) {
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		for (String header : headers != null ? headers : Collections.<String>emptyList()) {
			for (String part : header.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("player_session_id")) {
					return pair[1].replace("\"", "");
				}
			}
		}
		return null;
	}

	private static JSONObject message(String message) {
		try {
			return new JSONObject().put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The products of a currency and type (with the label and master group asked), a page of them. */
	private static JSONObject products(Request r, String currency, String type) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject product : rows("products")) {
			if (product.optString("currency_id").equals(currency) && product.optString("type", "0").equals(type)
					&& (!r.query.containsKey("label") || product.optString("label").equals(r.query.get("label")))
					&& (!r.query.containsKey("master_group_name") || product.optString("master_group_name").equals(r.query.get("master_group_name")))) {
				found.add(product);
			}
		}
		int ipp = Integer.parseInt(r.query.getOrDefault("ipp", "0"));
		int from = ipp > 0 ? Math.min(found.size(), (Integer.parseInt(r.query.getOrDefault("page", "1")) - 1) * ipp) : 0;
		int to = ipp > 0 ? Math.min(found.size(), from + ipp) : found.size();
		return new JSONObject().put("products", new JSONArray(found.subList(from, to))).put("total", found.size());
	}

	private static JSONObject createTransaction(Request r) throws Exception {
		JSONObject product = byId("products", r.body.getString("product_id"));
		JSONObject transaction = record("transactions", "transaction_id", UUID.randomUUID().toString()).put("player_id", r.playerId)
				.put("product_id", product.get("id")).put("quantity", r.body.getInt("quantity")).put("status", "created");
		return new JSONObject().put("transaction_id", transaction.get("transaction_id")).put("platform_product_id", product.opt("platform_product_id"));
	}

	/** The player's transaction that is neither paid nor canceled yet. */
	private static JSONObject openTransaction(Request r, String id) throws Answer {
		JSONObject transaction = find("transactions", "transaction_id", id);
		if (transaction == null || transaction.optInt("player_id") != r.playerId) {
			throw new Answer(404, "No transaction " + id);
		}
		if (!transaction.optString("status").equals("created")) {
			throw new Answer(409, "The transaction is " + transaction.optString("status"));
		}
		return transaction;
	}

	/** The transaction paid: the player gets what the product gives. */
	private static JSONObject paid(int playerId, JSONObject transaction) throws Exception {
		JSONObject product = byId("products", transaction.getString("product_id"));
		give(playerId, product, transaction.getInt("quantity"));
		return transaction.put("status", "paid");
	}

	private static void give(int playerId, JSONObject product, int quantity) throws JSONException {
		JSONObject balance = balance(playerId, product.getInt("virtual_currency_id"));
		balance.put("amount", balance.getInt("amount") + product.getInt("amount") * quantity);
		put("purchases", new JSONObject().put("player_id", playerId).put("product_id", product.get("id")).put("quantity", quantity));
	}

	/** What the player holds of a virtual currency (a record made at 0 on first use). */
	private static JSONObject balance(int playerId, int currency) throws JSONException {
		for (JSONObject row : rows("balances")) {
			if (row.optInt("player_id") == playerId && row.optInt("virtual_currency_id") == currency) {
				return row;
			}
		}
		return record("balances", "player_id", playerId).put("virtual_currency_id", currency).put("amount", 0);
	}

	/** A product paid with a virtual currency that the player holds. */
	private static JSONObject buyWithCurrency(Request r) throws Exception {
		JSONObject product = byId("products", r.body.getString("product_id"));
		int quantity = r.body.getInt("quantity");
		if (product.optInt("currency_id") != r.body.getInt("client_virtual_currency_id")) {
			throw new Answer(400, "The product is not sold for this currency");
		}
		JSONObject paying = balance(r.playerId, product.getInt("currency_id"));
		if (paying.getInt("amount") < product.getInt("price") * quantity) {
			throw new Answer(409, "Not enough virtual currency");
		}
		paying.put("amount", paying.getInt("amount") - product.getInt("price") * quantity);
		give(r.playerId, product, quantity);
		return new JSONObject().put("balances", new JSONArray().put(paying).put(balance(r.playerId, product.getInt("virtual_currency_id"))));
	}

	/** The player data named in the path, saved from the body's player_saved_data (merged into objects, or replaced). */
	private static JSONObject saveWith(Request r, JSONObject answer, boolean merge) throws JSONException {
		JSONObject saved = r.body.getJSONObject("player_saved_data");
		for (String name : r.vars.get("names").split(",")) {
			JSONObject row = null;
			for (JSONObject data : rows("player_data")) {
				if (data.optInt("player_id") == r.playerId && data.optString("name").equals(name)) {
					row = data;
				}
			}
			if (row == null) {
				row = record("player_data", "player_id", r.playerId).put("name", name);
			}
			Object value = saved.opt(name);
			if (merge && value instanceof JSONObject && row.opt("value") instanceof JSONObject) {
				for (java.util.Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
					String key = keys.next();
					row.getJSONObject("value").put(key, ((JSONObject) value).get(key));
				}
			} else {
				row.put("value", value);
			}
		}
		return answer;
	}

	private static JSONObject boxMaster(String productId, int round) throws Answer {
		for (JSONObject master : rows("lot_box_master")) {
			if (master.optString("product_id").equals(productId) && master.optInt("round") == round) {
				return master;
			}
		}
		throw new Answer(404, "No box of lot product " + productId + " for round " + round);
	}

	/** The player's box of a lot product, at round 1 on first use. */
	private static JSONObject playerBox(Request r) throws Exception {
		for (JSONObject box : rows("player_boxes")) {
			if (box.optInt("player_id") == r.playerId && box.optString("product_id").equals(r.vars.get("id"))) {
				return box;
			}
		}
		JSONObject first = boxMaster(r.vars.get("id"), 1);
		return record("player_boxes", "player_id", r.playerId).put("product_id", first.get("product_id")).put("round", 1).put("items", first.get("items"));
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
