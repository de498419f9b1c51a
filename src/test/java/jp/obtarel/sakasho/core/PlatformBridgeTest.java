/*
 * Drives PlatformBridge's static entry points the way Unity does, each with a callback handle and
 * a JSON argument string, and reads the message that reaches Unity for that handle through
 * UnitySide's await, find and success. Because this class does not extend UnitySide, each test
 * gets a fresh game-a activity and server from start() in the @Before step, and a test logs in
 * itself (handle 100) when it needs a player. Most tests store records with GameServer.put, keep
 * the request id the bridge returns, and pass that id to success, so the OnSuccess message must
 * carry that id with status 200.
 */
package jp.obtarel.sakasho.core;

import static jp.obtarel.sakasho.core.UnitySide.await;
import static jp.obtarel.sakasho.core.UnitySide.find;
import static jp.obtarel.sakasho.core.UnitySide.logIn;
import static jp.obtarel.sakasho.core.UnitySide.success;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import gameserver.GameServer;

import java.net.CookieStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApiError;
import unnamed.Credentials;
import unnamed.DebugLogger;
import unnamed.InvalidCredentialsException;
import unnamed.JsonResponseHandler;
import unnamed.NativeLibraryLoader;
import unnamed.OAuthApiClient;
import unnamed.ReleaseLogger;
import unnamed.RequestParams;

/**
 * The main PlatformBridge's jobs against the game server stand-in, each result read where it
 * reaches Unity: "SakashoCallback.OnSuccess|OnError(handle,requestId,status,...)".
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformBridgeTest {
	/**
	 * The activity that start() builds and initializes the system for; ralnevan() also passes it
	 * to the Ralnevan initialization.
	 */
	private Activity game;

	@Before
	public void start() throws Exception {
		// Clears earlier Unity messages and restarts the server before building the activity, and
		// startGame asserts that initialization with 0 as the fourth argument returns true.
		game = UnitySide.start();
	}

	@After
	public void stop() {
		// Finishing here keeps the connecting game id and the session from carrying into the next
		// test; finishForgetsTheConnectingGameId shows that finish clears the id.
		UnitySide.stop();
		// System properties are process-wide, so a leftover value would move every later test onto
		// the Ralnevan login path.
		System.clearProperty("sakasho.ralnevan");
		// Set to false by the logger test; left in place, it would make later logger switches pick
		// the release logger.
		System.clearProperty("sakasho.debug");
	}

	/**
	 * Sets the property before initializing with a client id, secret and callback address for this
	 * activity, then registers the platform listener with handle 0; each Ralnevan test calls this
	 * before its first login.
	 */
	private void ralnevan() {
		System.setProperty("sakasho.ralnevan", "true");
		PlatformBridge.sakashoSystemInitializeRalnevan(0, "client", "secret", "game-a://callback", game);
		PlatformBridge.sakashoLoginSetRalnevanPlatformListener(0, "{}");
	}

	@Test
	public void loginMakesTheGameIdTheConnectingOne() throws Exception {
		// No login has run yet, so no game is connecting.
		assertNull(PlatformBridge.sakashoSystemGetConnectingGameId());
		PlatformBridge.sakashoLoginMakeSureLogin(1, "{}");
		// Login callbacks carry request id 0, and a new device is given player 1001.
		assertEquals("{\"player_id\":1001}", success(1, 0));
		assertEquals("game-a", PlatformBridge.sakashoSystemGetConnectingGameId());
	}

	@Test
	public void overlappingLoginsOnANewDeviceMakeOnePlayer() throws Exception {
		PlatformBridge.sakashoLoginMakeSureLogin(1, "{}");
		// The second login starts before the first has been answered.
		PlatformBridge.sakashoLoginMakeSureLogin(2, "{}");
		assertEquals("{\"player_id\":1001}", success(1, 0));
		assertEquals("{\"player_id\":1001}", success(2, 0));
		// Both overlapping logins answer with the same player, and the users table holds a single
		// row, so the second login did not register a second user.
		assertEquals(1, GameServer.rows("users").size());
	}

	@Test
	public void debugBuildRefusesTheProductionServer() {
		// Passing 1 where UnitySide passes 0 is refused with false in this debug test build, even
		// though start() has already initialized the system.
		assertFalse(PlatformBridge.sakashoSystemInitialize(game, "Unity", "2.3.0", 1, "game-a", "secret-a"));
	}

	@Test
	public void finishForgetsTheConnectingGameId() throws Exception {
		logIn();
		PlatformBridge.sakashoSystemFinish();
		// Once finished, the game id the login set is gone.
		assertNull(PlatformBridge.sakashoSystemGetConnectingGameId());
	}

	@Test
	public void pauseShowsPushesOutsideTheGameAndResumeInIt() {
		final List<String> shown = new ArrayList<>();
		SakashoPushNotificationReceiver.setListener(new SakashoPushNotificationReceiver.Listener() {
			public void onForegroundReceived(Context context, Intent intent) {
				shown.add("game");
			}

			public void onBackgroundReceived(Context context, Intent intent) {
				shown.add("notification");
			}

			public void onNewIntent(Intent intent) {
			}
		});
		// One push intent carrying a message extra, delivered twice: once while paused and once
		// after resume.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hi");
		PlatformBridge.sakashoSystemPause();
		new SakashoPushNotificationReceiver().onReceive(game, push);
		PlatformBridge.sakashoSystemResume();
		new SakashoPushNotificationReceiver().onReceive(game, push);
		// While the game is paused the receiver hands the push to onBackgroundReceived; after
		// resume it hands it to onForegroundReceived. The list's order shows which one came first.
		assertEquals("[notification, game]", shown.toString());
	}

	@Test
	public void activeGameIdLogsInForThatGame() throws Exception {
		logIn();
		PlatformBridge.sakashoSystemSetActiveGameId("game-b");
		// The switch to game-b completes later, so the loop idles the main looper and sleeps 10
		// ms, up to 500 times (about 5 seconds), until the connecting id changes.
		for (int i = 0; i < 500 && !"game-b".equals(PlatformBridge.sakashoSystemGetConnectingGameId()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("game-b", PlatformBridge.sakashoSystemGetConnectingGameId());
		// The last request the server received must be the session token POST, which shows the
		// switch logged in again rather than only changing the id; on failure the assertion text
		// lists every request.
		assertTrue(GameServer.received.toString(), GameServer.received.get(GameServer.received.size() - 1).equals("POST /v1/session/token"));
	}

	@Test
	public void cancelledCallIsNotDelivered() throws Exception {
		logIn();
		GameServer.put("information", new JSONObject().put("id", 1));
		int cancelled = PlatformBridge.sakashoInformationGetInformationRecord(2, "{\"id\":1}");
		// Cancelling takes the request id the bridge returned for handle 2.
		PlatformBridge.sakashoSystemCancelAPICall(cancelled);
		int next = PlatformBridge.sakashoInformationGetInformationRecord(3, "{\"id\":1}");
		// Waiting for handle 3 means the server has answered the calls made before and after the
		// cancel.
		success(3, next);
		Thread.sleep(100);
		// find does not wait, so the sleep and idle let any late delivery for handle 2 reach Unity
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(find(2));
	}

	@Test
	public void loggerSwitchInstallsTheNativeLoggerOnDebugBuildsOnly() {
		PlatformBridge.sakashoSystemSetLogger(true);
		// With sakasho.debug unset, true installs the native logger and false a DebugLogger.
		assertTrue(SakashoSystem.getLogger() instanceof NativeLibraryLoader);
		PlatformBridge.sakashoSystemSetLogger(false);
		assertTrue(SakashoSystem.getLogger() instanceof DebugLogger);
		System.setProperty("sakasho.debug", "false");
		PlatformBridge.sakashoSystemFinish();
		PlatformBridge.sakashoSystemSetLogger(true);
		// After sakasho.debug is set to false and the system is finished, the same true switch
		// installs a ReleaseLogger instead.
		assertTrue(SakashoSystem.getLogger() instanceof ReleaseLogger);
	}

	@Test
	public void requestDataHoldsTheSessionCookie() throws Exception {
		logIn();
		// The bridge's request data is a java.net.CookieStore, and after login it holds the
		// player_session_id cookie the server set.
		String cookies = ((CookieStore) PlatformBridge.getSakashoRequestData()).getCookies().toString();
		assertTrue(cookies, cookies.contains("player_session_id="));
	}

	@Test
	public void createSessionOpensANewSession() throws Exception {
		logIn();
		String before = SakashoRequest.getSessionId();
		PlatformBridge.sakashoLoginCreateSession(2, "{}");
		assertEquals("{\"player_id\":1001}", success(2, 0));
		// The session id has changed from the one the login opened.
		assertFalse(before.equals(SakashoRequest.getSessionId()));
	}

	@Test
	public void invalidatedSessionIsOpenedAgainByTheNextCall() throws Exception {
		logIn();
		GameServer.put("campaign", new JSONObject().put("id", 5));
		PlatformBridge.sakashoLoginInvalidateSession(2, "{}");
		// Invalidation answers with an empty body and leaves no session id.
		assertEquals("", success(2, 0));
		assertNull(SakashoRequest.getSessionId());
		int request = PlatformBridge.sakashoCampaignGetCampaignRecord(3, "{\"id\":5}");
		// The campaign call still succeeds after the invalidation, so a session is opened again
		// before the request is answered.
		assertEquals("{\"id\":5}", success(3, request));
	}

	@Test
	public void ralnevanSignsInThenLogsOut() throws Exception {
		ralnevan();
		PlatformBridge.sakashoLoginMakeSureLogin(1, "{}");
		// Only the start of the body is checked, because the Ralnevan path leaves the player id
		// open.
		assertTrue(success(1, 0).startsWith("{\"player_id\":"));
		assertEquals("game-a", PlatformBridge.sakashoSystemGetConnectingGameId());
		PlatformBridge.sakashoLoginTryToLogout(2, "{}");
		success(2, 0);
		// Logout on the Ralnevan path succeeds and clears the session id.
		assertNull(SakashoRequest.getSessionId());
	}

	@Test
	public void ralnevanLoginDuringAnotherIsAnsweredWhenThatOneEnds() throws Exception {
		ralnevan();
		PlatformBridge.sakashoLoginMakeSureLogin(1, "{}");
		// This login starts while the first is still running.
		PlatformBridge.sakashoLoginMakeSureLogin(2, "{}");
		String first = success(1, 0);
		// The main looper runs for one second of simulated time before the second login's answer
		// is read, and that answer must equal the first one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(first, success(2, 0));
	}

	@Test
	public void loginHandlersReceiveALoginThePlatformStarts() throws Exception {
		ralnevan();
		PlatformBridge.sakashoLoginSetLoginHandlers(1, "{}");
		// A login started by the platform dialog, not by a bridge call, reaches the handlers
		// registered with handle 1 as an OnSuccess with request id 0.
		com.ralnevan.android.Ralnevan.showLoginDialog();
		assertTrue(success(1, 0).startsWith("{\"player_id\":"));
	}

	@Test
	public void logoutIsNotSupportedWithoutRalnevan() throws Exception {
		PlatformBridge.sakashoLoginTryToLogout(1, "{}");
		// With no Ralnevan property, logout answers OnError with status 0 and NOT_SUPPORTED; await
		// is used because success would fail on an OnError.
		assertTrue(await(1).startsWith("SakashoCallback.OnError(1,0,0,NOT_SUPPORTED,"));
	}

	@Test
	public void informationPage() throws Exception {
		logIn();
		for (int id = 1; id <= 3; id++) {
			GameServer.put("information", new JSONObject().put("id", id));
		}
		int request = PlatformBridge.sakashoInformationGetInformation(1, "{\"page\":2,\"ipp\":2}");
		// Page 2 with 2 items per page covers records 3 and 4, but only 3 exists, so the page
		// holds record 3 and the total stays 3.
		assertEquals("{\"information\":[{\"id\":3}],\"total\":3}", success(1, request));
	}

	@Test
	public void informationRecord() throws Exception {
		logIn();
		GameServer.put("information", new JSONObject().put("id", 7).put("title", "Maintenance"));
		int request = PlatformBridge.sakashoInformationGetInformationRecord(1, "{\"id\":7}");
		assertEquals("{\"id\":7,\"title\":\"Maintenance\"}", success(1, request));
	}

	@Test
	public void informationRecordsByKeys() throws Exception {
		logIn();
		GameServer.put("information", new JSONObject().put("id", 1).put("unique_key", "a"));
		GameServer.put("information", new JSONObject().put("id", 2).put("unique_key", "b"));
		int request = PlatformBridge.sakashoInformationGetInformationRecords(1, "{\"uniqueKeys\":[\"b\"]}");
		// Only the record whose unique_key is listed comes back, inside an information array.
		assertEquals("{\"information\":[{\"id\":2,\"unique_key\":\"b\"}]}", success(1, request));
	}

	@Test
	public void rejectedArgumentsSendNothing() throws Exception {
		logIn();
		// Counts the requests received so far, so that the calls below can be shown to send
		// nothing.
		int sent = GameServer.received.size();
		// Four arguments to be refused: an empty uniqueKeys list, a blank name among
		// campaignNames, withToken with no names, and onlyPermitted with no query.
		PlatformBridge.sakashoInformationGetInformationRecords(1, "{\"uniqueKeys\":[]}");
		PlatformBridge.sakashoCampaignGetCampaignRecordsFromNames(2, "{\"campaignNames\":[\"a\",\"\"]}");
		PlatformBridge.sakashoPlayerDataLoadPlayerData(3, "{\"withToken\":false}");
		PlatformBridge.sakashoMasterGetMastersWithGlob(4, "{\"onlyPermitted\":true}");
		for (int handle = 1; handle <= 4; handle++) {
			// Each call answers INVALID_ARGUMENT with status 0, and the message itself is the
			// assertion text.
			assertTrue(await(handle), await(handle).contains(",0,INVALID_ARGUMENT,"));
		}
		assertEquals(sent, GameServer.received.size());
	}

	@Test
	public void badJsonIsAnsweredWithAnError() throws Exception {
		int request = PlatformBridge.sakashoCampaignGetCampaigns(1, "{page:");
		// Unparsable JSON is answered even without a login: OnError with the returned request id,
		// status 0, "System error: Invalid JSON" and an empty last field.
		assertEquals("SakashoCallback.OnError(1," + request + ",0,System error: Invalid JSON,)", await(1));
	}

	@Test
	public void campaignsPage() throws Exception {
		logIn();
		GameServer.put("campaign", new JSONObject().put("id", 5));
		int request = PlatformBridge.sakashoCampaignGetCampaigns(1, "{\"page\":1,\"ipp\":10}");
		// Page 1 with 10 items per page holds the single stored campaign and a total of 1.
		assertEquals("{\"campaign\":[{\"id\":5}],\"total\":1}", success(1, request));
	}

	@Test
	public void campaignRecord() throws Exception {
		logIn();
		GameServer.put("campaign", new JSONObject().put("id", 5).put("name", "spring"));
		int request = PlatformBridge.sakashoCampaignGetCampaignRecord(1, "{\"id\":5}");
		assertEquals("{\"id\":5,\"name\":\"spring\"}", success(1, request));
	}

	@Test
	public void campaignsByNames() throws Exception {
		logIn();
		GameServer.put("campaign", new JSONObject().put("id", 5).put("name", "spring"));
		GameServer.put("campaign", new JSONObject().put("id", 6).put("name", "summer"));
		int request = PlatformBridge.sakashoCampaignGetCampaignRecordsFromNames(1, "{\"campaignNames\":[\"summer\"]}");
		// Only the campaign whose name is listed comes back, under a campaigns key.
		assertEquals("{\"campaigns\":[{\"id\":6,\"name\":\"summer\"}]}", success(1, request));
	}

	@Test
	public void serialCodeIsUsedOnce() throws Exception {
		logIn();
		GameServer.put("serial_code", new JSONObject().put("campaign_id", 5).put("serial_code_group_id", 1).put("serial_code", "S-1"));
		String use = "{\"id\":5,\"serialCode\":\"S-1\",\"serialCodeGroupId\":1}";
		int request = PlatformBridge.sakashoCampaignUseCampaignSerialCode(1, use);
		// The first use of the code is accepted and echoes the campaign and the code.
		assertEquals("{\"campaign_id\":5,\"serial_code\":\"S-1\",\"accepted\":true}", success(1, request));
		PlatformBridge.sakashoCampaignUseCampaignSerialCode(2, use);
		// A second use of the same code gets status 409, code BAD_REQUEST and the server's message
		// as body.
		assertTrue(await(2).contains(",409,BAD_REQUEST,{\"message\":\"The serial code is used\"}"));
	}

	@Test
	public void masters() throws Exception {
		logIn();
		GameServer.put("master:items", new JSONObject().put("id", 1));
		int request = PlatformBridge.sakashoMasterGetMasters(1, "{\"names\":[\"items\"]}");
		assertEquals("{\"items\":[{\"id\":1}]}", success(1, request));
	}

	@Test
	public void masterRecordAndRecords() throws Exception {
		logIn();
		for (int id = 1; id <= 3; id++) {
			GameServer.put("master:items", new JSONObject().put("id", id));
		}
		int record = PlatformBridge.sakashoMasterGetMasterRecord(1, "{\"name\":\"items\",\"id\":2}");
		// Both calls are in flight before either is read; a single record also comes back inside a
		// records array.
		int records = PlatformBridge.sakashoMasterGetMasterRecords(2, "{\"name\":\"items\",\"ids\":[1,3]}");
		assertEquals("{\"records\":[{\"id\":2}]}", success(1, record));
		assertEquals("{\"records\":[{\"id\":1},{\"id\":3}]}", success(2, records));
	}

	@Test
	public void distributionSchedules() throws Exception {
		logIn();
		GameServer.put("distribution_schedule", new JSONObject().put("label", "gacha").put("starts_at", "2024-04-01"));
		int request = PlatformBridge.sakashoMasterGetDistributionSchedulesInternal(1, "{\"label\":\"gacha\"}");
		// Schedules are selected by label and returned inside a schedules array.
		assertEquals("{\"schedules\":[{\"label\":\"gacha\",\"starts_at\":\"2024-04-01\"}]}", success(1, request));
	}

	@Test
	public void mastersWithGlob() throws Exception {
		logIn();
		GameServer.put("masters", new JSONObject().put("name", "items").put("permitted", true));
		GameServer.put("masters", new JSONObject().put("name", "item_sets").put("permitted", false));
		GameServer.put("masters", new JSONObject().put("name", "skills").put("permitted", true));
		int request = PlatformBridge.sakashoMasterGetMastersWithGlob(1, "{\"query\":\"item*\",\"onlyPermitted\":true}");
		// item* matches items and item_sets, onlyPermitted drops item_sets because its permitted
		// is false, and skills does not match the glob.
		assertEquals("{\"masters\":[\"items\"]}", success(1, request));
	}

	@Test
	public void loadPlayerData() throws Exception {
		logIn();
		GameServer.put("player_data", new JSONObject().put("player_id", 1001).put("name", "progress").put("value", 3));
		int request = PlatformBridge.sakashoPlayerDataLoadPlayerData(1, "{\"names\":[\"progress\"],\"withToken\":true}");
		// Values come back keyed by name, and withToken adds the token v1.
		assertEquals("{\"player_data\":{\"progress\":3},\"token\":\"v1\"}", success(1, request));
	}

	@Test
	public void unauthorizedCallLogsInAgainAndIsSentOnceMore() throws Exception {
		logIn();
		GameServer.put("information", new JSONObject().put("id", 1));
		// Expiring the sessions makes the next call answer 401, and clearing the received list
		// leaves exactly this call's requests.
		GameServer.expireSessions();
		GameServer.received.clear();
		int request = PlatformBridge.sakashoInformationGetInformationRecord(1, "{\"id\":1}");
		assertEquals("{\"id\":1}", success(1, request));
		// The refused GET, one token POST to log in again, and the same GET repeated once.
		assertEquals("[GET /v2/information/1, POST /v1/session/token, GET /v2/information/1]", GameServer.received.toString());
	}

	@Test
	public void secondUnauthorizedAnswerEndsInOneError() throws Exception {
		logIn();
		// Every request to this route is refused with 401.
		GameServer.route("GET", "/v1/refused", r -> {
			throw new GameServer.Answer(401, "UNAUTHORIZED");
		});
		GameServer.received.clear();
		// The request is sent directly with handle 1 and request id 0.
		new SakashoRequest().setPath("/v1/refused").send(new PlatformDelegate(1, 0));
		assertTrue(await(1), await(1).startsWith("SakashoCallback.OnError(1,0,0,UNAUTHORIZED,"));
		// After one new token and one repeat, the second 401 ends the call with a single OnError
		// instead of another login.
		assertEquals("[GET /v1/refused, POST /v1/session/token, GET /v1/refused]", GameServer.received.toString());
	}

	@Test
	public void ralnevanApiClientRefusesAMissingKeyPostsABuiltMethodAndAnswersABareValue() throws Exception {
		try {
			// A missing first credential makes the constructor throw InvalidCredentialsException;
			// fail() reports a construction that did not throw.
			new OAuthApiClient(new Credentials(null, "secret", null, null), null, 1, null, null, null, null, null, "carrier");
			fail();
		} catch (InvalidCredentialsException expected) {
		}
		RequestParams params = new RequestParams();
		params.setMethod("post".toUpperCase());
		// The method name is given in upper case, and buildRequest makes an HttpPost from it.
		assertTrue(params.buildRequest("http://127.0.0.1") instanceof HttpPost);
		final List<String> results = new ArrayList<>();
		new JsonResponseHandler() {
			public void onResult(ApiError error, JSONObject response) {
				results.add(error.message);
			}
		}.onSuccess("\"text\"");
		assertEquals("[INVALID_DATA]", results.toString());
	}
}
