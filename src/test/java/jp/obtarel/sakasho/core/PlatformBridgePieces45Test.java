/*
 * Checks PlatformBridge's ranking, regular ranking, passphrase and user token, Facebook sign-in,
 * log, common template, inquiry, birthday, achievement, NG word, item set and support site calls
 * against GameServer. Before each test, UnitySide starts and logs in, and leftover UnityPlayer
 * messages are cleared; after each test, UnitySide stops. row seeds table rows, error reduces a
 * Unity error message to "status,code", and userDictionary compiles a MeCab user dictionary for
 * the on-device NG word check.
 */
package jp.obtarel.sakasho.core;

import static jp.obtarel.sakasho.core.UnitySide.await;
import static jp.obtarel.sakasho.core.UnitySide.success;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * PlatformBridge's jobs from pieces 4 and 5 against the game server stand-in, each result read
 * where it reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformBridgePieces45Test {
	/**
	 * %s takes the passphrase. One test strips the opening brace with substring(1) so that it can
	 * put originalPlayerId in front.
	 */
	private static final String NEW_DEVICE = "{\"keepOtherPlayerDevices\":false,\"passphrase\":\"%s\"}";

	@Before
	public void start() throws Exception {
		UnitySide.start();
		UnitySide.logIn();
		UnityPlayer.messages.clear();
	}

	@After
	public void stop() {
		UnitySide.stop();
	}

	/** The error that reached Unity for the call: "status,code". */
	private static String error(int handle) throws InterruptedException {
		String message = await(handle);
		assertTrue(message, message.startsWith("SakashoCallback.OnError(" + handle + ","));
		// For "SakashoCallback.OnError(3,17,409,BAD_REQUEST,{...})", parts[1] is the request
		// number, and parts[2] and parts[3] give "409,BAD_REQUEST". Commas in the JSON body fall
		// past index 3.
		String[] parts = message.split(",");
		return parts[2] + "," + parts[3];
	}

	private static JSONObject row(String table, String field, Object value) throws Exception {
		// The tests add the remaining fields to the returned object after GameServer.put has taken
		// it, and they expect those fields to show up in the table.
		JSONObject row = new JSONObject().put(field, value);
		GameServer.put(table, row);
		return row;
	}

	@Test
	public void rankingScoreGivesItsRewardOnce() throws Exception {
		row("rankings", "id", 1).put("key", "weekly");
		row("ranking_rewards", "ranking_id", 1).put("rank_from", 1).put("rank_to", 3).put("reward", "trophy");
		row("ranking_scores", "ranking_id", 1).put("player_id", 2001).put("score", 50);
		// A score of 70 beats 2001's 50 and gives rank 1, which falls inside the reward range 1 to
		// 3. A second claim is refused with 409.
		int request = PlatformBridge.sakashoRankingUpdateRankingScore(1, "{\"id\":1,\"score\":70}");
		assertTrue(success(1, request).endsWith("\"rank\":1}"));
		request = PlatformBridge.sakashoRankingClaimRankingRewards(2, "{\"id\":1}");
		assertTrue(success(2, request).contains("\"reward\":\"trophy\""));
		PlatformBridge.sakashoRankingClaimRankingRewards(3, "{\"id\":1}");
		assertEquals("409,BAD_REQUEST", error(3));
		request = PlatformBridge.sakashoRankingGetRankingRecordsByKeys(4, "{\"keys\":[\"weekly\"]}");
		assertEquals("{\"rankings\":[{\"id\":1,\"key\":\"weekly\"}]}", success(4, request));
	}

	@Test
	public void regularRankingAroundThePlayer() throws Exception {
		for (int player : new int[] { 2001, 1001, 2002, 2003 }) {
			// A score of 3000 minus the player id gives 1001:1999, 2001:999, 2002:998 and
			// 2003:997. From 2001's rank 2, from 0 to 1 returns ranks 2 and 3 and leaves out rank
			// 1.
			row("regular_ranking_scores", "category_id", "arena").put("target_id", "s1").put("player_id", player).put("score", 3000 - player);
		}
		int request = PlatformBridge.sakashoRegularRankingGetRegularRankingRanksAroundTarget(1,
				"{\"categoryId\":\"arena\",\"targetId\":\"s1\",\"from\":0,\"to\":1,\"playerId\":2001}");
		String ranks = success(1, request);
		assertTrue(ranks, ranks.contains("\"player_id\":2001,\"score\":999,\"rank\":2") && ranks.contains("\"rank\":3") && !ranks.contains("\"rank\":1"));
	}

	@Test
	public void passphraseMovesThePlayerToANewDeviceAndEndsTheOldOne() throws Exception {
		int request = PlatformBridge.sakashoPassphraseGetPassphrase(1, "{}");
		String passphrase = new JSONObject(success(1, request)).getString("passphrase");
		// The old token of 1001 is kept so that it can be restored after the move.
		String oldToken = SakashoSystem.loadValueFromNamespace("game-a", "sakasho_user_token");
		// Handle 0 is used for calls whose answer is not awaited.
		PlatformBridge.sakashoUserTokenClearDeviceLoginData(0, "{}");
		request = PlatformBridge.sakashoUserTokenGetUserToken(2, "{}");
		assertEquals("{\"user_token\":null}", success(2, request));
		// The passphrase belongs to 1001, so naming 2001 as the original player is refused with
		// 404.
		PlatformBridge.sakashoUserTokenCreatePlayerFromPassphraseWithPlayerId(3, "{\"originalPlayerId\":2001," + String.format(NEW_DEVICE, passphrase).substring(1));
		assertEquals("404,BAD_REQUEST", error(3));
		request = PlatformBridge.sakashoUserTokenCreatePlayerFromPassphrase(4, String.format(NEW_DEVICE, passphrase));
		assertEquals("{\"player_id\":1001}", success(4, request));
		// A passphrase moves the player only once. The second use is refused with 404.
		PlatformBridge.sakashoUserTokenCreatePlayerFromPassphrase(5, String.format(NEW_DEVICE, passphrase));
		assertEquals("404,BAD_REQUEST", error(5));
		// keepOtherPlayerDevices was false, so the restored old token no longer activates and gets
		// 401.
		PlatformBridge.sakashoUserTokenSetUserToken(0, "{\"userToken\":\"" + oldToken + "\"}");
		PlatformBridge.sakashoUserTokenActivateDevice(6, "{}");
		assertEquals("401,UNAUTHORIZED", error(6));
	}

	@Test
	public void facebookAccessTokenSignsInTheLinkedPlayerOrANewOne() throws Exception {
		int request = PlatformBridge.sakashoFacebookLinkWithFacebook(1, "{\"accessToken\":\"alice\",\"isOverwritable\":false}");
		success(1, request);
		// alice is linked to 1001 and signs in as 1001. bob has no link, so the next call makes a
		// new player, 1002, which the status then reports.
		request = PlatformBridge.sakashoUserTokenCreatePlayerFromFacebookToken(2, "{\"accessToken\":\"alice\",\"keepOtherPlayerDevices\":true}");
		assertEquals("{\"player_id\":1001}", success(2, request));
		request = PlatformBridge.sakashoUserTokenCreatePlayerFromFacebookToken(3, "{\"accessToken\":\"bob\",\"keepOtherPlayerDevices\":true}");
		assertEquals("{\"player_id\":1002}", success(3, request));
		request = PlatformBridge.sakashoUserTokenGetPlayerStatus(4, "{}");
		assertEquals("{\"is_created\":1,\"player_id\":1002}", success(4, request));
	}

	@Test
	public void logsGoToTheChosenEndpointAndNeedJsonData() throws Exception {
		// With useNewEndpoint the row lands in /v2/logs. The jsonData string is parsed into a
		// json_data object, and player_id is added.
		int request = PlatformBridge.sakashoLogSendLogInternal(1, "{\"logData\":[{\"label\":\"battle\",\"jsonData\":\"{\\\"won\\\":true}\"}],\"useNewEndpoint\":true}");
		assertEquals("{\"received\":1}", success(1, request));
		assertEquals("{\"label\":\"battle\",\"json_data\":{\"won\":true},\"player_id\":1001}", GameServer.rows("/v2/logs").get(0).toString());
		// Here jsonData is already an object, and it is accepted as it is.
		request = PlatformBridge.sakashoHadoopLogSendLogToHadoop(2, "{\"logData\":[{\"label\":\"session\",\"jsonData\":{\"minutes\":3}}]}");
		assertEquals("{\"received\":1}", success(2, request));
		assertEquals(1, GameServer.rows("/v1/hadoop_logs").size());
		int sent = GameServer.received.size();
		// "won" is not JSON, so the call fails with INVALID_JSON. The unchanged request count
		// shows nothing was sent.
		PlatformBridge.sakashoLogSendLogInternal(3, "{\"logData\":[{\"label\":\"battle\",\"jsonData\":\"won\"}],\"useNewEndpoint\":false}");
		assertEquals("0,INVALID_JSON", error(3));
		assertEquals(sent, GameServer.received.size());
	}

	@Test
	public void commonTemplateByEscapedName() throws Exception {
		// The name holds spaces, which must survive the request and still match the row.
		row("common_templates", "name", "terms of use").put("body", "...");
		int request = PlatformBridge.sakashoCommonTemplateGetCommonTemplate(1, "{\"name\":\"terms of use\"}");
		assertEquals("{\"name\":\"terms of use\",\"body\":\"...\"}", success(1, request));
	}

	@Test
	public void inquiryAnsweredCountedMarkedAndDeleted() throws Exception {
		row("inquiry_responses", "uid", 4).put("player_id", 1001).put("subject", "Lost item").put("state", 0);
		int request = PlatformBridge.sakashoInquirySendInquiry(1, "{\"subject\":\"Re\",\"body\":\"Thanks\",\"inReplyToUid\":4}");
		assertTrue(success(1, request).contains("\"in_reply_to_uid\":4"));
		// The search "Lost" matches the subject of response 4, giving 1. After the status change
		// and the delete, the listing is empty.
		request = PlatformBridge.sakashoInquiryGetInquiryResponsesNumber(2, "{\"searchQuery\":\"Lost\"}");
		assertEquals("{\"number\":1}", success(2, request));
		request = PlatformBridge.sakashoInquirySetInquiryResponseStatus(3, "{\"uid\":4,\"state\":2}");
		assertTrue(success(3, request).contains("\"state\":2"));
		request = PlatformBridge.sakashoInquiryDeleteInquiryResponse(4, "{\"uid\":4}");
		success(4, request);
		request = PlatformBridge.sakashoInquiryGetInquiryResponses(5, "{\"page\":1,\"ipp\":5}");
		assertEquals("{\"inquiry_responses\":[],\"total\":0}", success(5, request));
	}

	@Test
	public void birthdayGivesTheAgeZoneThatPlayersAreMatchedBy() throws Exception {
		// Birth years are taken relative to the current year, so the expected age zone does not
		// shift over time.
		int year = java.time.Year.now().getValue() - 10;
		int request = PlatformBridge.sakashoBirthdaySetBirthday(1, "{\"year\":" + year + ",\"month\":1}");
		assertTrue(success(1, request).endsWith("\"age_zone\":1}"));
		row("birthdays", "player_id", 2001).put("year", 1990).put("month", 1);
		row("birthdays", "player_id", 2002).put("year", year).put("month", 6);
		// 2002 shares the player's birth year and is matched, while 2001, born in 1990, is not.
		request = PlatformBridge.sakashoBirthdayJudgeAgeMatching(2, "{\"player_ids\":[2001,2002]}");
		assertEquals("{\"age_matching\":[{\"player_id\":2001,\"is_matched\":false},{\"player_id\":2002,\"is_matched\":true}]}", success(2, request));
		// Month 0 is out of range and fails before sending.
		PlatformBridge.sakashoBirthdaySetBirthday(3, "{\"year\":2000,\"month\":0}");
		assertEquals("0,INVALID_ARGUMENT", error(3));
	}

	@Test
	public void achievementIsClaimedOnce() throws Exception {
		row("achievements", "key", "first-win");
		int request = PlatformBridge.sakashoAchievementClaimAchievementPrizes(1, "{\"keys\":[\"first-win\"]}");
		success(1, request);
		request = PlatformBridge.sakashoAchievementGetAchievementRecords(2, "{\"keys\":[\"first-win\"]}");
		// After one claim the record shows count 1, received true, and a second claim is refused
		// with 409.
		assertEquals("{\"achievements\":[{\"key\":\"first-win\",\"count\":1,\"received\":true}]}", success(2, request));
		PlatformBridge.sakashoAchievementClaimAchievementPrizes(3, "{\"keys\":[\"first-win\"]}");
		assertEquals("409,BAD_REQUEST", error(3));
	}

	@Test
	public void repeatedAchievementCountsEachClaimAndItsSaveMergesThePlayerData() throws Exception {
		row("repeated_achievements", "key", "daily");
		row("player_data", "player_id", 1001).put("name", "progress").put("value", new JSONObject().put("stage", 3).put("coins", 10));
		// Each claim of a repeated achievement raises its count, so the second reaches 2.
		// asReceived false leaves received false, and replace false merges stage 4 into progress
		// while keeping coins 10.
		int request = PlatformBridge.sakashoRepeatedAchievementClaimAchievementPrizes(1, "{\"keys\":[\"daily\"]}");
		success(1, request);
		request = PlatformBridge.sakashoRepeatedAchievementClaimAchievementPrizesAndSave(2,
				"{\"keys\":[\"daily\"],\"names\":[\"progress\"],\"playerData\":\"{\\\"progress\\\":{\\\"stage\\\":4}}\",\"asReceived\":false,\"replace\":false}");
		assertTrue(success(2, request).contains("\"count\":2,\"received\":false"));
		request = PlatformBridge.sakashoPlayerDataLoadPlayerData(3, "{\"names\":[\"progress\"],\"withToken\":false}");
		assertEquals("{\"player_data\":{\"progress\":{\"stage\":4,\"coins\":10}}}", success(3, request));
	}

	@Test
	public void ngWordsOnTheServer() throws Exception {
		row("ng_words", "word", "baka");
		// The server flags baka inside the longer name bakayarou.
		int request = PlatformBridge.sakashoNgWordsValidate(1, "{\"targets\":{\"name\":\"bakayarou\"}}");
		assertEquals("{\"results\":{\"name\":{\"is_valid\":false,\"ng_words\":[\"baka\"]}}}", success(1, request));
		request = PlatformBridge.sakashoNgWordsGetNgWords(2, "{}");
		assertEquals("{\"ng_words\":[\"baka\"]}", success(2, request));
	}

	@Test
	public void ngWordsOnTheDeviceCountOnlyWholeWordsOfTheDictionaries() throws Exception {
		// Before the engine is initialized, and again after sakashoSystemFinish, the on-device
		// check fails with UNEXPECTED_ERROR.
		PlatformBridge.sakashoNgWordsValidateAtClientSide(1, "{\"text\":\"バカだ\"}");
		assertEquals("0,UNEXPECTED_ERROR", error(1));
		String userDic = userDictionary(File.createTempFile("user", ".dic").getPath(), "バカ殿");
		int request = PlatformBridge.sakashoNgWordsInitializeMorphEngine(2, "{\"systemDicPath\":\"/var/lib/mecab/dic/ipadic-utf8\","
				+ "\"userDicPath\":\"" + userDic + "\",\"ngWords\":\"[\\\"バカ\\\",\\\"殺す\\\"]\"}");
		assertEquals("{\"ng_words\":2}", success(2, request));
		// The user dictionary makes バカ殿 one word, so バカ never appears as a word of its own here
		// and the text passes.
		request = PlatformBridge.sakashoNgWordsValidateAtClientSide(3, "{\"text\":\"バカ殿の城\"}");
		assertEquals("{\"is_valid\":true,\"ng_words\":[]}", success(3, request));
		// The conjugated 殺した is reported as the listed word 殺す, next to バカ.
		request = PlatformBridge.sakashoNgWordsValidateAtClientSide(4, "{\"text\":\"あいつはバカだから殺した\"}");
		assertEquals("{\"is_valid\":false,\"ng_words\":[\"バカ\",\"殺す\"]}", success(4, request));
		// A system dictionary path that does not exist gives INVALID_ARGUMENT.
		PlatformBridge.sakashoNgWordsInitializeMorphEngine(5, "{\"systemDicPath\":\"/no/dictionary\",\"ngWords\":\"[]\"}");
		assertEquals("0,INVALID_ARGUMENT", error(5));
		PlatformBridge.sakashoSystemFinish();
		PlatformBridge.sakashoNgWordsValidateAtClientSide(6, "{\"text\":\"バカだ\"}");
		assertEquals("0,UNEXPECTED_ERROR", error(6));
	}

	@Test
	public void itemSetProbabilitiesWithTheAskedDigits() throws Exception {
		for (String item : new String[] { "sword", "bow", "potion" }) {
			row("item_set_items", "item_set", "starter").put("item", item).put("group_key", item.equals("potion") ? "item" : "weapon").put("weight", 1);
		}
		// Three items of weight 1 give 1/3, which is 33.33 with 2 digits. Two of them are weapons,
		// 2/3, which rounds to 67 with 0 digits.
		int request = PlatformBridge.sakashoItemSetGetItemSetRecord(1, "{\"itemSetName\":\"starter\",\"itemProbabilityDisplayDigit\":2,\"groupKeyProbabilityDisplayDigit\":0}");
		String answer = success(1, request);
		assertTrue(answer, answer.contains("{\"item\":\"bow\",\"group_key\":\"weapon\",\"probability\":\"33.33\"}")
				&& answer.contains("{\"group_key\":\"weapon\",\"probability\":\"67\"}"));
	}

	@Test
	public void supportSitePageUrlCarriesATokenOfThePlayer() throws Exception {
		int request = PlatformBridge.sakashoSupportSiteGetViolationReportURL(1, "{\"offenderPlayerId\":7,\"offenderPlayerName\":\"Bob & co\"}");
		String url = new JSONObject(success(1, request)).getString("url");
		String token = GameServer.find("support_site_tokens", "player_id", "1001").getString("token");
		// The name is percent-encoded, with the space as %20 and & as %26. The token is the one
		// stored for 1001 in support_site_tokens, and the base comes from the system property
		// sakasho.sssBaseUrl.
		assertEquals(System.getProperty("sakasho.sssBaseUrl") + "/violation_report?offender_player_id=7&offender_player_name=Bob%20%26%20co&token=" + token, url);
		PlatformBridge.sakashoSupportSiteGetOriginalTemplateURL(2, "{\"name\":\"\"}");
		assertEquals("0,INVALID_ARGUMENT", error(2));
	}

	@Test
	public void supportSiteLocaleIsKeptForThePlayer() throws Exception {
		int request = PlatformBridge.sakashoSupportSiteSetLocaleAndTimeZone(1, "{\"locale\":\"ja_JP\",\"timeZone\":\"Asia/Tokyo\"}");
		success(1, request);
		request = PlatformBridge.sakashoSupportSiteGetLocaleAndTimeZone(2, "{}");
		// The answer escapes the slash of the time zone as \/.
		assertEquals("{\"player_id\":1001,\"locale\":\"ja_JP\",\"time_zone\":\"Asia\\/Tokyo\"}", success(2, request));
	}

	/**
	 * Compiles a MeCab user dictionary (for the system dictionary mecab-ipadic) that knows the word
	 * as a proper noun, at path; returns the path.
	 */
	public static String userDictionary(String path, String word) throws Exception {
		File csv = File.createTempFile("user", ".csv");
		// The row follows mecab-ipadic's CSV layout: surface, empty context ids, cost 1000, proper
		// noun part of speech, then the word as base form. It is encoded in EUC-JP to match -f
		// euc-jp.
		Files.write(csv.toPath(), (word + ",,,1000,名詞,固有名詞,一般,*,*,*," + word + ",*,*\n").getBytes(Charset.forName("EUC-JP")));
		Process index = new ProcessBuilder("/usr/lib/mecab/mecab-dict-index", "-d", "/usr/share/mecab/dic/ipadic", "-u", path,
				"-f", "euc-jp", "-t", "utf-8", csv.getPath()).redirectErrorStream(true).start();
		// The tool's output is read before waitFor so that a full pipe cannot stall it. It also
		// becomes the failure message if the exit code is not 0.
		String output = new String(index.getInputStream().readAllBytes());
		assertEquals(output, 0, index.waitFor());
		csv.delete();
		return path;
	}
}
