/*
 * Checks more bridge jobs, both through call and through static PlatformBridge entry points that
 * return a request id and answer Unity later, read with await. The OAuth linkage tests follow a
 * set order: start the link or create call, let signIn wait for the browser intent and authorize
 * the account on the server, make the matching AfterOAuth call, and then await the callback. Other
 * tests compare answers with exact strings or seed GameServer tables, and check the request log
 * GameServer.received or the events recorded by AdTracker. The Twitter, LINE and Facebook
 * callbacks are cleared after every test.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import adtracking.AdTracker;

import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FacebookLinkApi;
import unnamed.LineLinkage;
import unnamed.TwitterApi;

/**
 * The jobs of the bridge's pieces 8 and 9 (guild reads, raid bosses, step-up lots, the questionnaire list, ad
 * events, Twitter, LINE and Facebook linkage, shared resources, multi-currency lots, the locale)
 * against the game server stand-in, each result read where it reaches Unity. The player is 1001.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformBridgePieces89Test extends UnitySide {
	/** Run before UnitySide's stop. */
	@After
	public void clearCallbacks() {
		// These are cleared through static calls, so a callback left pending by one test's link is
		// gone before the next test starts.
		TwitterApi.clearCallback();
		LineLinkage.clearCallback();
		FacebookLinkApi.clearCallback();
	}

	/** The browser's part: waits for the OAuth page to be opened, then signs in there as the account. */
	private static Intent signIn(String service, String account) throws Exception {
		// Up to 500 rounds of 10 ms, about five seconds, before the test gives up.
		for (int i = 0; i < 500; i++) {
			// Runs the tasks posted to the main thread, so that a pending request to open the
			// browser is carried out.
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric records started activities; the first one found is taken to be the OAuth
			// page.
			Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (browser != null) {
				// The account is authorized only after the page has opened, so the AfterOAuth call
				// that follows finds a completed sign-in on the server.
				GameServer.authorize(service, account);
				return browser;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no browser opened");
	}

	/**
	 * The exact end of a rejected call's Unity message; the closing parenthesis ends the message.
	 */
	private static final String INVALID_ARGUMENT = ",0,INVALID_ARGUMENT,{\"code\":\"INVALID_ARGUMENT\"})";

	@Test
	public void guildReadsAndRequestsRejectedTogether() throws Exception {
		// Guild 7 is the caller's guild, with player 1002 as the only other member.
		put("guild", "{\"id\":7,\"name\":\"Wolves\",\"master_player_id\":1001,\"members\":[{\"player_id\":1001},{\"player_id\":1002}]}");
		put("guild", "{\"id\":8,\"name\":\"Owls\",\"master_player_id\":1003,\"members\":[{\"player_id\":1003}]}");
		for (int player = 1004; player <= 1006; player++) {
			GameServer.put("guild_request", new JSONObject().put("guild_id", 7).put("player_id", player));
		}
		assertTrue(call("sakashoGuildGetMyGuildRecord", "{}").startsWith("{\"id\":7,"));
		assertEquals("{\"members\":[{\"player_id\":1001},{\"player_id\":1002}]}", call("sakashoGuildGetMyGuildMembers", "{}"));
		// Player 1003 belongs to "Owls", and player 1004 has no guild, so its entry holds only
		// player_id.
		String players = call("sakashoGuildGetPlayerGuildRecords", "{\"playerIds\":[1003,1004]}");
		assertTrue(players, players.contains("\"name\":\"Owls\"") && players.endsWith("{\"player_id\":1004}]}"));
		assertTrue(call("sakashoGuildGetGuildRecords", "{\"guildIds\":[7,8]}").contains("\"name\":\"Owls\""));
		// One item per page in order 1 gives the last of the three requests (1006), while total
		// still counts all three.
		assertEquals("{\"guild_requests\":[{\"guild_id\":7,\"player_id\":1006}],\"total\":3}", call("sakashoGuildGetGuildRequests", "{\"page\":1,\"ipp\":1,\"sortOrder\":1}"));
		call("sakashoGuildRejectGuildRequests", "{\"playerIds\":[1004,1006]}");
		// Rejecting 1004 and 1006 together leaves only 1005's request.
		assertEquals("[{\"guild_id\":7,\"player_id\":1005}]", GameServer.rows("guild_request").toString());
		assertTrue(call("sakashoGuildRejectGuildRequests", "{\"playerIds\":[]}").endsWith(INVALID_ARGUMENT));
	}

	@Test
	public void raidBossMetAttackedReadAndRewarded() throws Exception {
		GameServer.put("raidboss_master", new JSONObject().put("unique_key", "dragon").put("hp", 100));
		// The encounter creates raid boss entity 1, whose max_hp is taken from the master's hp.
		assertTrue(call("sakashoRaidbossEncounterRaidboss", "{\"uniqueKey\":\"dragon\"}").contains("\"id\":1,\"max_hp\":100"));
		// The damage of 100 equals the boss's hp, so hp drops to 0; playerData is a JSON string
		// saved under "level" and returned as an object.
		String attacked = call("sakashoRaidbossAttackRaidbossAndSave", "{\"entityId\":1,\"damage\":100,\"attackPlayerCount\":1,\"effectId\":0,"
				+ "\"numberOfTimes\":1,\"durationSeconds\":9,\"namespacesForResponse\":[\"level\"],\"namespacesForSave\":[\"level\"],\"playerData\":\"{\\\"level\\\":20}\",\"replace\":true}");
		assertTrue(attacked, attacked.contains("\"hp\":0") && attacked.endsWith("\"player_data\":{\"level\":20}}"));
		// a negative player count leaves player_count out: namespaces open the query
		assertTrue(call("sakashoRaidbossGetRaidboss", "{\"entityId\":1,\"playerCount\":-1,\"namespaces\":[\"level\"]}").endsWith("\"players\":[{\"player_id\":1001,\"player_data\":{\"level\":20}}]}"));
		// The query that was sent carries namespaces and no player_count.
		assertTrue(GameServer.received.contains("GET /v1/raidboss/1?namespaces=level"));
		// Marking the reward as received adds the caller to received_player_ids.
		assertTrue(call("sakashoRaidbossSetRaidbossRewardsReceivedAndSave", "{\"entityId\":1,\"names\":[\"level\"],\"playerData\":\"{}\",\"replace\":false}")
				.contains("\"received_player_ids\":[1001]"));
		// The one encounter and the one attack above give a count of 1 each.
		assertEquals("{\"discovered\":1,\"attacked\":1}", call("sakashoRaidbossGetMyRaidbossCounts", "{}"));
	}

	@Test
	public void raidBossHelpIsAskedOfPlayersInTheRange() throws Exception {
		GameServer.put("raidboss", new JSONObject().put("id", 1));
		GameServer.put("player_data", new JSONObject().put("player_id", 2001).put("name", "level").put("value", 12));
		GameServer.put("player_data", new JSONObject().put("player_id", 2002).put("name", "level").put("value", 45));
		// Only player 2001's level of 12 lies within 10 to 30; player 2002's 45 does not, so only
		// 2001 is asked for help.
		assertEquals("{\"requested_players\":[{\"player_id\":2001,\"player_data\":{\"level\":12}}]}", call("sakashoRaidbossRequestRaidbossHelp",
				"{\"entityId\":1,\"friendPlayerCount\":-1,\"otherPlayerCount\":5,\"namespaces\":[\"level\"],\"searchKey\":\"level\",\"searchNumberFrom\":10,\"searchNumberTo\":30}"));
		// An encounter without a uniqueKey is refused before it is sent.
		assertTrue(call("sakashoRaidbossEncounterRaidboss", "{}").endsWith(INVALID_ARGUMENT));
	}

	@Test
	public void stepUpLotOddsThenPurchaseWithTheStepsHash() throws Exception {
		// Step 1 holds two items in the groups "rare" and "common"; step 2 holds a single item.
		put("step_up_lot", "{\"key\":\"spring\",\"steps\":[{\"items\":[{\"name\":\"Sword\",\"group_key\":\"rare\",\"probability\":12.5},"
				+ "{\"name\":\"Potion\",\"group_key\":\"common\",\"probability\":87.5}]},{\"items\":[{\"name\":\"Sword\",\"probability\":100}]}]}");
		String detail = call("sakashoStepUpLotGetStepUpLotDetail", "{\"key\":\"spring\",\"itemProbabilityDisplayDigit\":2,\"groupKeyProbabilityDisplayDigit\":0}");
		// Two item digits turn 12.5 into "12.50"; with zero group digits, 12.5 rounds to "13" and
		// 87.5 to "88".
		assertTrue(detail, detail.contains("\"probability\":\"12.50\"") && detail.endsWith("\"group_probabilities\":{\"rare\":\"13\",\"common\":\"88\"}}"));
		// The hash returned with the detail is what makes the purchase below go through.
		String hash = new JSONObject(detail).getString("hash");
		assertTrue(call("sakashoStepUpLotPurchase", "{\"key\":\"spring\",\"hash\":\"" + hash + "\"}").contains("\"current_step\":1"));
		// A second purchase with the same hash is refused with status 409.
		assertTrue(call("sakashoStepUpLotPurchase", "{\"key\":\"spring\",\"hash\":\"" + hash + "\"}").contains(",409,"));
		assertTrue(call("sakashoStepUpLotGetStepUpLotRecords", "{}").contains("\"current_step\":1"));
	}

	@Test
	public void displayDigitsOutside0To8AreRejectedUnsent() throws Exception {
		int sent = GameServer.received.size();
		// Both digit settings must lie in 0 to 8; 9 here and -1 below are refused before sending.
		assertTrue(call("sakashoStepUpLotGetStepUpLotDetail", "{\"key\":\"k\",\"itemProbabilityDisplayDigit\":9,\"groupKeyProbabilityDisplayDigit\":0}").endsWith(INVALID_ARGUMENT));
		assertTrue(call("sakashoStepUpLotGetStepUpLotDetail", "{\"key\":\"k\",\"itemProbabilityDisplayDigit\":0,\"groupKeyProbabilityDisplayDigit\":-1}").endsWith(INVALID_ARGUMENT));
		assertEquals(sent, GameServer.received.size());
	}

	@Test
	public void questionnaireList() throws Exception {
		GameServer.put("questionnaire", new JSONObject().put("id", 1).put("title", "Spring"));
		assertEquals("{\"questionnaires\":[{\"id\":1,\"title\":\"Spring\"}]}", call("sakashoQuestionnaireGetQuestionnaireList", "{}"));
	}

	@Test
	public void adEventsReachTheTrackerAndTheDuidIsAnswered() throws Exception {
		// The direct entry point returns 0 at once, and its effect is checked in the tracker's
		// log.
		assertEquals(0, PlatformBridge.sakashoAdSendAnalyticsEvent(1, "{\"eventId\":\"tutorial\",\"payloadJson\":\"{}\"}"));
		assertEquals(0, PlatformBridge.sakashoAdSetLaunchURLWithFOX(1, "{\"url\":\"game-a://open\"}"));
		// The last two tracker entries are the analytics event and the launch URL, in the order
		// they were called.
		assertTrue(AdTracker.sent().toString().endsWith("analytics tutorial {}, install-tracking launch_url game-a://open]"));
		// The DUID sent to Unity is the one the tracker holds.
		assertEquals("{\"duid\":\"" + AdTracker.getDuid() + "\"}", call("sakashoAdGetDUID", "{}"));
		// The argument "{" is not valid JSON, so the answer carries a system error instead of a
		// request result.
		assertTrue(call("sakashoAdSendLaunchEvent", "{").endsWith(",0,0,System error: Invalid JSON,)"));
	}

	@Test
	public void twitterLinkThroughTheBrowserThenUnlink() throws Exception {
		// The returned request id is matched against the success message below.
		int request = PlatformBridge.sakashoTwitterLinkWithTwitter(1, "{\"isOverwritable\":false}");
		Intent browser = signIn("twitter", "alice");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser opens on the OAuth host for Twitter.
		assertEquals("twitter.oauth.invalid", browser.getData().getHost());
		PlatformBridge.sakashoTwitterCallLinkWithTwitterAfterOAuth(0, "{}");
		// The success message reads callback id, request id, status 200, then the body.
		assertEquals("SakashoCallback.OnSuccess(1," + request + ",200,{\"is_linked\":1,\"twitter_account\":\"alice\"})", await(1));
		// the temporary token is used up: a second return from the browser has nothing to send
		PlatformBridge.sakashoTwitterCallLinkWithTwitterAfterOAuth(0, "{}");
		// The failure is read from the last message sent to Unity, since this call is not awaited.
		assertTrue(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1).contains(",0,TEMPORARY_PARAMS_NOT_FOUND,"));
		assertEquals("{\"is_linked\":1,\"twitter_account\":\"alice\"}", call("sakashoTwitterGetTwitterLinkageStatus", "{}"));
		// Unlinking answers with is_linked 0.
		assertEquals("{\"is_linked\":0}", call("sakashoTwitterUnlinkTwitter", "{}"));
	}

	@Test
	public void playerFromTwitterAccountLogsInAsIt() throws Exception {
		PlatformBridge.sakashoUserTokenCreatePlayerFromTwitter(1, "{\"keepOtherPlayerDevices\":false}");
		signIn("twitter", "bob");
		PlatformBridge.sakashoTwitterCallCreatePlayerFromTwitterAfterOAuth(0, "{}");
		// "bob" has no player yet, so a new player, 1002, is created.
		assertTrue(await(1).endsWith(",200,{\"player_id\":1002})"));
		// From then on the bridge sends requests as the new player.
		assertEquals(1002, SakashoRequest.getPlayerId());
		assertEquals("{\"is_linked\":1,\"twitter_account\":\"bob\"}", call("sakashoTwitterGetTwitterLinkageStatus", "{}"));
	}

	@Test
	public void lineLinkThenAPlayerFromTheLinkedAccount() throws Exception {
		PlatformBridge.sakashoLineLinkWithLine(1, "{\"isOverwritable\":false}");
		signIn("line", "alice");
		PlatformBridge.sakashoLineCallLinkWithLineAfterOAuth(0, "{}");
		assertTrue(await(1).endsWith(",200,{\"is_linked\":1,\"line_account\":\"alice\"})"));
		assertEquals("{\"is_linked\":1,\"line_account\":\"alice\"}", call("sakashoLineGetLineLinkageStatus", "{}"));
		// The callback is cleared between the two flows so that the create flow starts afresh.
		PlatformBridge.sakashoLineClearCallback(0, "{}");
		PlatformBridge.sakashoUserTokenCreatePlayerFromLine(2, "{\"keepOtherPlayerDevices\":true}");
		signIn("line", "alice");
		PlatformBridge.sakashoLineCallCreatePlayerFromLineAfterOAuth(0, "{}");
		// "alice" is already linked to player 1001, so the create call returns that same player
		// instead of a new one.
		assertTrue(await(2).endsWith(",200,{\"player_id\":1001})"));
		assertEquals("{\"is_linked\":0}", call("sakashoLineUnlinkLine", "{}"));
	}

	@Test
	public void aLineLinkWhoseCallbackWasClearedLeavesLaterCallsAnswered() throws Exception {
		PlatformBridge.sakashoLineLinkWithLine(1, "{\"isOverwritable\":false}");
		signIn("line", "alice");
		PlatformBridge.sakashoLineCallLinkWithLineAfterOAuth(0, "{}");
		// the game leaves the screen once the link is on its way, before its answer comes
		for (int i = 0; i < 500 && !GameServer.received.contains("POST /v1/line_linkage"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		PlatformBridge.sakashoLineClearCallback(0, "{}");
		// Calls made after the callback was cleared still get answers, and the link itself went
		// through.
		assertEquals("{\"is_created\":1,\"player_id\":1001}", call("sakashoUserTokenGetPlayerStatus", "{}"));
		assertEquals("{\"is_linked\":1,\"line_account\":\"alice\"}", call("sakashoLineGetLineLinkageStatus", "{}"));
	}

	@Test
	public void facebookLinkThroughTheBrowserThenAPlayerFromIt() throws Exception {
		PlatformBridge.sakashoFacebookWithBrowserLinkWithFacebook(1, "{\"isOverwritable\":true}");
		signIn("facebook", "carol");
		// The codeHash passed here must be stored on the server's linkage row.
		PlatformBridge.sakashoFacebookWithBrowserCallLinkWithFacebookAfterOAuth(0, "{\"codeHash\":\"c0de\"}");
		assertTrue(await(1).endsWith(",200,{\"is_linked\":1,\"facebook_account\":\"carol\"})"));
		assertEquals("c0de", GameServer.find("facebook_linkage", "player_id", "1001").getString("code_hash"));
		assertEquals("{\"is_linked\":0}", call("sakashoFacebookWithBrowserUnlinkFacebook", "{}"));
		// After the unlink above, "carol" is free again, so creating a player from her gives a new
		// player.
		PlatformBridge.sakashoUserTokenCreatePlayerFromFacebook(2, "{\"keepOtherPlayerDevices\":false}");
		signIn("facebook", "carol");
		PlatformBridge.sakashoFacebookWithBrowserCallCreatePlayerFromFacebookAfterOAuth(0, "{\"codeHash\":\"c0de\"}");
		assertTrue(await(2).endsWith(",200,{\"player_id\":1002})"));
		// The status now shows "carol" linked to the new player, 1002.
		assertEquals("{\"is_linked\":1,\"facebook_account\":\"carol\"}", call("sakashoFacebookWithBrowserGetFacebookLinkageStatus", "{}"));
	}

	@Test
	public void sharedResourcesMadeMessagedAndFound() throws Exception {
		// Resource ids start at 1, and a second resource gets id 2.
		assertTrue(call("sakashoSharedResourceCreateResource", "{\"type\":1,\"resourceValue\":\"room A&B\",\"effectiveSeconds\":60}").startsWith("{\"id\":1,"));
		assertTrue(call("sakashoSharedResourceCreateResourceWithUniqueKey", "{\"type\":1,\"uniqueKey\":\"lobby\",\"resourceValue\":\"room A\",\"effectiveSeconds\":60}").startsWith("{\"id\":2,"));
		call("sakashoSharedResourceSendMessage", "{\"resourceId\":1,\"messageValue\":\"hi\"}");
		call("sakashoSharedResourceSendMessage", "{\"resourceId\":1,\"messageValue\":\"ho\"}");
		// Search order 1 with one item per page gives only the later message, "ho", while total
		// counts both.
		assertTrue(call("sakashoSharedResourceGetMessages", "{\"resourceId\":1,\"searchOrder\":1,\"page\":1,\"ipp\":1}").contains("\"message_value\":\"ho\"}],\"total\":2"));
		// the value is escaped in the query: "&" and " " reach the server as they are
		assertTrue(call("sakashoSharedResourceSearchResources", "{\"type\":1,\"resourceValue\":\"room A&B\",\"searchOp\":0,\"searchOrder\":0,\"page\":1,\"ipp\":5}").contains("\"total\":1"));
		assertTrue(call("sakashoSharedResourceGetResourcesByIds", "{\"resourceIds\":[2]}").contains("\"unique_key\":\"lobby\""));
		assertTrue(call("sakashoSharedResourceGetResourcesByPlayerIds", "{\"playerIds\":[1001]}").contains("\"id\":2,"));
		assertTrue(call("sakashoSharedResourceGetResourcesByUniqueKeys", "{\"type\":1,\"uniqueKeys\":[\"lobby\"]}").contains("\"id\":2,"));
		// An empty id list is refused before sending.
		assertTrue(call("sakashoSharedResourceGetResourcesByIds", "{\"resourceIds\":[]}").endsWith(INVALID_ARGUMENT));
	}

	@Test
	public void messageAndSaveMergesOrReplacesAndChecksItsArguments() throws Exception {
		call("sakashoSharedResourceCreateResource", "{\"type\":1,\"resourceValue\":\"r\",\"effectiveSeconds\":60}");
		// Save template: the key placed in "bag" and whether the saved data replaces or merges
		// with what is stored.
		String save = "{\"resourceId\":1,\"messageValue\":\"m\",\"names\":[\"bag\"],\"playerData\":\"{\\\"bag\\\":{\\\"%s\\\":1}}\",\"replace\":%s}";
		call("sakashoSharedResourceSendMessageAndSave", String.format(save, "a", "true"));
		// Without replace, "b" is merged in next to the "a" saved first.
		assertTrue(call("sakashoSharedResourceSendMessageAndSave", String.format(save, "b", "false")).endsWith("\"player_data\":{\"bag\":{\"a\":1,\"b\":1}}}"));
		// With replace, the stored bag is overwritten and holds only "c".
		assertTrue(call("sakashoSharedResourceSendMessageAndSave", String.format(save, "c", "true")).endsWith("\"player_data\":{\"bag\":{\"c\":1}}}"));
		// An empty names list is refused before sending.
		assertTrue(call("sakashoSharedResourceSendMessageAndSave", "{\"resourceId\":1,\"messageValue\":\"m\",\"names\":[],\"playerData\":\"{}\",\"replace\":true}").endsWith(INVALID_ARGUMENT));
		// "[]" is valid JSON but not an object, so the answer is INVALID_JSON rather than a
		// request result.
		assertTrue(call("sakashoSharedResourceSendMessageAndSave", "{\"resourceId\":1,\"messageValue\":\"m\",\"names\":[\"a\"],\"playerData\":\"[]\",\"replace\":true}").contains(",0,INVALID_JSON,"));
	}

	@Test
	public void multiCurrencyLotWithAKeyThatNeedsEscaping() throws Exception {
		// The key contains a space, and step 1 has a price of 30 only in currency 2.
		put("multi_vc_step_up_lot", "{\"key\":\"gold box\",\"steps\":[{\"prices\":{\"2\":30},\"items\":[{\"name\":\"Crown\",\"probability\":1}]}]}");
		// The purchase hash is read from the records list rather than from the detail.
		String hash = new JSONObject(call("sakashoMultiVcStepUpLotGetStepUpLotRecords", "{}")).getJSONArray("multi_vc_step_up_lots").getJSONObject(0).getString("hash");
		// A probability of 1 with one display digit becomes "1.0".
		assertTrue(call("sakashoMultiVcStepUpLotGetStepUpLotDetail", "{\"key\":\"gold box\",\"itemProbabilityDisplayDigit\":1,\"groupKeyProbabilityDisplayDigit\":0}").contains("\"probability\":\"1.0\""));
		// Currency 3 has no price for this step, so the server answers with status 400.
		assertTrue(call("sakashoMultiVcStepUpLotPurchase", "{\"key\":\"gold box\",\"hash\":\"" + hash + "\",\"virtual_currency_id\":3}").contains(",400,"));
		assertTrue(call("sakashoMultiVcStepUpLotPurchase", "{\"key\":\"gold box\",\"hash\":\"" + hash + "\",\"virtual_currency_id\":2}").endsWith("\"virtual_currency_id\":2,\"price\":30}"));
	}

	@Test
	public void playerLocaleSetAndRead() throws Exception {
		// Before any locale is set, the read answers with status 404.
		assertTrue(call("sakashoPlayerLocaleGetLocale", "{}").contains(",404,"));
		call("sakashoPlayerLocaleSetLocale", "{\"country\":\"JP\",\"language\":\"ja\"}");
		assertEquals("{\"player_id\":1001,\"country\":\"JP\",\"language\":\"ja\"}", call("sakashoPlayerLocaleGetLocale", "{}"));
		// Setting a locale without a language is refused before sending.
		assertTrue(call("sakashoPlayerLocaleSetLocale", "{\"country\":\"JP\"}").endsWith(INVALID_ARGUMENT));
	}
}
