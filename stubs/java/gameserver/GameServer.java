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
		// {"product_id", "round", "items"} in "lot_box_master", devices {"device_token",
		// "player_id", "enabled"} in "device_tokens", the game's settings (sent with each new
		// session) in "settings"; a push to friends goes to the player's "friends" (see piece 2)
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
		for (String method : new String[] { "POST", "PATCH" }) {
			route(method, "/v2/virtual_currency/{names}", r -> buyWithCurrency(r).put("player_data",
					save(r, r.vars.get("names"), r.body.getJSONObject("player_saved_data"))));
		}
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

		// piece 2: player data (save, with inventories received; search; other players'; delete;
		// by glob), inventories, assets, login bonuses, friends (list, request, accept)
		Handler saveData = r -> {
			JSONArray received = r.vars.containsKey("ids") ? receive(r, r.vars.get("ids")) : null;
			return new JSONObject().put("player_data", save(r, r.vars.get("names"), r.body)).putOpt("inventories", received);
		};
		for (String method : new String[] { "PUT", "PATCH" }) {
			route(method, "/v1/player/{names}", saveData);
			route(method, "/v1/player/{names}/inventories/{ids}", saveData);
		}
		route("GET", "/v2/player_search", GameServer::search);
		route("GET", "/v1/player/{ids}/{names}", r -> {
			JSONArray players = new JSONArray();
			for (String id : r.vars.get("ids").split(",")) {
				players.put(new JSONObject().put("player_id", Integer.parseInt(id))
						.put("player_data", dataOf(Integer.parseInt(id), Arrays.asList(r.vars.get("names").split(","))::contains)));
			}
			return new JSONObject().put("players", players);
		});
		route("DELETE", "/v1/player/{names}", r -> {
			JSONObject deleted = dataOf(r.playerId, Arrays.asList(r.vars.get("names").split(","))::contains);
			for (JSONObject row : mine("player_data", "player_id", r.playerId)) {
				if (deleted.has(row.optString("name"))) {
					remove("player_data", row);
				}
			}
			return new JSONObject().put("player_data", deleted);
		});
		route("GET", "/v1/player", r -> {
			String glob = r.query.getOrDefault("query", "*").replace(".", "\\.").replace("*", ".*").replace("?", ".");
			return new JSONObject().put("player_data", dataOf(r.playerId, name -> name.matches(glob)));
		});
		// inventories: {"id", "player_id", "type", ...} records in "inventories", "received" once received
		route("GET", "/v1/inventories", r -> {
			List<String> types = r.query.containsKey("type") ? Arrays.asList(r.query.get("type").split(",")) : null;
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject row : mine("inventories", "player_id", r.playerId)) {
				if ((types == null || types.contains(row.optString("type"))) && (!row.optBoolean("received") || "false".equals(r.query.get("only_unreceived")))) {
					found.add(row);
				}
			}
			return pageOf("inventories", found, r);
		});
		route("GET", "/v1/inventories/{ids}", r -> {
			JSONArray found = new JSONArray();
			for (JSONObject row : mine("inventories", "player_id", r.playerId)) {
				if (Arrays.asList(r.vars.get("ids").split(",")).contains(row.optString("id"))) {
					found.put(row);
				}
			}
			return new JSONObject().put("inventories", found);
		});
		route("PUT", "/v1/inventories/{ids}", r -> new JSONObject().put("inventories", receive(r, r.vars.get("ids"))));
		// assets: {"list", "name", ...} records in "assets"; the base URL is the record in "asset_url"
		route("GET", "/v2/assets", r -> new JSONObject().put("assets", r.query.containsKey("name") ? matching("assets", "list", r.query.get("name")) : new JSONArray(rows("assets"))));
		route("GET", "/v2/assets/url/base", r -> {
			if (rows("asset_url").isEmpty()) {
				throw new Answer(404, "No asset base URL");
			}
			return rows("asset_url").get(0);
		});
		// login bonuses: {"id", "name", "prizes": [...]} in "login_bonuses"; each login counted takes the next prize
		Handler countLogins = r -> {
			List<JSONObject> bonuses = new ArrayList<>();
			for (String id : r.vars.containsKey("ids") ? r.vars.get("ids").split(",") : new String[0]) {
				bonuses.add(byId("login_bonuses", id));
			}
			JSONArray counted = new JSONArray();
			for (JSONObject bonus : r.vars.containsKey("ids") ? bonuses : rows("login_bonuses")) {
				JSONObject count = loginCount(r.playerId, bonus.optString("id"));
				count.put("count", count.getInt("count") + 1);
				JSONArray prizes = bonus.optJSONArray("prizes");
				counted.put(new JSONObject().put("id", bonus.get("id")).put("login_count", count.get("count"))
						.putOpt("prize", prizes != null ? prizes.opt(count.getInt("count") - 1) : null));
			}
			return new JSONObject().put("login_bonuses", counted);
		};
		route("GET", "/v1/login_bonuses", r -> page("login_bonuses", r));
		route("POST", "/v1/login_bonuses", countLogins);
		route("POST", "/v1/login_bonuses/{ids}", countLogins);
		route("GET", "/v1/login_bonuses/{ids}/status", r -> {
			JSONArray statuses = new JSONArray();
			for (String id : r.vars.get("ids").split(",")) {
				statuses.put(new JSONObject().put("id", byId("login_bonuses", id).get("id")).put("login_count", loginCount(r.playerId, id).get("count")));
			}
			return new JSONObject().put("login_bonuses", statuses);
		});
		route("GET", "/v1/login_bonuses/{id}", r -> {
			JSONArray prizes = byId("login_bonuses", r.vars.get("id")).optJSONArray("prizes");
			int count = loginCount(r.playerId, r.vars.get("id")).getInt("count");
			List<JSONObject> from = new ArrayList<>();
			for (int i = "head".equals(r.query.get("start")) ? 0 : count; prizes != null && i < prizes.length(); i++) {
				from.add(prizes.getJSONObject(i));
			}
			return pageOf("prizes", from, r).put("login_count", count);
		});
		// friends: {"player_id", "friend_id", "favorite"} both ways in "friends"; {"from", "to",
		// "state": pending|blocked} in "friend_requests"; {"player_id", "friend_limit"} in "friend_limits"
		route("GET", "/v1/friends", r -> {
			List<JSONObject> friends = new ArrayList<>();
			for (JSONObject row : mine("friends", "player_id", r.playerId)) {
				friends.add(new JSONObject().put("player_id", row.get("friend_id")).put("favorite", row.optInt("favorite")));
			}
			return pageOf("friends", friends, r);
		});
		route("POST", "/v1/friend_requests/{id}", r -> {
			int to = Integer.parseInt(r.vars.get("id"));
			if (to == r.playerId || friendsOf(r.playerId).contains(to) || request(r.playerId, to, null) != null || request(to, r.playerId, "blocked") != null) {
				throw new Answer(409, "Can't send a friend request to " + to);
			}
			if ("true".equals(r.query.get("auto_acception"))) {
				befriend(r.playerId, to);
				return new JSONObject().put("friend", new JSONObject().put("player_id", to));
			}
			return new JSONObject().put("friend_request", record("friend_requests", "from", r.playerId).put("to", to).put("state", "pending"));
		});
		route("GET", "/v1/friend_requests/received_request", r -> pageOf("friend_requests", requests(r.playerId, "to", "pending"), r));
		route("GET", "/v1/friend_requests/sent_request", r -> pageOf("friend_requests", requests(r.playerId, "from", "pending"), r));
		route("PUT", "/v1/friend_requests/{id}/acception", r -> {
			int from = Integer.parseInt(r.vars.get("id"));
			JSONObject request = request(from, r.playerId, "pending");
			if (request == null) {
				throw new Answer(404, "No friend request from " + from);
			}
			befriend(from, r.playerId);
			remove("friend_requests", request);
			return new JSONObject().put("friend", new JSONObject().put("player_id", from));
		});

		// piece 3: friends (refuse, block, unblock, delete, limit, favorite, limit with a save),
		// invite codes, message queues, Facebook linkage by an SDK token, rankings
		route("PUT", "/v1/friend_requests/{ids}/{action}", r -> {
			String action = r.vars.get("action");
			String[] states = { "refusal", "pending", "refused", "block", "pending", "blocked", "unblock", "blocked", "unblocked" };
			int a = Arrays.asList(states).indexOf(action);
			if (a < 0 || a % 3 != 0) {
				throw new Answer(404, "No endpoint PUT " + r.path);
			}
			List<JSONObject> found = new ArrayList<>();
			for (String id : r.vars.get("ids").split(",")) {
				JSONObject request = request(Integer.parseInt(id), r.playerId, states[a + 1]);
				if (request == null) {
					throw new Answer(404, "No " + states[a + 1] + " friend request from " + id);
				}
				found.add(request);
			}
			for (JSONObject request : found) {
				if (!request.put("state", states[a + 2]).optString("state").equals("blocked")) {
					remove("friend_requests", request);
				}
			}
			return new JSONObject().put("friend_requests", new JSONArray(found));
		});
		route("GET", "/v1/friend_requests/blocked_request", r -> pageOf("friend_requests", requests(r.playerId, "to", "blocked"), r));
		route("DELETE", "/v1/friend_requests/{id}", r -> {
			JSONObject request = request(r.playerId, Integer.parseInt(r.vars.get("id")), "pending");
			if (request == null) {
				throw new Answer(404, "No friend request to " + r.vars.get("id"));
			}
			remove("friend_requests", request);
			return new JSONObject().put("friend_request", request.put("state", "deleted"));
		});
		route("DELETE", "/v1/friends/{id}", r -> {
			int friend = Integer.parseInt(r.vars.get("id"));
			if (!friendsOf(r.playerId).contains(friend)) {
				throw new Answer(404, "No friend " + friend);
			}
			for (JSONObject row : rows("friends")) {
				if (row.optInt("player_id") == r.playerId && row.optInt("friend_id") == friend || row.optInt("player_id") == friend && row.optInt("friend_id") == r.playerId) {
					remove("friends", row);
				}
			}
			return new JSONObject().put("friends", new JSONArray(friendsOf(r.playerId)));
		});
		route("GET", "/v1/friends/limit", r -> new JSONObject().put("friend_limit", friendLimit(r.playerId)));
		route("PUT", "/v1/friends/limit", r -> setFriendLimit(r, r.body.getInt("friend_limit")));
		for (String method : new String[] { "PUT", "PATCH" }) {
			route(method, "/v1/player/{names}/friends/limit", r -> {
				JSONObject data = r.body.getJSONObject("player_saved_data");
				return setFriendLimit(r, r.body.getInt("friend_limit")).put("player_data", save(r, r.vars.get("names"), data));
			});
		}
		route("PUT", "/v1/friends/{ids}/favorite", r -> {
			JSONArray friends = new JSONArray();
			for (String id : r.vars.get("ids").split(",")) {
				if (!friendsOf(r.playerId).contains(Integer.parseInt(id))) {
					throw new Answer(404, "No friend " + id);
				}
			}
			for (JSONObject row : mine("friends", "player_id", r.playerId)) {
				if (Arrays.asList(r.vars.get("ids").split(",")).contains(row.optString("friend_id"))) {
					row.put("favorite", r.body.getInt("favorite"));
					friends.put(new JSONObject().put("player_id", row.get("friend_id")).put("favorite", row.get("favorite")));
				}
			}
			return new JSONObject().put("friends", friends);
		});
		// invite codes: {"player_id", "invite_code"} in "invite_codes" (one made on first ask); a
		// player may use another's code once
		route("GET", "/v1/invite_code", r -> {
			JSONObject code = find("invite_codes", "player_id", String.valueOf(r.playerId));
			return code != null ? code : record("invite_codes", "player_id", r.playerId).put("invite_code", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
		});
		route("PUT", "/v1/invite_code", r -> {
			JSONObject code = find("invite_codes", "invite_code", r.body.optString("invite_code"));
			if (code == null) {
				throw new Answer(404, "No such invite code");
			}
			if (code.optInt("player_id") == r.playerId || find("invite_code_uses", "player_id", String.valueOf(r.playerId)) != null) {
				throw new Answer(409, "The invite code can't be used by this player");
			}
			return record("invite_code_uses", "player_id", r.playerId).put("invited_by", code.get("player_id"));
		});
		// message queues: {"id", "from", "player_id", "message", "label", "expired_at",
		// "server_delete_flag"} in "message_queues"; one with server_delete_flag goes once fetched
		Handler sendMessages = r -> {
			JSONObject data = r.vars.containsKey("names") ? r.body.getJSONObject("player_saved_data") : null;
			JSONArray to = r.body.getJSONArray("player_ids");
			String message = r.body.getString("message");
			JSONArray sent = new JSONArray();
			for (int i = 0; i < to.length(); i++) {
				sent.put(record("message_queues", "id", nextId("message_queues")).put("from", r.playerId).put("player_id", to.getInt(i)).put("message", message)
						.putOpt("label", r.body.opt("label")).putOpt("expired_at", r.body.opt("expired_at")).put("server_delete_flag", r.body.getBoolean("server_delete_flag")));
			}
			return new JSONObject().put("message_queues", sent).putOpt("player_data", data != null ? save(r, r.vars.get("names"), data) : null);
		};
		Handler deleteMessages = r -> {
			JSONObject data = r.vars.containsKey("names") ? r.body.getJSONObject("player_saved_data") : null;
			JSONArray deleted = new JSONArray();
			for (String id : r.vars.get("ids").split(",")) {
				JSONObject message = find("message_queues", "id", id);
				if (message == null || message.optInt("player_id") != r.playerId) {
					throw new Answer(404, "No message queue " + id);
				}
				deleted.put(message);
			}
			for (int i = 0; i < deleted.length(); i++) {
				remove("message_queues", deleted.getJSONObject(i));
			}
			return new JSONObject().put("message_queues", deleted).putOpt("player_data", data != null ? save(r, r.vars.get("names"), data) : null);
		};
		route("GET", "/v1/message_queues", r -> {
			String now = java.time.LocalDateTime.now().toString();
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject message : mine("message_queues", "player_id", r.playerId)) {
				if ((!r.query.containsKey("label") || r.query.get("label").equals(message.optString("label"))) && message.optString("expired_at", "~").compareTo(now) > 0
						&& found.size() < Integer.parseInt(r.query.get("ipp"))) {
					found.add(message);
				}
			}
			for (JSONObject message : found) {
				if (message.optBoolean("server_delete_flag")) {
					remove("message_queues", message);
				}
			}
			return new JSONObject().put("message_queues", new JSONArray(found));
		});
		route("POST", "/v1/message_queues", sendMessages);
		route("POST", "/v1/player/{names}/message_queues", sendMessages);
		route("DELETE", "/v1/message_queues/{ids}", deleteMessages);
		route("DELETE", "/v1/player/{names}/message_queues/{ids}", deleteMessages);
		// Facebook linkage by an SDK access token: {"player_id", "facebook_account"} in
		// "facebook_linkage"; this stand-in takes the token for the name of the account it opens
		route("GET", "/v2/facebook_linkage", r -> facebookLinkage(r.playerId));
		route("POST", "/v2/facebook_linkage", r -> {
			String account = signedIn("facebook", r.body, 0);
			JSONObject other = find("facebook_linkage", "facebook_account", account);
			if (other != null && other.optInt("player_id") != r.playerId && !r.body.optBoolean("is_overwritable")) {
				throw new Answer(409, "The Facebook account is linked to another player");
			}
			for (JSONObject row : rows("facebook_linkage")) {
				if (row == other || row.optInt("player_id") == r.playerId) {
					remove("facebook_linkage", row);
				}
			}
			record("facebook_linkage", "player_id", r.playerId).put("facebook_account", account).putOpt("code_hash", r.body.opt("code_hash"));
			return facebookLinkage(r.playerId);
		});
		route("DELETE", "/v2/facebook_linkage", r -> {
			JSONObject row = find("facebook_linkage", "player_id", String.valueOf(r.playerId));
			if (row == null) {
				throw new Answer(404, "The player is not linked to Facebook");
			}
			remove("facebook_linkage", row);
			return facebookLinkage(r.playerId);
		});
		// rankings: {"id", "name", ...} in "rankings"; {"ranking_id", "player_id", "score"} in
		// "ranking_scores", the highest first
		route("GET", "/v1/rankings", r -> new JSONObject().put("rankings", new JSONArray(rows("rankings"))));
		route("GET", "/v1/rankings/{id}", r -> byId("rankings", r.vars.get("id")));
		route("GET", "/v1/rankings/{id}/rank/{kind}", r -> {
			String kind = r.vars.get("kind");
			List<JSONObject> ranks = ranks(byId("rankings", r.vars.get("id")).optString("id"), kind.startsWith("friend_") ? r.playerId : 0);
			if (kind.replace("friend_", "").equals("top")) {
				return pageOf("ranks", ranks, r);
			}
			if (!kind.replace("friend_", "").equals("around")) {
				throw new Answer(404, "No endpoint GET " + r.path);
			}
			int self = -1;
			for (int i = 0; i < ranks.size(); i++) {
				self = ranks.get(i).optInt("player_id") == r.playerId ? i : self;
			}
			if (self < 0) {
				throw new Answer(404, "No score of the player");
			}
			int from = Math.max(0, self + Integer.parseInt(r.query.get("from")));
			int to = Math.min(ranks.size(), self + Integer.parseInt(r.query.get("to")) + 1);
			return new JSONObject().put("ranks", new JSONArray(ranks.subList(Math.min(from, to), to)));
		});

		// piece 4: rankings (scores, rewards, masters by keys), regular rankings, user tokens from a
		// passphrase or a Facebook access token, passphrases, logs, common templates, inquiry responses.
		// The operator puts {"id","key"} in "rankings", {"ranking_id","rank_from","rank_to","reward"} in
		// "ranking_rewards", {"id","name"} in "regular_ranking_categories", {"category_id","target_id"} in
		// "regular_ranking_targets", {"category_id","target_id","player_id","score"} in
		// "regular_ranking_scores", {"name","body"} in "common_templates", and
		// {"uid","player_id","subject","body","state"} in "inquiry_responses".
		Handler rankingScore = r -> { // the player's kept (best) score in the ranking r.vars "id", with its rank
			JSONObject mine = null;
			for (JSONObject row : rows("ranking_scores")) {
				mine = row.optString("ranking_id").equals(r.vars.get("id")) && row.optInt("player_id") == r.playerId ? row : mine;
			}
			if (mine == null) {
				throw new Answer(404, "No score");
			}
			int rank = 1;
			for (JSONObject row : rows("ranking_scores")) {
				rank += row.optString("ranking_id").equals(r.vars.get("id")) && row.optDouble("score") > mine.optDouble("score") ? 1 : 0;
			}
			return new JSONObject().put("score", mine).put("rank", rank);
		};
		route("POST", "/v1/rankings/{id}", r -> {
			byId("rankings", r.vars.get("id"));
			JSONObject mine;
			try {
				mine = rankingScore.handle(r).getJSONObject("score");
			} catch (Answer none) {
				mine = record("ranking_scores", "ranking_id", Integer.parseInt(r.vars.get("id"))).put("player_id", r.playerId).put("score", r.body.getDouble("score"));
			}
			mine.put("score", Math.max(mine.getDouble("score"), r.body.getDouble("score")));
			if (r.body.has("extra")) {
				mine.put("extra", r.body.getString("extra"));
			}
			JSONObject ranked = rankingScore.handle(r);
			return new JSONObject(ranked.getJSONObject("score").toString()).put("rank", ranked.get("rank"));
		});
		route("PUT", "/v1/rankings/{id}/rewards", r -> {
			int rank = rankingScore.handle(r).getInt("rank");
			for (JSONObject claim : rows("ranking_reward_claims")) {
				if (claim.optString("ranking_id").equals(r.vars.get("id")) && claim.optInt("player_id") == r.playerId) {
					throw new Answer(409, "The rewards are claimed");
				}
			}
			JSONArray rewards = new JSONArray();
			for (JSONObject reward : rows("ranking_rewards")) {
				if (reward.optString("ranking_id").equals(r.vars.get("id")) && reward.optInt("rank_from") <= rank && rank <= reward.optInt("rank_to")) {
					rewards.put(reward);
				}
			}
			record("ranking_reward_claims", "ranking_id", r.vars.get("id")).put("player_id", r.playerId);
			return new JSONObject().put("rank", rank).put("rewards", rewards);
		});
		route("GET", "/v1/ranking_masters/{keys}", r -> new JSONObject().put("rankings", matching("rankings", "key", r.vars.get("keys"))));
		route("GET", "/v1/regular_ranking/categories", r -> page("regular_ranking_categories", r));
		Handler regularRanks = r -> { // the scores of category r.vars "category", target "target", best first, each with its rank
			List<JSONObject> scores = new ArrayList<>();
			for (JSONObject row : rows("regular_ranking_scores")) {
				if (row.optString("category_id").equals(r.vars.get("category")) && row.optString("target_id").equals(r.vars.get("target"))) {
					scores.add(new JSONObject(row.toString()));
				}
			}
			scores.sort((a, b) -> Double.compare(b.optDouble("score"), a.optDouble("score")));
			JSONArray ranks = new JSONArray();
			for (int i = 0; i < scores.size(); i++) {
				ranks.put(scores.get(i).put("rank", i + 1));
			}
			return new JSONObject().put("ranks", ranks);
		};
		route("GET", "/v1/regular_ranking/categories/{category}", r -> {
			List<JSONObject> targets = new ArrayList<>();
			for (JSONObject row : rows("regular_ranking_targets")) {
				if (row.optString("category_id").equals(r.vars.get("category"))) {
					targets.add(row);
				}
			}
			String order = r.query.getOrDefault("sort_by_target_id", "default");
			if (!order.equals("default")) {
				targets.sort((a, b) -> (order.equals("desc") ? -1 : 1) * a.optString("target_id").compareTo(b.optString("target_id")));
			}
			int ipp = Integer.parseInt(r.query.get("ipp"));
			int from = Math.min(targets.size(), (Integer.parseInt(r.query.get("page")) - 1) * ipp);
			return new JSONObject().put("targets", new JSONArray(targets.subList(from, Math.min(targets.size(), from + ipp)))).put("total", targets.size());
		});
		route("GET", "/v1/regular_ranking/categories/{category}/{target}", r -> {
			JSONArray ranks = regularRanks.handle(r).getJSONArray("ranks");
			int ipp = Integer.parseInt(r.query.get("ipp"));
			int from = (Integer.parseInt(r.query.get("page")) - 1) * ipp;
			JSONArray shown = new JSONArray();
			for (int i = from; i < Math.min(ranks.length(), from + ipp); i++) {
				shown.put(ranks.get(i));
			}
			return new JSONObject().put("ranks", shown).put("total", ranks.length());
		});
		route("GET", "/v1/regular_ranking/categories/{category}/{target}/around", r -> {
			// from ranks above the player to "to" ranks below
			JSONArray ranks = regularRanks.handle(r).getJSONArray("ranks");
			int player = r.query.containsKey("player_id") ? Integer.parseInt(r.query.get("player_id")) : r.playerId;
			for (int i = 0; i < ranks.length(); i++) {
				if (ranks.getJSONObject(i).optInt("player_id") == player) {
					JSONArray around = new JSONArray();
					for (int j = Math.max(0, i - Integer.parseInt(r.query.get("from"))); j <= Math.min(ranks.length() - 1, i + Integer.parseInt(r.query.get("to"))); j++) {
						around.put(ranks.get(j));
					}
					return new JSONObject().put("ranks", around);
				}
			}
			throw new Answer(404, "No score of player " + player);
		});
		Handler userToken = r -> { // a new user token for player r.vars "player"; the player's other devices' tokens end unless kept
			int player = Integer.parseInt(r.vars.get("player"));
			if (!r.body.optBoolean("keep_other_player_devices")) {
				for (JSONObject user : rows("users")) {
					if (user.optInt("player_id") == player) {
						user.remove("user_token");
					}
				}
			}
			String token = UUID.randomUUID().toString();
			record("users", "user_token", token).put("player_id", player);
			record("players", "account", "token:" + token).put("player_id", player);
			return new JSONObject().put("player_id", player).put("user_token", token);
		};
		route("POST", "/v2/passphrase", r -> {
			for (JSONObject old : rows("passphrases")) {
				if (old.optInt("player_id") == r.playerId) {
					old.remove("passphrase");
				}
			}
			String passphrase = UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
			record("passphrases", "passphrase", passphrase).put("player_id", r.playerId);
			return new JSONObject().put("passphrase", passphrase);
		});
		open("POST", "/v2/token/passphrase", r -> {
			JSONObject row = find("passphrases", "passphrase", r.body.getString("passphrase"));
			if (row == null || (r.body.has("original_player_id") && r.body.getInt("original_player_id") != row.getInt("player_id"))) {
				throw new Answer(404, "No such passphrase");
			}
			row.remove("passphrase");
			r.vars.put("player", row.getString("player_id"));
			return userToken.handle(r);
		});
		open("POST", "/v2/token/facebook/access_token", r -> {
			// the access token stands for the Facebook account that Facebook's SDK signed in (as in
			// "facebook_linkage"): the player linked to it, or a new one, linked
			String account = r.body.getString("access_token");
			JSONObject link = find("facebook_linkage", "facebook_account", account);
			link = link != null ? link : record("facebook_linkage", "facebook_account", account).put("player_id", playerFor("facebook:" + account));
			r.vars.put("player", link.getString("player_id"));
			return userToken.handle(r);
		});
		Handler logs = r -> { // kept in the table named by the endpoint
			JSONArray sent = r.body.getJSONArray("logs");
			for (int i = 0; i < sent.length(); i++) {
				put(r.path, sent.getJSONObject(i).put("player_id", r.playerId));
			}
			return new JSONObject().put("received", sent.length());
		};
		route("POST", "/v1/logs", logs);
		route("POST", "/v2/logs", logs);
		route("POST", "/v1/hadoop_logs", logs);
		route("GET", "/v1/common_template/{name}", r -> {
			JSONObject template = find("common_templates", "name", r.vars.get("name"));
			if (template == null) {
				throw new Answer(404, "No common template " + r.vars.get("name"));
			}
			return template;
		});
		Handler inquiryResponse = r -> { // the player's inquiry response r.vars "uid"
			for (JSONObject row : rows("inquiry_responses")) {
				if (row.optString("uid").equals(r.vars.get("uid")) && row.optInt("player_id") == r.playerId) {
					return row;
				}
			}
			throw new Answer(404, "No inquiry response " + r.vars.get("uid"));
		};
		route("GET", "/v1/inquiry_responses/number", r -> {
			int number = 0;
			String query = r.query.getOrDefault("search_query", "");
			for (JSONObject row : rows("inquiry_responses")) {
				number += row.optInt("player_id") == r.playerId && (row.optString("subject") + "\n" + row.optString("body")).contains(query) ? 1 : 0;
			}
			return new JSONObject().put("number", number);
		});
		route("GET", "/v1/inquiry_responses", r -> {
			JSONArray mine = new JSONArray();
			for (JSONObject row : rows("inquiry_responses")) {
				if (row.optInt("player_id") == r.playerId) {
					mine.put(row);
				}
			}
			int ipp = Integer.parseInt(r.query.get("ipp"));
			int from = (Integer.parseInt(r.query.get("page")) - 1) * ipp;
			JSONArray shown = new JSONArray();
			for (int i = Math.max(0, from); i < Math.min(mine.length(), from + ipp); i++) {
				shown.put(mine.get(i));
			}
			return new JSONObject().put("inquiry_responses", shown).put("total", mine.length());
		});
		route("GET", "/v1/inquiry_responses/{uid}", inquiryResponse);
		route("PUT", "/v1/inquiry_responses/{uid}", r -> inquiryResponse.handle(r).put("state", r.body.getInt("state")));
		route("DELETE", "/v1/inquiry_responses/{uid}", r -> {
			JSONObject row = inquiryResponse.handle(r);
			tables.put("inquiry_responses", new JSONArray(rows("inquiry_responses").stream().filter(x -> x != row).collect(java.util.stream.Collectors.toList())));
			return row;
		});
		route("POST", "/v1/inquiries", r -> {
			if (r.body.has("in_reply_to_uid")) {
				r.vars.put("uid", r.body.getString("in_reply_to_uid"));
				inquiryResponse.handle(r);
			}
			JSONObject inquiry = new JSONObject(r.body.toString()).put("uid", rows("inquiries").size() + 1).put("player_id", r.playerId);
			put("inquiries", inquiry);
			return inquiry;
		});

		// piece 5: birthdays and age zones, achievements and repeated achievements (with the player
		// data saved at their claim), NG words, item set probabilities. The operator puts
		// {"key","title","prize"} in "achievements", {"key","title"} in "repeated_achievements",
		// {"word"} in "ng_words", and {"item_set","item","group_key","weight"} in "item_set_items".
		Handler ageZone = r -> { // of player r.vars "player": 0 not set, 1 under 16, 2 under 20, 3 adult
			JSONObject birthday = find("birthdays", "player_id", r.vars.get("player"));
			if (birthday == null) {
				return new JSONObject().put("age_zone", 0);
			}
			java.time.YearMonth now = java.time.YearMonth.now();
			int age = (now.getYear() * 12 + now.getMonthValue() - birthday.getInt("year") * 12 - birthday.getInt("month")) / 12;
			return new JSONObject().put("age_zone", age < 16 ? 1 : age < 20 ? 2 : 3);
		};
		route("PUT", "/v1/birthday", r -> {
			r.vars.put("player", String.valueOf(r.playerId));
			JSONObject birthday = find("birthdays", "player_id", r.vars.get("player"));
			birthday = birthday != null ? birthday : record("birthdays", "player_id", r.playerId);
			birthday.put("year", r.body.getInt("year")).put("month", r.body.getInt("month"));
			return new JSONObject(birthday.toString()).put("age_zone", ageZone.handle(r).get("age_zone"));
		});
		route("GET", "/v1/birthday/age_zone", r -> {
			r.vars.put("player", String.valueOf(r.playerId));
			return ageZone.handle(r);
		});
		route("GET", "/v1/birthday/age_matching", r -> {
			r.vars.put("player", String.valueOf(r.playerId));
			int mine = ageZone.handle(r).getInt("age_zone");
			JSONArray matching = new JSONArray();
			for (String player : r.query.get("player_ids").split(",")) {
				r.vars.put("player", player);
				int theirs = ageZone.handle(r).getInt("age_zone");
				matching.put(new JSONObject().put("player_id", Integer.parseInt(player)).put("is_matched", mine != 0 && mine == theirs));
			}
			return new JSONObject().put("age_matching", matching);
		});
		Handler achievementState = r -> { // masters of table r.vars "table" (keys r.vars "keys", or all) with the player's state
			JSONArray masters = r.vars.containsKey("keys") ? matching(r.vars.get("table"), "key", r.vars.get("keys")) : new JSONArray(rows(r.vars.get("table")));
			JSONArray states = new JSONArray();
			for (int i = 0; i < masters.length(); i++) {
				JSONObject state = new JSONObject(masters.getJSONObject(i).toString()).put("count", 0).put("received", false);
				for (JSONObject row : rows("achievement_records")) {
					if (row.optInt("player_id") == r.playerId && row.optString("key").equals(state.getString("key"))) {
						state.put("count", row.get("count")).put("received", row.get("received"));
					}
				}
				states.put(state);
			}
			return new JSONObject().put(r.vars.get("table"), states);
		};
		Handler claim = r -> { // claims the keys in the body among the tables in r.vars "table" (comma-separated)
			JSONArray keys = r.body.getJSONArray("keys");
			List<String> tablesOfClaim = Arrays.asList(r.vars.get("table").split(","));
			List<JSONObject> claimed = new ArrayList<>();
			for (int i = 0; i < keys.length(); i++) {
				String key = keys.getString(i);
				JSONObject record = null;
				for (JSONObject row : rows("achievement_records")) {
					record = row.optInt("player_id") == r.playerId && row.optString("key").equals(key) ? row : record;
				}
				boolean repeated = tablesOfClaim.contains("repeated_achievements") && find("repeated_achievements", "key", key) != null;
				if (!repeated && !(tablesOfClaim.contains("achievements") && find("achievements", "key", key) != null)) {
					throw new Answer(404, "No achievement " + key);
				}
				if (!repeated && record != null) {
					throw new Answer(409, "The achievement " + key + " is claimed");
				}
				claimed.add(record != null ? record : new JSONObject().put("player_id", r.playerId).put("key", key).put("count", 0));
			}
			for (JSONObject record : claimed) {
				if (record.getInt("count") == 0) {
					put("achievement_records", record);
				}
				record.put("count", record.getInt("count") + 1).put("received", r.body.optBoolean("as_received", true));
			}
			return new JSONObject().put("achievements", new JSONArray(claimed));
		};
		route("GET", "/v1/achievements", r -> {
			r.vars.put("table", "achievements");
			return achievementState.handle(r);
		});
		route("GET", "/v1/achievements/{keys}", r -> {
			r.vars.put("table", "achievements");
			return achievementState.handle(r);
		});
		route("POST", "/v1/achievements", r -> {
			r.vars.put("table", "achievements");
			return claim.handle(r);
		});
		route("GET", "/v1/repeated_achievements", r -> {
			r.vars.put("table", "repeated_achievements");
			return achievementState.handle(r);
		});
		route("GET", "/v1/repeated_achievements/{keys}", r -> {
			r.vars.put("table", "repeated_achievements");
			return achievementState.handle(r);
		});
		route("POST", "/v1/repeated_achievements", r -> {
			r.vars.put("table", "repeated_achievements");
			return claim.handle(r);
		});
		Handler claimAndSave = r -> { // PUT replaces each named player data, PATCH merges an object into it
			r.vars.put("table", "achievements,repeated_achievements");
			JSONObject answer = claim.handle(r);
			save(r, r.vars.get("names"), r.body.getJSONObject("player_saved_data"));
			return answer;
		};
		route("PUT", "/v2/player/{names}/achievements", claimAndSave);
		route("PATCH", "/v2/player/{names}/achievements", claimAndSave);
		route("GET", "/v1/ng_words", r -> {
			JSONArray words = new JSONArray();
			for (JSONObject row : rows("ng_words")) {
				words.put(row.getString("word"));
			}
			return new JSONObject().put("ng_words", words);
		});
		route("POST", "/v1/ng_words/validation", r -> {
			JSONObject targets = r.body.getJSONObject("targets");
			JSONObject results = new JSONObject();
			for (java.util.Iterator<String> it = targets.keys(); it.hasNext(); ) {
				String name = it.next();
				JSONArray found = new JSONArray();
				for (JSONObject row : rows("ng_words")) {
					if (targets.getString(name).contains(row.getString("word"))) {
						found.put(row.getString("word"));
					}
				}
				results.put(name, new JSONObject().put("is_valid", found.length() == 0).put("ng_words", found));
			}
			return new JSONObject().put("results", results);
		});
		route("GET", "/v3/item_set/{name}/items", r -> {
			// each item's and each group's share of the set's weight, in percent with the asked digits
			List<JSONObject> items = new ArrayList<>();
			Map<String, Double> groups = new java.util.LinkedHashMap<>();
			double total = 0;
			for (JSONObject row : rows("item_set_items")) {
				if (row.optString("item_set").equals(r.vars.get("name"))) {
					items.add(row);
					total += row.getDouble("weight");
					groups.merge(row.optString("group_key"), row.getDouble("weight"), Double::sum);
				}
			}
			if (items.isEmpty()) {
				throw new Answer(404, "No item set " + r.vars.get("name"));
			}
			int itemDigits = Integer.parseInt(r.query.get("item_probability_display_digit"));
			int groupDigits = Integer.parseInt(r.query.get("group_key_probability_display_digit"));
			JSONArray itemShares = new JSONArray();
			for (JSONObject item : items) {
				itemShares.put(new JSONObject().put("item", item.get("item")).put("group_key", item.optString("group_key"))
						.put("probability", java.math.BigDecimal.valueOf(item.getDouble("weight") * 100 / total).setScale(itemDigits, java.math.RoundingMode.HALF_UP).toPlainString()));
			}
			JSONArray groupShares = new JSONArray();
			for (Map.Entry<String, Double> group : groups.entrySet()) {
				groupShares.put(new JSONObject().put("group_key", group.getKey())
						.put("probability", java.math.BigDecimal.valueOf(group.getValue() * 100 / total).setScale(groupDigits, java.math.RoundingMode.HALF_UP).toPlainString()));
			}
			return new JSONObject().put("items", itemShares).put("groups", groupShares);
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

		// piece 6: opinions, bulletin board, linkage token, normal lots, player counters, master groups, blacklist
		// opinions: the operator puts {"id", "name"} of each category in "opinion_category"; posted ones are kept in "opinion"
		route("GET", "/v1/opinion/categories", r -> new JSONObject().put("opinion_categories", new JSONArray(rows("opinion_category"))));
		route("POST", "/v1/opinion", r -> {
			if (r.body.has("category_id")) {
				byId("opinion_category", r.body.getString("category_id"));
			}
			JSONObject opinion = new JSONObject(r.body.toString()).put("id", nextId("opinion")).put("player_id", r.playerId);
			put("opinion", opinion);
			return new JSONObject().put("opinion_id", opinion.get("id"));
		});
		// bulletin board: threads in "bbs_thread", their comments (numbered from 1) in "bbs_comment", marks in "bbs_mark";
		// a thread's absent player id list lets everyone read, write or update it, a given one only those and the owner
		route("GET", "/v1/bbs/threads", r -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject thread : rows("bbs_thread")) {
				if (allowed(thread, "read_player_ids", r.playerId) && matches(thread, "owner_id", r.query.get("thread_owner_id"))
						&& matches(thread, "thread_group", r.query.get("thread_group"))
						&& !("1".equals(r.query.get("exclude_blocked_threads")) && blacklisted(r.playerId, thread.getInt("owner_id")))) {
					found.add(thread);
				}
			}
			sort(found, "1".equals(r.query.get("sort_key")) ? "bumped" : "id", r);
			return pageOf("bbs_threads", found, r);
		});
		route("POST", "/v1/bbs/threads", r -> {
			JSONObject thread = new JSONObject(r.body.toString()).put("id", nextId("bbs_thread")).put("owner_id", r.playerId)
					.put("comment_count", 0).put("bumped", received.size());
			put("bbs_thread", thread);
			return thread;
		});
		route("PUT", "/v1/bbs/threads/{id}", r -> {
			JSONObject thread = thread(r, "update_player_ids");
			JSONObject updated = new JSONObject(r.body.toString());
			for (String key : new String[] { "id", "owner_id", "comment_count", "bumped" }) {
				updated.put(key, thread.get(key));
			}
			remove("bbs_thread", thread);
			put("bbs_thread", updated);
			return updated;
		});
		route("DELETE", "/v1/bbs/threads/{id}", r -> {
			JSONObject thread = thread(r, "read_player_ids");
			if (thread.getInt("owner_id") != r.playerId) {
				throw new Answer(403, "Not the thread's owner");
			}
			remove("bbs_thread", thread);
			return thread;
		});
		route("GET", "/v1/bbs/threads/{id}/comments", r -> {
			JSONObject thread = thread(r, "read_player_ids");
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject comment : rows("bbs_comment")) {
				if (comment.getInt("thread_id") == thread.getInt("id") && matches(comment, "writer_id", r.query.get("writer_id"))
						&& !("1".equals(r.query.get("exclude_deleted")) && comment.optBoolean("deleted"))) {
					found.add(comment);
				}
			}
			sort(found, "index", r);
			return pageOf("bbs_comments", found, r);
		});
		route("POST", "/v1/bbs/threads/{id}/comments", r -> {
			JSONObject thread = thread(r, "write_player_ids");
			if (thread.optInt("apply_owner_blacklist") == 1 && blacklisted(thread.getInt("owner_id"), r.playerId)) {
				throw new Answer(403, "On the thread owner's blacklist");
			}
			if (thread.optInt("max_comments") > 0 && thread.getInt("comment_count") >= thread.getInt("max_comments")) {
				throw new Answer(409, "The thread is full");
			}
			checkLength(thread, r.body);
			JSONObject comment = new JSONObject(r.body.toString()).put("thread_id", thread.get("id"))
					.put("index", thread.getInt("comment_count") + 1).put("writer_id", r.playerId);
			thread.put("comment_count", comment.get("index"));
			if (!comment.optBoolean("sage")) {
				thread.put("bumped", received.size());
			}
			put("bbs_comment", comment);
			return comment;
		});
		route("GET", "/v1/bbs/threads/{id}/comments/{index}", r -> comment(r, thread(r, "read_player_ids")));
		route("PUT", "/v1/bbs/threads/{id}/comments/{index}", r -> {
			JSONObject thread = thread(r, "write_player_ids");
			JSONObject comment = comment(r, thread);
			if (comment.getInt("writer_id") != r.playerId) {
				throw new Answer(403, "Not the comment's writer");
			}
			checkLength(thread, r.body);
			JSONObject updated = new JSONObject(r.body.toString());
			for (String key : new String[] { "thread_id", "index", "writer_id" }) {
				updated.put(key, comment.get(key));
			}
			remove("bbs_comment", comment);
			put("bbs_comment", updated);
			return updated;
		});
		route("DELETE", "/v1/bbs/threads/{id}/comments/{index}", r -> {
			JSONObject thread = thread(r, "read_player_ids");
			JSONObject comment = comment(r, thread);
			if (comment.getInt("writer_id") != r.playerId && thread.getInt("owner_id") != r.playerId) {
				throw new Answer(403, "Neither the comment's writer nor the thread's owner");
			}
			comment.remove("content");
			return comment.put("deleted", true);
		});
		route("GET", "/v1/bbs/threads/{id}/comments/{index}/marks", r -> {
			JSONObject comment = comment(r, thread(r, "read_player_ids"));
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject mark : rows("bbs_mark")) {
				if (mark.get("thread_id").equals(comment.get("thread_id")) && mark.get("index").equals(comment.get("index"))
						&& matches(mark, "mark_type", r.query.get("mark_type"))) {
					found.add(mark);
				}
			}
			return pageOf("bbs_marks", found, r);
		});
		route("POST", "/v1/bbs/threads/{id}/comments/{index}/marks", r -> {
			JSONObject comment = comment(r, thread(r, "read_player_ids"));
			if (mark(comment, r.playerId, r.body.getString("mark_type")) != null) {
				throw new Answer(409, "Already marked");
			}
			JSONObject mark = new JSONObject().put("thread_id", comment.get("thread_id")).put("index", comment.get("index"))
					.put("player_id", r.playerId).put("mark_type", r.body.getInt("mark_type"));
			put("bbs_mark", mark);
			return mark;
		});
		route("DELETE", "/v1/bbs/threads/{id}/comments/{index}/marks/{type}", r -> {
			JSONObject mark = mark(comment(r, thread(r, "read_player_ids")), r.playerId, r.vars.get("type"));
			if (mark == null) {
				throw new Answer(404, "Not marked");
			}
			remove("bbs_mark", mark);
			return mark;
		});
		// the game server linkage: a token for the player, kept in "player_token"
		route("POST", "/v1/game_server_linkage/player_token", r -> {
			String token = UUID.randomUUID().toString();
			record("player_token", "player_token", token).put("player_id", r.playerId);
			return new JSONObject().put("player_token", token);
		});
		// normal lots: the operator puts {"product_id", "item_id", "weight"} in "normal_lot_item"; each draw is by weight
		route("GET", "/v1/normal_lot_product/normal_lot_items/{product}", r -> {
			List<JSONObject> items = new ArrayList<>();
			int total = 0;
			for (JSONObject item : rows("normal_lot_item")) {
				if (item.optString("product_id").equals(r.vars.get("product"))) {
					items.add(item);
					total += item.optInt("weight", 1);
				}
			}
			int quantity = Integer.parseInt(r.query.getOrDefault("quantity", "1"));
			if (items.isEmpty() || quantity < 1) {
				throw new Answer(items.isEmpty() ? 404 : 400, items.isEmpty() ? "No normal lot product " + r.vars.get("product") : "Bad quantity " + quantity);
			}
			JSONArray drawn = new JSONArray();
			for (int i = 0; i < quantity; i++) {
				int at = java.util.concurrent.ThreadLocalRandom.current().nextInt(total);
				for (JSONObject item : items) {
					if ((at -= item.optInt("weight", 1)) < 0) {
						drawn.put(item);
						break;
					}
				}
			}
			return new JSONObject().put("normal_lot_items", drawn);
		});
		// player counters: the operator puts {"name", "label"} of each master in "player_counter_master"; counts are kept in "player_counter"
		route("GET", "/v1/player_counter/masters", r -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject master : rows("player_counter_master")) {
				if (matches(master, "label", r.query.get("label"))) {
					found.add(master);
				}
			}
			return pageOf("player_counter_masters", found, r);
		});
		route("GET", "/v1/player_counter/masters/{name}", r -> {
			counter(0, r.vars.get("name"), 0);
			JSONArray counters = new JSONArray();
			for (String id : r.query.getOrDefault("player_ids", "").split(",")) {
				counters.put(counter(Integer.parseInt(id), r.vars.get("name"), 0));
			}
			return new JSONObject().put("player_counters", counters);
		});
		route("PUT", "/v1/player_counter/masters/{name}", r -> counter(r.body.getInt("player_id"), r.vars.get("name"), r.body.getInt("count_delta")));
		route("PUT", "/v1/player_counter/multi_get", r -> {
			JSONArray answer = new JSONArray();
			JSONArray targets = r.body.getJSONArray("target_counters");
			for (int i = 0; i < targets.length(); i++) {
				JSONArray names = targets.getJSONObject(i).getJSONArray("player_counter_master_names");
				for (int j = 0; j < names.length(); j++) {
					answer.put(counter(targets.getJSONObject(i).getInt("player_id"), names.getString(j), 0));
				}
			}
			return new JSONObject().put("player_counters", answer);
		});
		route("PUT", "/v1/player_counter/multi_update", r -> {
			JSONArray updates = r.body.getJSONArray("counter_update_info");
			for (int i = 0; i < updates.length(); i++) {
				counter(0, updates.getJSONObject(i).optString("player_counter_master_name"), 0);
			}
			JSONArray answer = new JSONArray();
			for (int i = 0; i < updates.length(); i++) {
				JSONObject update = updates.getJSONObject(i);
				answer.put(counter(update.getInt("player_id"), update.getString("player_counter_master_name"), update.getInt("count_delta")));
			}
			return new JSONObject().put("player_counters", answer);
		});
		// master groups: the operator puts {"name", ...} of each in "master_group"
		route("GET", "/v1/master_groups", r -> {
			JSONArray names = new JSONArray();
			for (JSONObject group : rows("master_group")) {
				names.put(group.optString("name"));
			}
			return new JSONObject().put("master_groups", names);
		});
		route("GET", "/v1/master_groups/{names}", r -> {
			JSONArray groups = new JSONArray();
			for (String name : r.vars.get("names").split(",")) {
				JSONObject group = find("master_group", "name", name);
				if (group == null) {
					throw new Answer(404, "No master group " + name);
				}
				groups.put(group);
			}
			return new JSONObject().put("master_groups", groups);
		});
		// the player blacklist: {"player_id" (whose list), "blacklisted_player_id"} in "player_blacklist"
		route("GET", "/v1/player_blacklist", r -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject row : rows("player_blacklist")) {
				if (row.getInt("player_id") == r.playerId) {
					found.add(new JSONObject().put("player_id", row.get("blacklisted_player_id")));
				}
			}
			return pageOf("player_blacklist", found, r);
		});
		route("GET", "/v1/player_blacklist/blacklist/{id}/blacklisted", r -> new JSONObject().put("player_id", Integer.parseInt(r.vars.get("id")))
				.put("blacklisted", blacklisted(r.playerId, Integer.parseInt(r.vars.get("id")))));

		// piece 7: the blacklist (is on the blacklist of, add, remove), voting, guilds
		route("GET", "/v1/player_blacklist/{id}", r -> new JSONObject().put("player_id", Integer.parseInt(r.vars.get("id")))
				.put("is_on_blacklist", blacklisted(Integer.parseInt(r.vars.get("id")), r.playerId)));
		route("POST", "/v1/player_blacklist", r -> {
			JSONArray ids = r.body.getJSONArray("player_ids");
			for (int i = 0; i < ids.length(); i++) {
				if (ids.getInt(i) != r.playerId && !blacklisted(r.playerId, ids.getInt(i))) {
					record("player_blacklist", "player_id", r.playerId).put("blacklisted_player_id", ids.getInt(i));
				}
			}
			return blacklist(r.playerId);
		});
		route("PUT", "/v1/player_blacklist/remove", r -> {
			JSONArray ids = r.body.getJSONArray("player_ids");
			for (JSONObject row : rows("player_blacklist")) {
				for (int i = 0; i < ids.length(); i++) {
					if (row.getInt("player_id") == r.playerId && row.getInt("blacklisted_player_id") == ids.getInt(i)) {
						remove("player_blacklist", row);
					}
				}
			}
			return blacklist(r.playerId);
		});
		// voting: the operator puts {"unique_key", "box_keys": [...], "starts_at", "ends_at" (unix time)} in "voting_schedule"; votes are kept in "vote"
		route("GET", "/v1/voting/schedules", r -> {
			List<String> keys = r.query.containsKey("unique_keys") ? Arrays.asList(r.query.get("unique_keys").split(",")) : null;
			JSONArray found = new JSONArray();
			for (JSONObject schedule : rows("voting_schedule")) {
				if (open(schedule) && (keys == null || keys.contains(schedule.optString("unique_key")))) {
					found.put(schedule);
				}
			}
			return new JSONObject().put("voting_schedules", found);
		});
		route("GET", "/v1/voting/counts", r -> votes(r, 0));
		route("GET", "/v1/voting/me/counts", r -> votes(r, r.playerId));
		route("POST", "/v1/voting/vote", r -> {
			JSONObject schedule = find("voting_schedule", "unique_key", r.body.optString("unique_key"));
			if (schedule == null || !open(schedule)) {
				throw new Answer(schedule == null ? 404 : 409, schedule == null ? "No voting " + r.body.optString("unique_key") : "The voting is closed");
			}
			if (!contains(schedule.getJSONArray("box_keys"), r.body.optString("box_key")) || r.body.optInt("num_of_votes") < 1) {
				throw new Answer(400, "No box " + r.body.optString("box_key") + " or no votes");
			}
			JSONObject vote = new JSONObject(r.body.toString()).put("player_id", r.playerId).put("voted_at", System.currentTimeMillis() / 1000);
			put("vote", vote);
			return vote;
		});
		// guilds: the operator puts {"id", "name"} of each policy in "guild_policy", and points for a player to claim,
		// {"player_id", "point"}, in "guild_point_reward"; guilds, with their members in order, are kept in "guild",
		// join requests in "guild_request"
		route("GET", "/v1/guild/policies", r -> new JSONObject().put("guild_policies", new JSONArray(rows("guild_policy"))));
		route("GET", "/v1/guild/me/status", r -> {
			JSONObject guild = guildOf(r.playerId);
			JSONObject request = find("guild_request", "player_id", String.valueOf(r.playerId));
			return new JSONObject().put("guild_id", guild != null ? guild.get("id") : null)
					.put("is_master", guild != null && guild.getInt("master_player_id") == r.playerId)
					.put("requesting_guild_id", request != null ? request.get("guild_id") : null);
		});
		route("GET", "/v1/guild/search", r -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject guild : rows("guild")) {
				if (guild.optString("name").contains(r.query.getOrDefault("name", ""))
						&& guild.getInt("point") >= Integer.parseInt(r.query.getOrDefault("point_from", "0"))
						&& guild.getInt("point") <= Integer.parseInt(r.query.getOrDefault("point_to", "" + Integer.MAX_VALUE))
						&& matches(guild, "policy_id", r.query.get("guild_policy_id")) && matches(guild, "master_player_id", r.query.get("master_player_id"))) {
					found.add(guild);
				}
			}
			sort(found, "1".equals(r.query.get("sort_key")) ? "point" : "id", r);
			return pageOf("guilds", found, r);
		});
		route("GET", "/v1/guild/{id}", r -> byId("guild", r.vars.get("id")));
		route("GET", "/v1/guild/{id}/members", r -> new JSONObject().put("members", byId("guild", r.vars.get("id")).getJSONArray("members")));
		route("POST", "/v1/guild", r -> {
			if (guildOf(r.playerId) != null) {
				throw new Answer(409, "Already in a guild");
			}
			byId("guild_policy", r.body.getString("policy_id"));
			JSONObject guild = new JSONObject(r.body.toString()).put("id", nextId("guild")).put("master_player_id", r.playerId)
					.put("point", 0).put("is_recruiting", true).put("members", new JSONArray().put(newMember(r.playerId)));
			put("guild", guild);
			for (JSONObject request : rows("guild_request")) {
				if (request.getInt("player_id") == r.playerId) {
					remove("guild_request", request);
				}
			}
			return guild;
		});
		route("PUT", "/v1/guild", r -> {
			JSONObject guild = myGuild(r, true);
			byId("guild_policy", r.body.getString("policy_id"));
			for (String key : new String[] { "name", "description", "policy_id", "is_recruiting" }) {
				if (r.body.has(key)) {
					guild.put(key, r.body.get(key));
				}
			}
			return guild;
		});
		route("POST", "/v1/guild/delete", r -> {
			JSONObject guild = myGuild(r, true);
			remove("guild", guild);
			for (JSONObject request : rows("guild_request")) {
				if (request.get("guild_id").equals(guild.get("id"))) {
					remove("guild_request", request);
				}
			}
			return new JSONObject().put("guild_id", guild.get("id"));
		});
		route("POST", "/v1/guild/request/{id}", r -> {
			if (guildOf(r.playerId) != null || find("guild_request", "player_id", String.valueOf(r.playerId)) != null) {
				throw new Answer(409, "Already in a guild or asking to join one");
			}
			JSONObject guild = byId("guild", r.vars.get("id"));
			if (!guild.optBoolean("is_recruiting")) {
				throw new Answer(409, "The guild is not recruiting");
			}
			JSONObject request = new JSONObject().put("guild_id", guild.get("id")).put("player_id", r.playerId);
			put("guild_request", request);
			return request;
		});
		route("DELETE", "/v1/guild/request", r -> {
			JSONObject request = find("guild_request", "player_id", String.valueOf(r.playerId));
			if (request == null) {
				throw new Answer(404, "No guild request");
			}
			remove("guild_request", request);
			return request;
		});
		route("POST", "/v1/guild/request/{player}/acceptance", r -> {
			JSONObject guild = myGuild(r, true);
			remove("guild_request", request(guild, r.vars.get("player")));
			guild.getJSONArray("members").put(newMember(Integer.parseInt(r.vars.get("player"))));
			return guild;
		});
		route("POST", "/v1/guild/request/{player}/rejection", r -> {
			JSONObject request = request(myGuild(r, true), r.vars.get("player"));
			remove("guild_request", request);
			return request;
		});
		route("DELETE", "/v1/guild/member/{player}", r -> {
			JSONObject guild = myGuild(r, true);
			int player = Integer.parseInt(r.vars.get("player"));
			if (player == r.playerId || member(guild, player) == null) {
				throw new Answer(player == r.playerId ? 400 : 404, player == r.playerId ? "The master can't remove oneself" : "No member " + player);
			}
			return removeMember(guild, player);
		});
		route("PUT", "/v1/guild/member/order", r -> {
			JSONObject guild = myGuild(r, true);
			List<JSONObject> members = members(guild);
			List<JSONObject> moved = new ArrayList<>();
			JSONArray ids = r.body.getJSONArray("member_player_ids");
			for (int i = 0; i < ids.length(); i++) {
				if (member(guild, ids.getInt(i)) == null) {
					throw new Answer(400, "No member " + ids.getInt(i));
				}
				moved.add(member(guild, ids.getInt(i)));
			}
			members.removeAll(moved);
			int index = r.body.getInt("index");
			if (index < 0 || index > members.size()) {
				throw new Answer(400, "Bad index " + index);
			}
			members.addAll(index, moved);
			return guild.put("members", new JSONArray(members));
		});
		route("POST", "/v1/guild/leave", r -> {
			JSONObject guild = myGuild(r, false);
			if (guild.getInt("master_player_id") == r.playerId) {
				throw new Answer(409, "The master can't leave");
			}
			return removeMember(guild, r.playerId);
		});
		route("POST", "/v1/guild/donate_point", r -> {
			JSONObject guild = myGuild(r, false);
			int point = r.body.getInt("point");
			if (point < 1) {
				throw new Answer(400, "Bad point " + point);
			}
			JSONObject member = member(guild, r.playerId);
			member.put("donated_point", member.getInt("donated_point") + point);
			return guild.put("point", guild.getInt("point") + point);
		});
		route("POST", "/v1/guild/claim_point", r -> {
			myGuild(r, false);
			int point = 0;
			for (JSONObject reward : rows("guild_point_reward")) {
				if (reward.getInt("player_id") == r.playerId) {
					point += reward.getInt("point");
					remove("guild_point_reward", reward);
				}
			}
			return new JSONObject().put("point", point);
		});
		route("POST", "/v1/guild/deny_guild_master_flag", r -> member(myGuild(r, false), r.playerId).put("deny_guild_master_flag", r.body.getBoolean("deny_flag")));
		route("POST", "/v1/guild/resign/master", r -> {
			JSONObject guild = myGuild(r, true);
			for (JSONObject member : members(guild)) {
				if (member.getInt("player_id") != r.playerId && !member.getBoolean("deny_guild_master_flag")) {
					return guild.put("master_player_id", member.get("player_id"));
				}
			}
			throw new Answer(409, "No member can be the master");
		});

		// piece 8: guild reads and multiple rejection (piece 7's guilds), raid bosses
		// ({"unique_key","name","hp"} of each kind in "raidboss_master"; the bosses met in
		// "raidboss"), step-up lots ("step_up_lot": {"key","name","steps":[{"items":[{"name",
		// "group_key","probability"}]}]}), questionnaires, Twitter linkage
		route("GET", "/v1/guild/me", r -> myGuild(r, false));
		route("GET", "/v1/guild/me/members", r -> new JSONObject().put("members", myGuild(r, false).getJSONArray("members")));
		route("GET", "/v1/guild/players/{ids}", r -> {
			JSONArray players = new JSONArray();
			for (String id : r.vars.get("ids").split(",")) {
				players.put(new JSONObject().put("player_id", Integer.parseInt(id)).putOpt("guild", guildOf(Integer.parseInt(id))));
			}
			return new JSONObject().put("players", players);
		});
		route("GET", "/v1/guild/multiple/{ids}", r -> new JSONObject().put("guilds", matching("guild", "id", r.vars.get("ids"))));
		route("GET", "/v1/guild/requests", r -> {
			JSONObject guild = myGuild(r, true);
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject request : rows("guild_request")) {
				if (request.optInt("guild_id") == guild.getInt("id")) {
					found.add(request);
				}
			}
			if ("1".equals(r.query.get("sort_order"))) {
				Collections.reverse(found);
			}
			return pageOf("guild_requests", found, r);
		});
		route("POST", "/v1/guild/request/multiple/{ids}/rejection", r -> {
			JSONObject guild = myGuild(r, true);
			List<JSONObject> requests = new ArrayList<>();
			for (String id : r.vars.get("ids").split(",")) {
				requests.add(request(guild, id));
			}
			for (JSONObject request : requests) {
				remove("guild_request", request);
			}
			return new JSONObject().put("guild_requests", new JSONArray(requests));
		});
		route("POST", "/v1/raidboss", r -> {
			JSONObject kind = find("raidboss_master", "unique_key", r.body.getString("unique_key"));
			if (kind == null) {
				throw new Answer(404, "No raid boss " + r.body.getString("unique_key"));
			}
			JSONObject boss = new JSONObject(kind.toString()).put("id", rows("raidboss").size() + 1).put("max_hp", kind.getInt("hp"))
					.put("discoverer_player_id", r.playerId).put("attacks", new JSONArray()).put("received_player_ids", new JSONArray());
			put("raidboss", boss);
			return boss;
		});
		for (String method : new String[] { "PUT", "PATCH" }) {
			route(method, "/v1/raidboss/entity", r -> {
				JSONObject boss = byId("raidboss", r.body.getString("entity_id"));
				boss.put("hp", Math.max(0, boss.getInt("hp") - r.body.getInt("damage")));
				boss.getJSONArray("attacks").put(new JSONObject(r.body, new String[] { "damage", "attack_player_count", "effect_id", "number_of_times", "duration_seconds" })
						.put("player_id", r.playerId));
				save(r, String.join(",", names(r.body.getJSONArray("namespaces_for_save"))), r.body.getJSONObject("player_saved_data"));
				return new JSONObject().put("raidboss", boss).put("player_data", dataOf(r.playerId, names(r.body.getJSONArray("namespaces_for_response"))::contains));
			});
			route(method, "/v1/raidboss/entity/received", r -> {
				JSONObject boss = byId("raidboss", r.body.getString("entity_id"));
				if (boss.getInt("hp") > 0 || !attackers(boss).contains(r.playerId)) {
					throw new Answer(400, "No rewards for this player");
				}
				if (ids(boss.getJSONArray("received_player_ids")).contains(r.playerId)) {
					throw new Answer(409, "The rewards are received");
				}
				boss.getJSONArray("received_player_ids").put(r.playerId);
				save(r, String.join(",", names(r.body.getJSONArray("names"))), r.body.getJSONObject("player_saved_data"));
				return new JSONObject().put("raidboss", boss).put("player_data", dataOf(r.playerId, names(r.body.getJSONArray("names"))::contains));
			});
		}
		route("GET", "/v1/raidboss/me/counts", r -> {
			int discovered = 0, attacked = 0;
			for (JSONObject boss : rows("raidboss")) {
				discovered += boss.getInt("discoverer_player_id") == r.playerId ? 1 : 0;
				attacked += attackers(boss).contains(r.playerId) ? 1 : 0;
			}
			return new JSONObject().put("discovered", discovered).put("attacked", attacked);
		});
		route("GET", "/v1/raidboss/me", r -> {
			JSONArray mine = new JSONArray();
			for (JSONObject boss : rows("raidboss")) {
				if (boss.getInt("discoverer_player_id") == r.playerId || attackers(boss).contains(r.playerId)) {
					mine.put(boss);
				}
			}
			return new JSONObject().put("raidbosses", mine);
		});
		route("GET", "/v1/raidboss/{id}", r -> {
			JSONObject boss = byId("raidboss", r.vars.get("id"));
			List<Integer> players = attackers(boss);
			int count = Integer.parseInt(r.query.getOrDefault("player_count", String.valueOf(players.size())));
			JSONArray shown = new JSONArray();
			for (int player : players.subList(0, Math.min(count, players.size()))) {
				shown.put(new JSONObject().put("player_id", player).put("player_data", dataOf(player, Arrays.asList(r.query.get("namespaces").split(","))::contains)));
			}
			return new JSONObject().put("raidboss", boss).put("players", shown);
		});
		route("POST", "/v2/raidboss/entity/help", r -> {
			JSONObject boss = byId("raidboss", r.body.getString("entity_id"));
			// players whose saved number under search_key lies in the range, up to the counts asked
			int limit = Math.max(0, r.body.optInt("friend_player_count", 0)) + Math.max(0, r.body.optInt("other_player_count", 0));
			JSONArray asked = new JSONArray();
			for (JSONObject row : rows("player_data")) {
				double number = row.optDouble("value");
				if (asked.length() < limit && row.getInt("player_id") != r.playerId && row.getString("name").equals(r.body.getString("search_key"))
						&& number >= r.body.getInt("search_number_from") && number <= r.body.getInt("search_number_to")) {
					asked.put(new JSONObject().put("player_id", row.getInt("player_id")).put("player_data", dataOf(row.getInt("player_id"), names(r.body.getJSONArray("namespaces"))::contains)));
				}
			}
			boss.put("help_requested", asked);
			return new JSONObject().put("requested_players", asked);
		});
		route("GET", "/v1/step_up_lot", r -> lots("step_up_lot", r));
		route("GET", "/v3/step_up_lot/{key}/detail", r -> lotDetail("step_up_lot", r));
		route("PUT", "/v1/step_up_lot/{key}/{hash}", r -> drawLot("step_up_lot", r, null));
		route("GET", "/v1/questionnaire", r -> new JSONObject().put("questionnaires", new JSONArray(rows("questionnaire"))));
		oauthSignIn("twitter", "/v1/twitter_linkage", "/v1/token/twitter");
		oauthLinks("twitter", "/v1/twitter_linkage");

		// piece 9: LINE and Facebook sign-in and linkage, shared resources ("shared_resource"; their messages in
		// "shared_resource_message"), multi-currency step-up lots (a step's "prices" keyed by
		// virtual currency id), the player's locale
		oauthSignIn("line", "/v1/line_linkage", "/v1/token/line");
		oauthLinks("line", "/v1/line_linkage");
		// Facebook's linkage status, link and unlink are piece 3's routes
		oauthSignIn("facebook", "/v2/facebook_linkage", "/v2/token/facebook");
		route("POST", "/v1/shared_resources", r -> newResource(r, null));
		route("POST", "/v1/shared_resources/with_unique_key", r -> {
			for (JSONObject row : rows("shared_resource")) {
				if (row.getInt("type") == r.body.getInt("type") && row.optString("unique_key").equals(r.body.getString("unique_key"))) {
					throw new Answer(409, "The unique key is used");
				}
			}
			return newResource(r, r.body.getString("unique_key"));
		});
		route("POST", "/v1/shared_resources/{id}/messages", r -> newMessage(r));
		for (String method : new String[] { "PUT", "PATCH" }) {
			route(method, "/v1/shared_resources/{id}/messages", r -> {
				JSONObject message = newMessage(r);
				save(r, String.join(",", names(r.body.getJSONArray("names"))), r.body.getJSONObject("player_saved_data"));
				return new JSONObject().put("message", message).put("player_data", dataOf(r.playerId, names(r.body.getJSONArray("names"))::contains));
			});
		}
		route("GET", "/v1/shared_resources/{id}/messages", r -> {
			byId("shared_resource", r.vars.get("id"));
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject row : rows("shared_resource_message")) {
				if (row.getString("resource_id").equals(r.vars.get("id"))) {
					found.add(row);
				}
			}
			return orderedPage("messages", found, r);
		});
		route("GET", "/v1/shared_resources/search", r -> {
			// search_op 0: the value as it is; else a value that contains it
			String value = r.query.get("resource_value");
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject row : rows("shared_resource")) {
				String kept = row.getString("resource_value");
				if (row.getString("type").equals(r.query.get("type")) && ("0".equals(r.query.get("search_op")) ? kept.equals(value) : kept.contains(value))) {
					found.add(row);
				}
			}
			return orderedPage("shared_resources", found, r);
		});
		route("GET", "/v1/shared_resources/player_ids/{ids}", r -> new JSONObject().put("shared_resources", matching("shared_resource", "player_id", r.vars.get("ids"))));
		route("GET", "/v1/shared_resources/unique_keys/{type}/{keys}", r -> {
			JSONArray found = new JSONArray();
			for (JSONObject row : rows("shared_resource")) {
				if (row.getString("type").equals(r.vars.get("type")) && Arrays.asList(r.vars.get("keys").split(",")).contains(row.optString("unique_key", null))) {
					found.put(row);
				}
			}
			return new JSONObject().put("shared_resources", found);
		});
		route("GET", "/v1/shared_resources/{ids}", r -> new JSONObject().put("shared_resources", matching("shared_resource", "id", r.vars.get("ids"))));
		route("GET", "/v1/multi_vc_step_up_lot", r -> lots("multi_vc_step_up_lot", r));
		route("GET", "/v1/multi_vc_step_up_lot/{key}/detail", r -> lotDetail("multi_vc_step_up_lot", r));
		route("PUT", "/v1/multi_vc_step_up_lot/{key}/{hash}/{vc}", r -> drawLot("multi_vc_step_up_lot", r, r.vars.get("vc")));
		route("POST", "/v1/players/@me/player_locale", r -> {
			JSONObject locale = find("player_locale", "player_id", String.valueOf(r.playerId));
			if (locale == null) {
				locale = record("player_locale", "player_id", r.playerId);
			}
			return locale.put("country", r.body.getString("country")).put("language", r.body.getString("language"));
		});
		route("GET", "/v1/players/@me/player_locale", r -> {
			JSONObject locale = find("player_locale", "player_id", String.valueOf(r.playerId));
			if (locale == null) {
				throw new Answer(404, "No locale set");
			}
			return locale;
		});
	}

	private GameServer() {
	}

	/** Adds an endpoint that needs a session. */
	public static synchronized void route(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern, true, handler));
	}

	/** Adds an endpoint that needs no session. */
	private static synchronized void open(String method, String pattern, Handler handler) {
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
	private static JSONArray matching(String table, String field, String values) {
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
	private static JSONObject page(String table, Request r) throws JSONException {
		return pageOf(table, rows(table), r);
	}

	/** Adds a record with one field and returns it. */
	private static JSONObject record(String table, String field, Object value) throws JSONException {
		JSONObject row = new JSONObject().put(field, value);
		put(table, row);
		return row;
	}

	// ---- helpers of the routes of pieces 2 and 3 ----

	/** Orders player data saves, for a search's order by update. */
	private static int clock;

	/** Takes a record out of its table. */
	private static synchronized void remove(String table, JSONObject row) {
		JSONArray array = tables.get(table);
		for (int i = array != null ? array.length() - 1 : -1; i >= 0; i--) {
			if (array.opt(i) == row) {
				array.remove(i);
			}
		}
	}

	/** Page "page" (from 1) of "ipp" of the rows: {"<key>": [...], "total": n}. */
	private static JSONObject pageOf(String key, List<JSONObject> rows, Request r) throws JSONException {
		int ipp = Integer.parseInt(r.query.getOrDefault("ipp", "0"));
		int from = ipp > 0 ? (Integer.parseInt(r.query.getOrDefault("page", "1")) - 1) * ipp : 0;
		int to = ipp > 0 ? Math.min(rows.size(), from + ipp) : rows.size();
		return new JSONObject().put(key, new JSONArray(rows.subList(Math.min(from, to), to))).put("total", rows.size());
	}

	/** The records of a table whose field holds the player's id. */
	private static List<JSONObject> mine(String table, String field, int playerId) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : rows(table)) {
			if (row.optInt(field) == playerId) {
				found.add(row);
			}
		}
		return found;
	}

	/** A player's data of the names wanted: {"<name>": value}. */
	private static JSONObject dataOf(int playerId, java.util.function.Predicate<String> wanted) throws JSONException {
		JSONObject data = new JSONObject();
		for (JSONObject row : mine("player_data", "player_id", playerId)) {
			if (wanted.test(row.optString("name"))) {
				data.put(row.optString("name"), row.get("value"));
			}
		}
		return data;
	}

	/**
	 * Saves the player's data of each name in names from data: a PATCH lays an object over the
	 * kept one, any other method replaces it; a name that data leaves out is deleted unless the
	 * query says dont_delete=true. Returns the saved data.
	 */
	private static JSONObject save(Request r, String names, JSONObject data) throws JSONException {
		JSONObject saved = new JSONObject();
		for (String name : names.split(",")) {
			JSONObject row = null;
			for (JSONObject kept : mine("player_data", "player_id", r.playerId)) {
				row = kept.optString("name").equals(name) ? kept : row;
			}
			if (!data.has(name)) {
				if (row != null && !"true".equals(r.query.get("dont_delete"))) {
					remove("player_data", row);
				}
				continue;
			}
			Object value = data.get(name);
			if (row == null) {
				row = record("player_data", "player_id", r.playerId).put("name", name);
			} else if ("PATCH".equals(r.method) && value instanceof JSONObject && row.opt("value") instanceof JSONObject) {
				JSONObject merged = new JSONObject(row.get("value").toString());
				for (java.util.Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
					String key = keys.next();
					merged.put(key, ((JSONObject) value).get(key));
				}
				value = merged;
			}
			saved.put(name, row.put("value", value).put("updated_at", ++clock).get("value"));
		}
		return saved;
	}

	/**
	 * Players by a key of their data: the query names the value (query), a range (from, to) or a
	 * start (starts_with); friend_only, exclude_account_ban ("account_ban" in "players"),
	 * namespaces and the two orders (1 descending, 2 ascending) narrow and sort them.
	 */
	private static JSONObject search(Request r) throws JSONException {
		String key = r.query.get("key");
		List<String> namespaces = r.query.containsKey("namespaces") ? Arrays.asList(r.query.get("namespaces").split(",")) : null;
		Map<Integer, JSONObject> found = new java.util.LinkedHashMap<>();
		for (JSONObject row : rows("player_data")) {
			int player = row.optInt("player_id");
			JSONObject value = row.optJSONObject("value");
			Object v = value != null ? value.opt(key) : null;
			JSONObject account = find("players", "player_id", String.valueOf(player));
			if (v == null || namespaces != null && !namespaces.contains(row.optString("name"))
					|| "1".equals(r.query.get("friend_only")) && !friendsOf(r.playerId).contains(player)
					|| "1".equals(r.query.get("exclude_account_ban")) && account != null && account.optBoolean("account_ban")
					|| r.query.containsKey("query") && !String.valueOf(v).equals(r.query.get("query"))
					|| r.query.containsKey("starts_with") && !(v instanceof String && ((String) v).startsWith(r.query.get("starts_with")))
					|| (r.query.containsKey("from") || r.query.containsKey("to")) && !(v instanceof Number
							&& ((Number) v).doubleValue() >= Double.parseDouble(r.query.getOrDefault("from", "-Infinity"))
							&& ((Number) v).doubleValue() <= Double.parseDouble(r.query.getOrDefault("to", "Infinity")))) {
				continue;
			}
			JSONObject entry = found.computeIfAbsent(player, p -> new JSONObject());
			entry.put("player_id", player).put("key", v).put("updated_at", Math.max(entry.optInt("updated_at"), row.optInt("updated_at")));
			entry.put("player_data", entry.optJSONObject("player_data") != null ? entry.getJSONObject("player_data") : new JSONObject());
			entry.getJSONObject("player_data").put(row.optString("name"), value);
		}
		List<JSONObject> players = new ArrayList<>(found.values());
		java.util.Comparator<JSONObject> byKey = (a, b) -> a.opt("key") instanceof Number && b.opt("key") instanceof Number
				? Double.compare(a.optDouble("key"), b.optDouble("key")) : a.optString("key").compareTo(b.optString("key"));
		java.util.Comparator<JSONObject> byUpdate = (a, b) -> Integer.compare(a.optInt("updated_at"), b.optInt("updated_at"));
		java.util.Comparator<JSONObject> order = (a, b) -> 0;
		order = "1".equals(r.query.get("order_by_key")) ? order.thenComparing(byKey.reversed()) : "2".equals(r.query.get("order_by_key")) ? order.thenComparing(byKey) : order;
		order = "1".equals(r.query.get("order_by_updated_at")) ? order.thenComparing(byUpdate.reversed()) : "2".equals(r.query.get("order_by_updated_at")) ? order.thenComparing(byUpdate) : order;
		players.sort(order);
		for (JSONObject player : players) {
			player.remove("key");
			player.remove("updated_at");
		}
		return pageOf("players", players, r);
	}

	/** Marks the player's inventories of the ids received, each unreceived till now. */
	private static JSONArray receive(Request r, String ids) throws Exception {
		JSONArray received = new JSONArray();
		for (String id : ids.split(",")) {
			JSONObject row = byId("inventories", id);
			if (row.optInt("player_id") != r.playerId) {
				throw new Answer(404, "No inventories " + id);
			}
			if (row.optBoolean("received")) {
				throw new Answer(409, "Inventory " + id + " is received already");
			}
			received.put(row);
		}
		for (int i = 0; i < received.length(); i++) {
			received.getJSONObject(i).put("received", true);
		}
		return received;
	}

	/** The player's count of logins for a login bonus. */
	private static JSONObject loginCount(int playerId, String loginBonusId) throws JSONException {
		for (JSONObject row : mine("login_counts", "player_id", playerId)) {
			if (row.optString("login_bonus_id").equals(loginBonusId)) {
				return row;
			}
		}
		return record("login_counts", "player_id", playerId).put("login_bonus_id", loginBonusId).put("count", 0);
	}

	/** The player's friends' ids. */
	private static List<Integer> friendsOf(int playerId) {
		List<Integer> friends = new ArrayList<>();
		for (JSONObject row : mine("friends", "player_id", playerId)) {
			friends.add(row.optInt("friend_id"));
		}
		return friends;
	}

	/** The friend request from a player to another in the state (any when null), or null. */
	private static JSONObject request(int from, int to, String state) {
		for (JSONObject row : mine("friend_requests", "from", from)) {
			if (row.optInt("to") == to && (state == null || state.equals(row.optString("state")))) {
				return row;
			}
		}
		return null;
	}

	/** The other players of the player's requests in the state, the player on the side given. */
	private static List<JSONObject> requests(int playerId, String side, String state) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : mine("friend_requests", side, playerId)) {
			if (state.equals(row.optString("state"))) {
				found.add(new JSONObject().put("player_id", row.get(side.equals("to") ? "from" : "to")));
			}
		}
		return found;
	}

	/** The player's friend limit; 50 until the player sets one. */
	private static int friendLimit(int playerId) {
		JSONObject row = find("friend_limits", "player_id", String.valueOf(playerId));
		return row != null ? row.optInt("friend_limit") : 50;
	}

	/** Sets the player's friend limit, not under the player's number of friends. */
	private static JSONObject setFriendLimit(Request r, int limit) throws Exception {
		if (limit < friendsOf(r.playerId).size()) {
			throw new Answer(400, "The limit is under the number of friends");
		}
		JSONObject row = find("friend_limits", "player_id", String.valueOf(r.playerId));
		(row != null ? row : record("friend_limits", "player_id", r.playerId)).put("friend_limit", limit);
		return new JSONObject().put("friend_limit", limit);
	}

	/** Makes two players friends, each under the limit. */
	private static void befriend(int a, int b) throws Exception {
		if (friendsOf(a).size() >= friendLimit(a) || friendsOf(b).size() >= friendLimit(b)) {
			throw new Answer(409, "The friend limit is reached");
		}
		record("friends", "player_id", a).put("friend_id", b).put("favorite", 0);
		record("friends", "player_id", b).put("friend_id", a).put("favorite", 0);
	}

	/** The next id of a table: one above the highest. */
	private static int nextId(String table) {
		int id = 0;
		for (JSONObject row : rows(table)) {
			id = Math.max(id, row.optInt("id"));
		}
		return id + 1;
	}

	/** {"is_linked": 0|1, "facebook_account"} of the player. */
	private static JSONObject facebookLinkage(int playerId) throws JSONException {
		JSONObject row = find("facebook_linkage", "player_id", String.valueOf(playerId));
		return new JSONObject().put("is_linked", row != null ? 1 : 0).putOpt("facebook_account", row != null ? row.get("facebook_account") : null);
	}

	/** A ranking's scores, the highest first, as {"rank", "player_id", "score"}; with a player, only the player's and friends'. */
	private static List<JSONObject> ranks(String rankingId, int playerId) throws JSONException {
		List<Integer> players = friendsOf(playerId);
		players.add(playerId);
		List<JSONObject> scores = new ArrayList<>();
		for (JSONObject row : rows("ranking_scores")) {
			if (row.optString("ranking_id").equals(rankingId) && (playerId == 0 || players.contains(row.optInt("player_id")))) {
				scores.add(row);
			}
		}
		scores.sort((a, b) -> Double.compare(b.optDouble("score"), a.optDouble("score")));
		List<JSONObject> ranks = new ArrayList<>();
		for (JSONObject row : scores) {
			ranks.add(new JSONObject().put("rank", ranks.size() + 1).put("player_id", row.get("player_id")).put("score", row.get("score")));
		}
		return ranks;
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
		// Of the routes that match, the one with the fewest {name} segments: /v1/x/me before /v1/x/{id}.
		Route found = null;
		Map<String, String> foundVars = null;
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
			if (match && (found == null || vars.size() < foundVars.size())) {
				found = route;
				foundVars = vars;
			}
		}
		if (found != null) {
			r.vars.putAll(foundVars);
			return found;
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
		return pageOf("products", found, r);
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

	// pieces 6-7: helpers of their routes

	/** Whether the field has the value; a null value (no filter) always matches. */
	private static boolean matches(JSONObject row, String field, String value) {
		return value == null || row.optString(field).equals(value);
	}

	/** Sorts by a number field, from the highest when sort_order is 1. */
	private static void sort(List<JSONObject> rows, String field, Request r) {
		rows.sort((a, b) -> Long.compare(a.optLong(field), b.optLong(field)));
		if ("1".equals(r.query.get("sort_order"))) {
			Collections.reverse(rows);
		}
	}

	/** Whether the owner has put the player on their blacklist. */
	private static boolean blacklisted(int owner, int player) {
		for (JSONObject row : rows("player_blacklist")) {
			if (row.optInt("player_id") == owner && row.optInt("blacklisted_player_id") == player) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject blacklist(int owner) throws JSONException {
		JSONArray ids = new JSONArray();
		for (JSONObject row : rows("player_blacklist")) {
			if (row.getInt("player_id") == owner) {
				ids.put(row.get("blacklisted_player_id"));
			}
		}
		return new JSONObject().put("player_ids", ids);
	}

	/** Whether the thread's owner, or anyone when the list is absent, or one on it. */
	private static boolean allowed(JSONObject thread, String list, int player) {
		return thread.optInt("owner_id") == player || !thread.has(list) || contains(thread.optJSONArray(list), player);
	}

	/** Whether the array holds the value (compared as text). */
	private static boolean contains(JSONArray array, Object value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optString(i).equals(String.valueOf(value))) {
				return true;
			}
		}
		return false;
	}

	/** The thread {id}, which the player may read and do what the list names. */
	private static JSONObject thread(Request r, String list) throws Answer {
		JSONObject thread = byId("bbs_thread", r.vars.get("id"));
		if (!allowed(thread, "read_player_ids", r.playerId) || !allowed(thread, list, r.playerId)) {
			throw new Answer(403, "Not allowed on thread " + r.vars.get("id"));
		}
		return thread;
	}

	private static JSONObject comment(Request r, JSONObject thread) throws Answer {
		for (JSONObject comment : rows("bbs_comment")) {
			if (comment.optInt("thread_id") == thread.optInt("id") && comment.optString("index").equals(r.vars.get("index"))) {
				return comment;
			}
		}
		throw new Answer(404, "No comment " + r.vars.get("index"));
	}

	private static void checkLength(JSONObject thread, JSONObject comment) throws Answer {
		int bytes = comment.optString("content").getBytes(StandardCharsets.UTF_8).length;
		if (bytes < thread.optInt("min_comment_bytes") || (thread.optInt("max_comment_bytes") > 0 && bytes > thread.optInt("max_comment_bytes"))) {
			throw new Answer(400, "The comment's length is out of range: " + bytes + " bytes");
		}
	}

	private static JSONObject mark(JSONObject comment, int player, String type) {
		for (JSONObject mark : rows("bbs_mark")) {
			if (mark.optInt("thread_id") == comment.optInt("thread_id") && mark.optInt("index") == comment.optInt("index")
					&& mark.optInt("player_id") == player && mark.optString("mark_type").equals(type)) {
				return mark;
			}
		}
		return null;
	}

	/** The player's counter of the master, after adding delta; a 404 answer when there is no such master. */
	private static JSONObject counter(int player, String master, int delta) throws Exception {
		if (find("player_counter_master", "name", master) == null) {
			throw new Answer(404, "No player counter master " + master);
		}
		for (JSONObject counter : rows("player_counter")) {
			if (counter.getInt("player_id") == player && counter.getString("name").equals(master)) {
				return counter.put("count", counter.getInt("count") + delta);
			}
		}
		JSONObject counter = new JSONObject().put("player_id", player).put("name", master).put("count", delta);
		if (delta != 0) {
			put("player_counter", counter);
		}
		return counter;
	}

	/** Whether the voting is open now. */
	private static boolean open(JSONObject schedule) {
		long now = System.currentTimeMillis() / 1000;
		return schedule.optLong("starts_at", 0) <= now && now < schedule.optLong("ends_at", Long.MAX_VALUE);
	}

	/** The votes on each box of the voting unique_key, from from_datetime_unixtime to to_datetime_unixtime, of one player or (0) all. */
	private static JSONObject votes(Request r, int player) throws Exception {
		JSONObject schedule = find("voting_schedule", "unique_key", r.query.getOrDefault("unique_key", ""));
		if (schedule == null) {
			throw new Answer(404, "No voting " + r.query.get("unique_key"));
		}
		JSONObject counts = new JSONObject();
		for (int i = 0; i < schedule.getJSONArray("box_keys").length(); i++) {
			counts.put(schedule.getJSONArray("box_keys").getString(i), 0);
		}
		long from = Long.parseLong(r.query.getOrDefault("from_datetime_unixtime", "0"));
		long to = Long.parseLong(r.query.getOrDefault("to_datetime_unixtime", "" + Long.MAX_VALUE));
		for (JSONObject vote : rows("vote")) {
			if (vote.getString("unique_key").equals(schedule.getString("unique_key")) && (player == 0 || vote.getInt("player_id") == player)
					&& vote.getLong("voted_at") >= from && vote.getLong("voted_at") <= to) {
				counts.put(vote.getString("box_key"), counts.getInt(vote.getString("box_key")) + vote.getInt("num_of_votes"));
			}
		}
		return new JSONObject().put("unique_key", schedule.get("unique_key")).put("counts", counts);
	}

	private static JSONObject newMember(int player) throws JSONException {
		return new JSONObject().put("player_id", player).put("deny_guild_master_flag", false).put("donated_point", 0);
	}

	private static List<JSONObject> members(JSONObject guild) {
		List<JSONObject> members = new ArrayList<>();
		JSONArray array = guild.optJSONArray("members");
		for (int i = 0; i < array.length(); i++) {
			members.add(array.optJSONObject(i));
		}
		return members;
	}

	private static JSONObject member(JSONObject guild, int player) {
		for (JSONObject member : members(guild)) {
			if (member.optInt("player_id") == player) {
				return member;
			}
		}
		return null;
	}

	/** The guild that the player is a member of, or null. */
	private static JSONObject guildOf(int player) {
		for (JSONObject guild : rows("guild")) {
			if (member(guild, player) != null) {
				return guild;
			}
		}
		return null;
	}

	/** The player's guild; a 404 answer outside one, a 403 for a member when the master is needed. */
	private static JSONObject myGuild(Request r, boolean master) throws Exception {
		JSONObject guild = guildOf(r.playerId);
		if (guild == null || (master && guild.getInt("master_player_id") != r.playerId)) {
			throw new Answer(guild == null ? 404 : 403, guild == null ? "Not in a guild" : "Not the guild master");
		}
		return guild;
	}

	/** The player's request to join the guild, or a 404 answer. */
	private static JSONObject request(JSONObject guild, String player) throws Answer {
		for (JSONObject request : rows("guild_request")) {
			if (request.optString("player_id").equals(player) && request.optInt("guild_id") == guild.optInt("id")) {
				return request;
			}
		}
		throw new Answer(404, "No guild request of " + player);
	}

	private static JSONObject removeMember(JSONObject guild, int player) throws JSONException {
		List<JSONObject> members = members(guild);
		members.remove(member(guild, player));
		return guild.put("members", new JSONArray(members));
	}

	// ---- pieces 8 and 9: helpers of their routes ----

	/** The player ids in an array. */
	private static List<Integer> ids(JSONArray array) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			ids.add(array.optInt(i));
		}
		return ids;
	}

	/** The texts in an array. */
	private static List<String> names(JSONArray array) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			names.add(array.optString(i));
		}
		return names;
	}

	/** The players who attacked a raid boss, first attack first. */
	private static List<Integer> attackers(JSONObject boss) {
		List<Integer> players = new ArrayList<>();
		JSONArray attacks = boss.optJSONArray("attacks");
		for (int i = 0; i < attacks.length(); i++) {
			int player = attacks.optJSONObject(i).optInt("player_id");
			if (!players.contains(player)) {
				players.add(player);
			}
		}
		return players;
	}




	/** Removes the records that match; false when there was none. */
	private static synchronized boolean remove(String table, java.util.function.Predicate<JSONObject> which) {
		JSONArray array = tables.get(table);
		boolean removed = false;
		for (int i = array == null ? -1 : array.length() - 1; i >= 0; i--) {
			if (which.test(array.optJSONObject(i))) {
				array.remove(i);
				removed = true;
			}
		}
		return removed;
	}

	/** A page of records, oldest first (search_order 1: newest first). */
	private static JSONObject orderedPage(String name, List<JSONObject> rows, Request r) throws JSONException {
		if ("1".equals(r.query.get("search_order"))) {
			Collections.reverse(rows);
		}
		return pageOf(name, rows, r);
	}

	/** A step-up lot as the player sees it: the step reached (from 0) and the hash a purchase names. */
	private static JSONObject lotFor(String table, String key, int playerId) throws Exception {
		JSONObject lot = find(table, "key", key);
		if (lot == null) {
			throw new Answer(404, "No lot " + key);
		}
		JSONObject progress = progress(table, key, playerId);
		int step = progress != null ? progress.getInt("step") : 0;
		return new JSONObject(lot.toString()).put("current_step", step)
				.put("hash", Integer.toHexString((key + "/" + playerId + "/" + step).hashCode()));
	}

	private static JSONObject progress(String table, String key, int playerId) {
		for (JSONObject row : rows(table + ":progress")) {
			if (row.optString("key").equals(key) && row.optInt("player_id") == playerId) {
				return row;
			}
		}
		return null;
	}

	private static JSONObject lots(String table, Request r) throws Exception {
		JSONArray lots = new JSONArray();
		for (JSONObject lot : rows(table)) {
			lots.put(lotFor(table, lot.getString("key"), r.playerId));
		}
		return new JSONObject().put(table + "s", lots);
	}

	/** The lot's current step with its items' and groups' probabilities (in %) shown to the digits asked. */
	private static JSONObject lotDetail(String table, Request r) throws Exception {
		JSONObject lot = lotFor(table, r.vars.get("key"), r.playerId);
		JSONArray items = lot.getJSONArray("steps").getJSONObject(lot.getInt("current_step")).getJSONArray("items");
		String item = "%." + r.query.get("item_probability_display_digit") + "f";
		String group = "%." + r.query.get("group_key_probability_display_digit") + "f";
		Map<String, Double> groups = new java.util.LinkedHashMap<>();
		JSONArray shown = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject one = items.getJSONObject(i);
			groups.merge(one.optString("group_key"), one.getDouble("probability"), Double::sum);
			shown.put(new JSONObject(one.toString()).put("probability", String.format(java.util.Locale.ROOT, item, one.getDouble("probability"))));
		}
		JSONObject groupsShown = new JSONObject();
		for (Map.Entry<String, Double> entry : groups.entrySet()) {
			groupsShown.put(entry.getKey(), String.format(java.util.Locale.ROOT, group, entry.getValue()));
		}
		return new JSONObject().put("key", lot.get("key")).put("hash", lot.get("hash")).put("current_step", lot.get("current_step"))
				.put("items", shown).put("group_probabilities", groupsShown);
	}

	/** Buys the current step of a lot (with a virtual currency its step accepts): draws one item, and moves on a step. */
	private static JSONObject drawLot(String table, Request r, String currency) throws Exception {
		JSONObject lot = lotFor(table, r.vars.get("key"), r.playerId);
		if (!lot.getString("hash").equals(r.vars.get("hash"))) {
			throw new Answer(409, "The lot has moved on");
		}
		JSONArray steps = lot.getJSONArray("steps");
		int step = lot.getInt("current_step");
		JSONObject prices = steps.getJSONObject(step).optJSONObject("prices");
		if (currency != null && (prices == null || !prices.has(currency))) {
			throw new Answer(400, "The step is not sold for virtual currency " + currency);
		}
		JSONArray items = steps.getJSONObject(step).getJSONArray("items");
		double total = 0;
		for (int i = 0; i < items.length(); i++) {
			total += items.getJSONObject(i).getDouble("probability");
		}
		double point = Math.random() * total;
		JSONObject drawn = items.getJSONObject(items.length() - 1);
		for (int i = 0; i < items.length() && point >= 0; i++) {
			point -= items.getJSONObject(i).getDouble("probability");
			if (point < 0) {
				drawn = items.getJSONObject(i);
			}
		}
		JSONObject progress = progress(table, lot.getString("key"), r.playerId);
		if (progress == null) {
			put(table + ":progress", progress = new JSONObject().put("key", lot.getString("key")).put("player_id", r.playerId));
		}
		progress.put("step", Math.min(step + 1, steps.length() - 1));
		JSONObject after = lotFor(table, lot.getString("key"), r.playerId);
		JSONObject answer = new JSONObject().put("items", new JSONArray().put(drawn)).put("current_step", after.get("current_step")).put("hash", after.get("hash"));
		return currency != null ? answer.put("virtual_currency_id", Integer.parseInt(currency)).put("price", prices.get(currency)) : answer;
	}

	/**
	 * The sign-in on the service's OAuth page: temporary tokens that the page (authorize) ties to an
	 * account, and a player created from that account (the one linked to it, else a new one).
	 */
	private static void oauthSignIn(String service, String linkage, String tokenPath) {
		String links = service + "_linkage";
		String field = service + "_account";
		open("GET", linkage + "/authenticate_url", r -> {
			String token = UUID.randomUUID().toString();
			put("oauth", new JSONObject().put("temporary_token", token).put("service", service).put("request_type", Integer.parseInt(r.query.get("request_type"))));
			// Unlike a real authenticate URL, which opens the service's sign-in page, this one's
			// host is under the reserved .invalid domain and never resolves. No account can sign
			// in through it; GameServer.authorize does the page's part instead, tying an account
			// to the newest temporary token of the service that still has none.
			return new JSONObject().put("temporary_token", token).put("authenticate_url", "https://" + service + ".oauth.invalid/authenticate?token=" + token);
		});
		open("POST", tokenPath, r -> {
			String account = signedIn(service, r.body, 1);
			JSONObject link = find(links, field, account);
			int player = link != null ? link.getInt("player_id") : playerFor(service + ":" + account);
			if (link == null) {
				put(links, new JSONObject().put("player_id", player).put(field, account));
			}
			if (!r.body.optBoolean("keep_other_player_devices")) {
				remove("users", row -> row.optInt("player_id") == player);
			}
			String userToken = UUID.randomUUID().toString();
			record("users", "user_token", userToken).put("player_id", player);
			record("players", "account", "token:" + userToken).put("player_id", player);
			return new JSONObject().put("player_id", player).put("user_token", userToken);
		});
	}

	/** The player's link to an account that signed in on the service's OAuth page: status, link, unlink. */
	private static void oauthLinks(String service, String linkage) {
		String links = service + "_linkage";
		String field = service + "_account";
		route("POST", linkage, r -> {
			String account = signedIn(service, r.body, 0);
			JSONObject other = find(links, field, account);
			if (other != null && other.getInt("player_id") != r.playerId && !r.body.optBoolean("is_overwritable")) {
				throw new Answer(409, "The account is linked to another player");
			}
			remove(links, row -> row.optString(field).equals(account) || row.optInt("player_id") == r.playerId);
			put(links, new JSONObject().put("player_id", r.playerId).put(field, account).putOpt("code_hash", r.body.opt("code_hash")));
			return linkage(links, field, r.playerId);
		});
		route("GET", linkage, r -> linkage(links, field, r.playerId));
		route("DELETE", linkage, r -> {
			if (!remove(links, row -> row.optInt("player_id") == r.playerId)) {
				throw new Answer(404, "Not linked");
			}
			return linkage(links, field, r.playerId);
		});
	}

	/** {"is_linked": 0|1, "<service>_account"} of the player. */
	private static JSONObject linkage(String links, String field, int playerId) throws JSONException {
		JSONObject row = find(links, "player_id", String.valueOf(playerId));
		return new JSONObject().put("is_linked", row != null ? 1 : 0).putOpt(field, row != null ? row.get(field) : null);
	}

	/** The account signed in at the OAuth page for the body's temporary token of that request type; the token is used up. */
	private static String signedIn(String service, JSONObject body, int requestType) throws Exception {
		if (body.has("access_token")) {
			// a token from the service's own SDK stands for its account (as in piece 3's Facebook link)
			return body.getString("access_token");
		}
		JSONObject oauth = find("oauth", "temporary_token", body.optString("temporary_token"));
		if (oauth == null || !oauth.getString("service").equals(service) || oauth.getInt("request_type") != requestType || !oauth.has("account")) {
			throw new Answer(401, "The temporary token is not signed in");
		}
		remove("oauth", row -> row == oauth);
		return oauth.getString("account");
	}

	/** The OAuth page's part: the player signs in there as the account, for the service's newest temporary token. */
	public static synchronized void authorize(String service, String account) throws JSONException {
		List<JSONObject> tokens = rows("oauth");
		for (int i = tokens.size() - 1; i >= 0; i--) {
			if (tokens.get(i).getString("service").equals(service) && !tokens.get(i).has("account")) {
				tokens.get(i).put("account", account);
				return;
			}
		}
		throw new IllegalStateException("No " + service + " sign-in is waiting");
	}

	private static JSONObject newResource(Request r, String uniqueKey) throws JSONException {
		JSONObject resource = new JSONObject().put("id", rows("shared_resource").size() + 1).put("type", r.body.getInt("type"))
				.put("resource_value", r.body.getString("resource_value")).put("player_id", r.playerId).putOpt("unique_key", uniqueKey)
				.put("expires_at", System.currentTimeMillis() / 1000 + r.body.getInt("effective_seconds"));
		put("shared_resource", resource);
		return resource;
	}

	private static JSONObject newMessage(Request r) throws Exception {
		byId("shared_resource", r.vars.get("id"));
		JSONObject message = new JSONObject().put("id", rows("shared_resource_message").size() + 1).put("resource_id", Integer.parseInt(r.vars.get("id")))
				.put("player_id", r.playerId).put("message_value", r.body.getString("message_value"));
		put("shared_resource_message", message);
		return message;
	}
}
