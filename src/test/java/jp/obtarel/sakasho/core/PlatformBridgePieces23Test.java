/*
 * Drives PlatformBridge's player data, player search, inventory, asset list, login bonus, friend,
 * invite code, message queue, Facebook link and ranking calls as player 1001, reading each answer
 * as Unity would receive it. Each test seeds GameServer tables with put, then passes
 * PlatformBridge a handle and a JSON argument string. The number each call returns is handed to
 * success along with the handle, and await gives the raw message for that handle. Calls within a
 * test build on one another, so their order matters. put, success and await come from UnitySide.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs of PlatformBridge's pieces 2 and 3 against the game server stand-in, as player 1001,
 * each result read where it reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformBridgePieces23Test extends UnitySide {
	/**
	 * The first save has replace true and sets progress whole. The second has replace false and
	 * merges key by key, so stage becomes 5 while coins 10 stays. Its inventoryIds [7] also marks
	 * inventory 7 received in the same answer.
	 */
	@Test
	public void playerDataReplacedThenMergedWithAnInventoryReceived() throws Exception {
		put("inventories", "{\"id\":7,\"player_id\":1001,\"type\":0}");
		// playerData is itself a JSON string inside the JSON argument, which is why its quotes are
		// escaped twice.
		int replace = PlatformBridge.sakashoPlayerDataSavePlayerData(1, "{\"names\":[\"progress\"],\"playerData\":\"{\\\"progress\\\":{\\\"stage\\\":4,\\\"coins\\\":10}}\",\"replace\":true}");
		success(1, replace);
		int merge = PlatformBridge.sakashoPlayerDataSavePlayerData(2, "{\"names\":[\"progress\"],\"playerData\":\"{\\\"progress\\\":{\\\"stage\\\":5}}\",\"replace\":false,\"inventoryIds\":[7]}");
		assertEquals("{\"player_data\":{\"progress\":{\"stage\":5,\"coins\":10}},\"inventories\":[{\"id\":7,\"player_id\":1001,\"type\":0,\"received\":true}]}", success(2, merge));
		int load = PlatformBridge.sakashoPlayerDataLoadPlayerDataWithGlob(3, "{\"query\":\"prog*\"}");
		assertEquals("{\"player_data\":{\"progress\":{\"stage\":5,\"coins\":10}}}", success(3, load));
	}

	@Test
	public void searchFiltersByTheKeyAndOrdersByIt() throws Exception {
		// Seeded levels are 12, 30, 25 and 50. The range 10 to 40 drops 50, and excludeAccountBan
		// drops 2003, which is banned below. That leaves 2001 at 12 and then 2002 at 30, so order
		// 2 lists them from low to high and total is 2.
		put("player_data", "{\"player_id\":2001,\"name\":\"profile\",\"value\":{\"level\":12}}");
		put("player_data", "{\"player_id\":2002,\"name\":\"profile\",\"value\":{\"level\":30}}");
		put("player_data", "{\"player_id\":2003,\"name\":\"profile\",\"value\":{\"level\":25}}");
		put("player_data", "{\"player_id\":2004,\"name\":\"profile\",\"value\":{\"level\":50}}");
		put("players", "{\"player_id\":2003,\"account_ban\":true}");
		int request = PlatformBridge.sakashoPlayerDataSearchForPlayer(1, "{\"key\":\"level\",\"numberFrom\":10,\"numberTo\":40,\"onlyFriends\":false,"
				+ "\"excludeAccountBan\":true,\"names\":[\"profile\"],\"order\":2,\"page\":1,\"ipp\":10}");
		assertEquals("{\"players\":[{\"player_id\":2001,\"player_data\":{\"profile\":{\"level\":12}}},{\"player_id\":2002,\"player_data\":{\"profile\":{\"level\":30}}}],\"total\":2}", success(1, request));
	}

	@Test
	public void inventoriesOfEveryTypeNeedNoFilterAndAreReceivedOnce() throws Exception {
		put("inventories", "{\"id\":1,\"player_id\":1001,\"type\":1}");
		put("inventories", "{\"id\":2,\"player_id\":1001,\"type\":0}");
		// Emptying the request log leaves only this test's two listing calls in the comparison
		// below.
		GameServer.received.clear();
		// A types list that covers 0, 1 and 2 sends no type filter at all. The second call's [0,1]
		// goes out as type=0,1.
		int all = PlatformBridge.sakashoInventoryGetInventories(1, "{\"page\":1,\"ipp\":10,\"onlyUnreceived\":true,\"type\":-1,\"types\":[2,1,0]}");
		assertEquals("{\"inventories\":[{\"id\":1,\"player_id\":1001,\"type\":1},{\"id\":2,\"player_id\":1001,\"type\":0}],\"total\":2}", success(1, all));
		int some = PlatformBridge.sakashoInventoryGetInventories(2, "{\"page\":1,\"ipp\":10,\"onlyUnreceived\":true,\"type\":-1,\"types\":[0,1]}");
		success(2, some);
		assertEquals("[GET /v1/inventories?page=1&ipp=10, GET /v1/inventories?page=1&ipp=10&type=0,1]", GameServer.received.toString());
		int receive = PlatformBridge.sakashoInventoryReceiveVirtualCurrencyFromInventory(3, "{\"ids\":[1]}");
		assertEquals("{\"inventories\":[{\"id\":1,\"player_id\":1001,\"type\":1,\"received\":true}]}", success(3, receive));
		// Receiving inventory 1 again is refused with status 409 and BAD_REQUEST.
		PlatformBridge.sakashoInventoryReceiveVirtualCurrencyFromInventory(4, "{\"ids\":[1]}");
		assertTrue(await(4), await(4).contains(",409,BAD_REQUEST,"));
	}

	@Test
	public void assetListDifferenceLeavesOutWhatTheGameHolds() throws Exception {
		put("assets", "{\"list\":\"main\",\"name\":\"bg.png\",\"hash\":\"a1\"}");
		put("assets", "{\"list\":\"main\",\"name\":\"bgm.ogg\",\"hash\":\"b2\"}");
		// The game's copy holds bg.png with the server's hash a1 and bgm.ogg with b1 instead of
		// b2. Only bgm.ogg comes back. Its keys are in a different order than the server row, so
		// entries are matched by field, not by text.
		int request = PlatformBridge.sakashoAssetGetAssetListDifference(1, "{\"name\":\"main\",\"currentAssetList\":"
				+ "\"{\\\"assets\\\":[{\\\"hash\\\":\\\"a1\\\",\\\"name\\\":\\\"bg.png\\\",\\\"list\\\":\\\"main\\\"},{\\\"list\\\":\\\"main\\\",\\\"name\\\":\\\"bgm.ogg\\\",\\\"hash\\\":\\\"b1\\\"}]}\"}");
		assertEquals("{\"assets\":[{\"list\":\"main\",\"name\":\"bgm.ogg\",\"hash\":\"b2\"}]}", success(1, request));
		// "[bg.png" does not parse, so the error has status 0 and INVALID_JSON. The message
		// carries the request number that the call returned.
		int bad = PlatformBridge.sakashoAssetGetAssetListDifference(2, "{\"name\":\"main\",\"currentAssetList\":\"[bg.png\"}");
		assertEquals("SakashoCallback.OnError(2," + bad + ",0,INVALID_JSON,{\"code\":\"INVALID_JSON\"})", await(2));
	}

	@Test
	public void loginCountsTakeTheNextPrizes() throws Exception {
		put("login_bonuses", "{\"id\":1,\"prizes\":[{\"day\":1},{\"day\":2},{\"day\":3}]}");
		put("login_bonuses", "{\"id\":2}");
		// The call with {} raises every bonus: id 2 ends at count 1. The call with ids [1] raises
		// only id 1, to 2, and gives prizes[1], which is day 2.
		success(1, PlatformBridge.sakashoLoginBonusIncrementLoginCount(1, "{}"));
		int one = PlatformBridge.sakashoLoginBonusIncrementLoginCountIntArray(2, "{\"ids\":[1]}");
		assertEquals("{\"login_bonuses\":[{\"id\":1,\"login_count\":2,\"prize\":{\"day\":2}}]}", success(2, one));
		int statuses = PlatformBridge.sakashoLoginBonusGetLoginBonusStatuses(3, "{\"ids\":[1,2]}");
		assertEquals("{\"login_bonuses\":[{\"id\":1,\"login_count\":2},{\"id\":2,\"login_count\":1}]}", success(3, statuses));
		// With allPrizes false, only the prizes after the current count are listed. For count 2
		// that is day 3, total 1.
		int toCome = PlatformBridge.sakashoLoginBonusGetLoginBonusRecord(4, "{\"id\":1,\"allPrizes\":false,\"page\":1,\"ipp\":10}");
		assertEquals("{\"prizes\":[{\"day\":3}],\"total\":1,\"login_count\":2}", success(4, toCome));
	}

	@Test
	public void friendRequestsAcceptedBlockedAndRefused() throws Exception {
		for (int from = 2001; from <= 2003; from++) {
			put("friend_requests", "{\"from\":" + from + ",\"to\":1001,\"state\":\"pending\"}");
		}
		// Accept and block take one id, while refuse takes a player_ids list. Afterwards no
		// request is still pending, so the received list is empty.
		success(1, PlatformBridge.sakashoFriendAcceptFriendRequest(1, "{\"id\":2001}"));
		success(2, PlatformBridge.sakashoFriendBlockFriendRequest(2, "{\"id\":2002}"));
		success(3, PlatformBridge.sakashoFriendRefuseFriendsRequest(3, "{\"player_ids\":[2003]}"));
		int friends = PlatformBridge.sakashoFriendGetFriends(4, "{\"page\":1,\"ipp\":10}");
		assertEquals("{\"friends\":[{\"player_id\":2001,\"favorite\":0}],\"total\":1}", success(4, friends));
		int blocked = PlatformBridge.sakashoFriendGetBlockedRequests(5, "{\"page\":1,\"ipp\":10}");
		assertEquals("{\"friend_requests\":[{\"player_id\":2002}],\"total\":1}", success(5, blocked));
		int received = PlatformBridge.sakashoFriendGetReceivedRequests(6, "{\"page\":1,\"ipp\":10}");
		assertEquals("{\"friend_requests\":[],\"total\":0}", success(6, received));
	}

	@Test
	public void friendsLimitSetWithASave() throws Exception {
		// The limit and the save travel in one call, and both appear in a single answer.
		// GetFriendsLimit then reads the 40 back.
		int request = PlatformBridge.sakashoFriendSetFriendsLimitAndSave(1, "{\"names\":[\"progress\"],\"playerData\":\"{\\\"progress\\\":{\\\"stage\\\":6}}\",\"replace\":true,\"limit\":40}");
		assertEquals("{\"friend_limit\":40,\"player_data\":{\"progress\":{\"stage\":6}}}", success(1, request));
		int limit = PlatformBridge.sakashoFriendGetFriendsLimit(2, "{}");
		assertEquals("{\"friend_limit\":40}", success(2, limit));
	}

	@Test
	public void inviteCodeOfAnotherIsUsedOnce() throws Exception {
		// The code AKI belongs to 2001. Using it records 2001 as the inviter of 1001, and a second
		// use is refused with 409.
		put("invite_codes", "{\"player_id\":2001,\"invite_code\":\"AKI\"}");
		int use = PlatformBridge.sakashoInviteCodeUseInviteCode(1, "{\"inviteCode\":\"AKI\"}");
		assertEquals("{\"player_id\":1001,\"invited_by\":2001}", success(1, use));
		PlatformBridge.sakashoInviteCodeUseInviteCode(2, "{\"inviteCode\":\"AKI\"}");
		assertTrue(await(2), await(2).contains(",409,BAD_REQUEST,"));
	}

	@Test
	public void messageQueueDeletedWithASaveAndTheRestListed() throws Exception {
		put("message_queues", "{\"id\":1,\"player_id\":1001,\"message\":\"a\"}");
		put("message_queues", "{\"id\":2,\"player_id\":1001,\"message\":\"b\"}");
		// The answer carries the deleted queue entry together with the saved inbox data. The later
		// listing holds only entry 2.
		int delete = PlatformBridge.sakashoMessageQueueDeleteMessageQueuesAndSave(1, "{\"ids\":[1],\"names\":[\"inbox\"],\"playerSaveData\":\"{\\\"inbox\\\":{\\\"read\\\":1}}\"}");
		assertEquals("{\"message_queues\":[{\"id\":1,\"player_id\":1001,\"message\":\"a\"}],\"player_data\":{\"inbox\":{\"read\":1}}}", success(1, delete));
		int list = PlatformBridge.sakashoMessageQueueGetMessageQueues(2, "{\"ipp\":10}");
		assertEquals("{\"message_queues\":[{\"id\":2,\"player_id\":1001,\"message\":\"b\"}]}", success(2, list));
	}

	@Test
	public void messageQueueSentToEachPlayer() throws Exception {
		// Two player ids produce two rows. The second row, id 2, is from 1001 to 2002, with
		// serverDeleteFlag stored as server_delete_flag.
		int send = PlatformBridge.sakashoMessageQueueSendMessageQueues(1, "{\"playerIds\":[2001,2002],\"message\":\"hi\",\"label\":3,\"serverDeleteFlag\":true}");
		success(1, send);
		assertEquals(2, GameServer.rows("message_queues").size());
		assertEquals("{\"id\":2,\"from\":1001,\"player_id\":2002,\"message\":\"hi\",\"label\":3,\"server_delete_flag\":true}", GameServer.rows("message_queues").get(1).toString());
	}

	@Test
	public void facebookLinkTakenFromAnotherOnlyWhenOverwritable() throws Exception {
		// The account ben is already linked to 2002. A link without isOverwritable is refused with
		// 409, while the overwritable link moves ben to 1001.
		put("facebook_linkage", "{\"player_id\":2002,\"facebook_account\":\"ben\"}");
		PlatformBridge.sakashoFacebookLinkWithFacebook(1, "{\"accessToken\":\"ben\",\"isOverwritable\":false}");
		assertTrue(await(1), await(1).contains(",409,BAD_REQUEST,"));
		success(2, PlatformBridge.sakashoFacebookLinkWithFacebook(2, "{\"accessToken\":\"ben\",\"isOverwritable\":true}"));
		int status = PlatformBridge.sakashoFacebookGetFacebookLinkageStatus(3, "{}");
		assertEquals("{\"is_linked\":1,\"facebook_account\":\"ben\"}", success(3, status));
		int unlink = PlatformBridge.sakashoFacebookUnlinkFacebook(4, "{}");
		assertEquals("{\"is_linked\":0}", success(4, unlink));
	}

	@Test
	public void ranksAroundThePlayer() throws Exception {
		put("rankings", "{\"id\":1}");
		for (int player = 2001; player <= 2004; player++) {
			put("ranking_scores", "{\"ranking_id\":1,\"player_id\":" + player + ",\"score\":" + (player - 2000) * 100 + "}");
		}
		// Scores run 2004:400, 2003:300, 1001:250, 2002:200, 2001:100, so 1001 ranks 3. from -1
		// and to 1 give ranks 2 to 4.
		put("ranking_scores", "{\"ranking_id\":1,\"player_id\":1001,\"score\":250}");
		int request = PlatformBridge.sakashoRankingGetRanksAroundSelf(1, "{\"id\":1,\"type\":0,\"from\":-1,\"to\":1}");
		assertEquals("{\"ranks\":[{\"rank\":2,\"player_id\":2003,\"score\":300},{\"rank\":3,\"player_id\":1001,\"score\":250},{\"rank\":4,\"player_id\":2002,\"score\":200}]}", success(1, request));
	}

	@Test
	public void rejectedArgumentsSendNothing() throws Exception {
		// Each argument string has an empty list, a missing id or token, an empty name, or two
		// string filters at once. Every one ends with status 0 and INVALID_ARGUMENT before any
		// request is sent.
		GameServer.received.clear();
		PlatformBridge.sakashoPlayerDataDeletePlayerData(1, "{\"names\":[]}");
		PlatformBridge.sakashoPlayerDataSearchForPlayer(2, "{\"key\":\"k\",\"equalTo\":\"a\",\"stringStartsWith\":\"a\",\"onlyFriends\":false,\"excludeAccountBan\":false,\"order\":0,\"page\":1,\"ipp\":10}");
		PlatformBridge.sakashoInventoryGetInventoryRecords(3, "{}");
		PlatformBridge.sakashoLoginBonusIncrementLoginCountIntArray(4, "{\"ids\":[]}");
		PlatformBridge.sakashoFriendSetFriendsFavoriteValue(5, "{\"favorite\":1}");
		PlatformBridge.sakashoMessageQueueSendMessageQueuesAndSave(6, "{\"playerIds\":[2001],\"message\":\"m\",\"serverDeleteFlag\":false,\"names\":[\"\"],\"playerSaveData\":\"{}\"}");
		PlatformBridge.sakashoFacebookLinkWithFacebook(7, "{\"isOverwritable\":true}");
		for (int handle = 1; handle <= 7; handle++) {
			assertTrue(await(handle), await(handle).contains(",0,INVALID_ARGUMENT,"));
		}
		// playerSaveData "inbox" is not JSON, so this call fails with INVALID_JSON instead. The
		// empty log shows that none of the eight calls reached the server.
		PlatformBridge.sakashoMessageQueueDeleteMessageQueuesAndSave(8, "{\"ids\":[1],\"names\":[\"inbox\"],\"playerSaveData\":\"inbox\"}");
		assertTrue(await(8), await(8).contains(",0,INVALID_JSON,"));
		assertEquals("[]", GameServer.received.toString());
	}
}
