/*
 * Stand-in for the game's purchase-verification server (the billing activity's Iab_Api), on this
 * machine only: an HTTP server on 127.0.0.1 that takes the signed purchase packet at POST /google,
 * checks its fields, that the purchase data is for the product asked, and its verify signature
 * (md5 of the sorted fields plus the signing key), and answers {"status":1} or a failure.
 */
package servers;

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
import java.util.Map;
import java.util.TreeMap;

public class PurchaseVerifyServer {
	/** The key the game signs with; the same placeholder as in the game's code. */
	static final String SIGN_KEY = "SIGN_SECRET_PLACEHOLDER";
	static final String[] FIELDS = { "account", "extra", "game_id", "inapp_data_signature", "inapp_purchase_data",
			"platform", "product_id", "sid", "time", "to_account" };

	private final HttpServer server;

	/** Starts on a free port; it serves until the run ends. */
	public PurchaseVerifyServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/google", this::answer);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String failure;
		try {
			failure = "POST".equals(exchange.getRequestMethod())
					? check(JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject())
					: "POST only";
		} catch (RuntimeException e) {
			failure = "bad packet: " + e.getMessage();
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("status", failure == null ? 1 : -1);
		answer.addProperty("message", failure == null ? "success" : failure);
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Null when the packet holds: every field, a purchase of the product asked, and the right signature. */
	private static String check(JsonObject packet) {
		Map<String, String> sorted = new TreeMap<>();
		for (String field : FIELDS) {
			JsonElement value = packet.get(field);
			if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
				return "missing " + field;
			}
			sorted.put(field, value.getAsString());
		}
		JsonObject purchase = JsonParser.parseString(sorted.get("inapp_purchase_data")).getAsJsonObject();
		if (!sorted.get("product_id").equals(purchase.get("productId").getAsString())) {
			return "purchase is not for " + sorted.get("product_id");
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> field : sorted.entrySet()) {
			text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
		}
		JsonElement verify = packet.get("verify");
		return verify != null && md5(text + SIGN_KEY).equals(verify.getAsString()) ? null : "wrong verify";
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
