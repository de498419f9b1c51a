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

		// piece 4: rankings (scores, rewards, masters by keys), regular rankings, user tokens from a
		// passphrase or a Facebook access token, passphrases, logs, common templates, inquiry responses.
		// The operator puts {"id","key"} in "rankings", {"ranking_id","rank_from","rank_to","reward"} in
		// "ranking_rewards", {"id","name"} in "regular_ranking_categories", {"category_id","target_id"} in
		// "regular_ranking_targets", {"category_id","target_id","player_id","score"} in
		// "regular_ranking_scores", {"name","body"} in "common_templates", and
		// {"uid","player_id","subject","body","state"} in "inquiry_responses".
		Handler rankingRank = r -> { // the player's best score in the ranking r.vars "id", and its rank
			JSONObject mine = null;
			for (JSONObject row : rows("ranking_scores")) {
				if (row.optString("ranking_id").equals(r.vars.get("id")) && row.optInt("player_id") == r.playerId) {
					mine = row;
				}
			}
			if (mine == null) {
				throw new Answer(404, "No score");
			}
			int rank = 1;
			for (JSONObject row : rows("ranking_scores")) {
				rank += row.optString("ranking_id").equals(r.vars.get("id")) && row.optDouble("score") > mine.optDouble("score") ? 1 : 0;
			}
			return mine.put("rank", rank);
		};
		route("POST", "/v1/rankings/{id}", r -> {
			byId("rankings", r.vars.get("id"));
			JSONObject mine;
			try {
				mine = rankingRank.handle(r);
			} catch (Answer none) {
				mine = record("ranking_scores", "ranking_id", Integer.parseInt(r.vars.get("id"))).put("player_id", r.playerId).put("score", r.body.getDouble("score"));
			}
			mine.put("score", Math.max(mine.getDouble("score"), r.body.getDouble("score")));
			if (r.body.has("extra")) {
				mine.put("extra", r.body.getString("extra"));
			}
			return rankingRank.handle(r);
		});
		route("PUT", "/v1/rankings/{id}/rewards", r -> {
			JSONObject mine = rankingRank.handle(r);
			if (mine.optBoolean("rewards_claimed")) {
				throw new Answer(409, "The rewards are claimed");
			}
			JSONArray rewards = new JSONArray();
			for (JSONObject reward : rows("ranking_rewards")) {
				if (reward.optString("ranking_id").equals(r.vars.get("id")) && reward.optInt("rank_from") <= mine.getInt("rank") && mine.getInt("rank") <= reward.optInt("rank_to")) {
					rewards.put(reward);
				}
			}
			mine.put("rewards_claimed", true);
			return new JSONObject().put("rank", mine.get("rank")).put("rewards", rewards);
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
		open("POST", "/v2/token/facebook", r -> {
			// the access token stands for the Facebook account that Facebook's SDK signed in
			r.vars.put("player", String.valueOf(playerFor("facebook:" + r.body.getString("access_token"))));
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
			JSONObject saved = r.body.getJSONObject("player_saved_data");
			for (String name : r.vars.get("names").split(",")) {
				JSONObject row = null;
				for (JSONObject data : rows("player_data")) {
					row = data.optInt("player_id") == r.playerId && data.optString("name").equals(name) ? data : row;
				}
				Object value = saved.opt(name);
				if (value == null) {
					continue;
				}
				row = row != null ? row : record("player_data", "player_id", r.playerId).put("name", name);
				Object old = row.opt("value");
				if (r.method.equals("PATCH") && old instanceof JSONObject && value instanceof JSONObject) {
					for (java.util.Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
						String field = it.next();
						((JSONObject) old).put(field, ((JSONObject) value).get(field));
					}
				} else {
					row.put("value", value);
				}
			}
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
		return new JSONObject().put("player_id", r.newSessionPlayer);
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

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
