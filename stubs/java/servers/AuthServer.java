/*
 * Stand-in for the login SDK's auth server (the vendor's game server), on this machine only: an
 * HTTP server on 127.0.0.1 that answers the SDK's signed JSON POSTs under /mobile/user/ (login,
 * regbind, bind, isauth, auth_send, auth_code). It keeps members, guests and phone codes in
 * memory, and checks each request's game_id and its verify: the md5 of the other fields, sorted
 * by name as k=v joined by &, with the game's client key appended. The SMS it would send is kept
 * for the phone to read (smsCode).
 */
package servers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class AuthServer {
	private static final String PATH = "/mobile/user/";

	private static final class Member {
		String account;
		String password;
		String guestId;
		boolean guest;
		String mobile = "";
	}

	private final HttpServer http;
	private final String gameId;
	private final String clientKey;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Member> accounts = new HashMap<>();
	private final Map<String, Member> guests = new HashMap<>();
	private final Map<String, Member> social = new HashMap<>();
	private final Map<String, String> pendingCodes = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private int guestCount;

	private AuthServer(String gameId, String clientKey) throws IOException {
		this.gameId = gameId;
		this.clientKey = clientKey;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext(PATH, this::handle);
		http.start();
	}

	/** Serves the one game on a free port, until the run ends. */
	public static AuthServer start(String gameId, String clientKey) throws IOException {
		return new AuthServer(gameId, clientKey);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL that the SDK's requests go to. */
	public String url() {
		return "http://127.0.0.1:" + port() + PATH;
	}

	/** The code in the last SMS sent to the number, as the phone shows it. */
	public synchronized String smsCode(String mobile) {
		return sms.get(mobile);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JsonObject answer;
		int httpStatus = 200;
		try {
			String name = exchange.getRequestURI().getPath().substring(PATH.length());
			JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
			Map<String, String> fields = new TreeMap<>();
			for (Map.Entry<String, JsonElement> field : body.entrySet()) {
				fields.put(field.getKey(), field.getValue().getAsString());
			}
			answer = "POST".equals(exchange.getRequestMethod()) ? answer(name, fields) : null;
			if (answer == null) {
				httpStatus = 404;
				answer = fail("no such call");
			}
		} catch (RuntimeException e) {
			httpStatus = 400;
			answer = fail(e.toString());
		}
		byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(httpStatus, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized JsonObject answer(String name, Map<String, String> fields) {
		String verify = fields.remove("verify");
		if (!gameId.equals(fields.get("game_id"))) {
			return fail("遊戲編號錯誤");
		}
		if (verify == null || !verify.equals(sign(fields))) {
			return fail("驗證碼不符");
		}
		switch (name) {
		case "login":
			return login(fields);
		case "regbind":
			return register(fields.get("account"), fields.get("password"));
		case "bind":
			return bind(fields);
		case "isauth":
			return isAuth(accounts.get(fields.get("account")));
		case "auth_send":
			return sendCode(accounts.get(fields.get("account")), fields.get("country"), fields.get("mobile"));
		case "auth_code":
			return checkCode(accounts.get(fields.get("account")), fields.get("mobile"), fields.get("code"));
		default:
			return null;
		}
	}

	private String sign(Map<String, String> sorted) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> field : sorted.entrySet()) {
			text.append(text.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(field.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((text + clientKey).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private JsonObject login(Map<String, String> fields) {
		if (fields.containsKey("google_id") || fields.containsKey("fb_id")) {
			boolean google = fields.containsKey("google_id");
			String id = google ? fields.get("google_id") : fields.get("fb_id");
			String token = google ? fields.get("google_token") : fields.get("fb_token");
			if (token == null || token.isEmpty()) {
				return fail("登入憑證無效");
			}
			String key = (google ? "google_" : "fb_") + id;
			Member member = social.get(key);
			if (member == null) {
				member = newMember(key, null);
				social.put(key, member);
			}
			return loggedIn(member);
		}
		if (fields.containsKey("account")) {
			Member member = accounts.get(fields.get("account"));
			if (member == null) {
				return fail("帳號不存在");
			}
			return member.password != null && member.password.equals(fields.get("password")) ? loggedIn(member) : fail("帳號或密碼錯誤");
		}
		if (fields.containsKey("mobile")) {
			for (Member member : accounts.values()) {
				if (member.mobile.equals(fields.get("mobile"))) {
					return member.password != null && member.password.equals(fields.get("password")) ? loggedIn(member) : fail("手機號碼或密碼錯誤");
				}
			}
			return fail("此手機號碼尚未綁定帳號");
		}
		String uuid = fields.get("uuid");
		if (uuid == null || uuid.isEmpty()) {
			return fail("缺少裝置識別碼");
		}
		Member guest = guests.get(uuid);
		if (guest == null) {
			guest = newMember(String.format("guest%06d", ++guestCount), null);
			guest.guest = true;
			guest.guestId = guest.account;
			guests.put(uuid, guest);
		}
		return loggedIn(guest);
	}

	private JsonObject register(String account, String password) {
		if (account == null || password == null || account.isEmpty() || password.isEmpty()) {
			return fail("帳號與密碼為必填");
		}
		if (accounts.containsKey(account)) {
			return fail("帳號已被註冊");
		}
		return loggedIn(newMember(account, password));
	}

	private JsonObject bind(Map<String, String> fields) {
		Member guest = guests.get(fields.get("uuid"));
		if (guest == null || !guest.guest) {
			return fail("此裝置沒有可綁定的遊客帳號");
		}
		String account = fields.get("account");
		if (account == null || account.isEmpty() || accounts.containsKey(account)) {
			return fail("帳號已被註冊");
		}
		accounts.remove(guest.account);
		guest.account = account;
		guest.password = fields.get("password");
		guest.guest = false;
		accounts.put(account, guest);
		return ok("綁定成功");
	}

	private JsonObject isAuth(Member member) {
		if (member == null) {
			return fail("帳號不存在");
		}
		JsonObject answer = ok("");
		answer.addProperty("mobile", member.mobile);
		return answer;
	}

	private JsonObject sendCode(Member member, String country, String mobile) {
		if (member == null) {
			return fail("帳號不存在");
		}
		if (country == null || country.isEmpty()) {
			// the SMS cannot reach a number without its country code
			return fail("國碼為必填");
		}
		if (mobile == null || mobile.isEmpty()) {
			return fail("電話號碼為必填");
		}
		for (Member other : accounts.values()) {
			if (other != member && other.mobile.equals(mobile)) {
				return fail("此手機號碼已綁定其他帳號");
			}
		}
		String code = String.format("%06d", random.nextInt(1000000));
		pendingCodes.put(member.account, mobile + " " + code);
		sms.put(mobile, code);
		return ok("驗證碼已發送");
	}

	private JsonObject checkCode(Member member, String mobile, String code) {
		if (member == null || !(mobile + " " + code).equals(pendingCodes.get(member.account))) {
			return fail("簡訊驗證碼錯誤");
		}
		pendingCodes.remove(member.account);
		member.mobile = mobile;
		return ok("手機綁定成功");
	}

	private Member newMember(String account, String password) {
		Member member = new Member();
		member.account = account;
		member.password = password;
		member.guestId = "";
		accounts.put(account, member);
		return member;
	}

	private JsonObject loggedIn(Member member) {
		JsonObject answer = ok("登入成功");
		answer.addProperty("session", UUID.randomUUID().toString().replace("-", ""));
		JsonObject info = new JsonObject();
		info.addProperty("account", member.account);
		info.addProperty("is_guest", member.guest ? 1 : 0);
		info.addProperty("guest_id", member.guestId);
		answer.add("info", info);
		return answer;
	}

	private static JsonObject ok(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", 0);
		answer.addProperty("message", message);
		return answer;
	}

	private static JsonObject fail(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", 1);
		answer.addProperty("message", message);
		return answer;
	}
}
