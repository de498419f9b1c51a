/*
 * Drives bridge entry points through the inherited call helper and compares the JSON text that
 * reaches Unity, or the rows left in GameServer's tables, against exact strings, so key order and
 * escaping are part of each expectation. Each test seeds tables with GameServer.put or the
 * JSON-string put helper, makes its calls in a fixed order and checks the answers. Later calls
 * often depend on earlier ones. Ids are expected to start at 1 in every test, so each test must
 * begin with empty tables. Failed calls are recognised by the ",status,CODE," fragment inside the
 * Unity message.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs of the bridge's pieces 6 and 7 (support-site URLs, opinions, the bulletin board, the
 * linkage token, normal lots, player counters, master groups, the blacklist, voting, guilds)
 * against the game server stand-in, each result read where it reaches Unity. The player is 1001.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformBridgePieces67Test extends UnitySide {
	/**
	 * Picks a stored row by its position in the table; the opinion test reads position 0 as the
	 * first posted opinion, so rows are expected in insertion order.
	 */
	private static JSONObject row(String table, int index) {
		return GameServer.rows(table).get(index);
	}

	@Test
	public void supportSiteUrls() throws Exception {
		// The space in the unique key must reach the path percent-encoded as %20; the port may be
		// any number, and the token is only checked to be hex digits and dashes.
		String url = new JSONObject(call("sakashoSupportSiteGetQuestionnaireDetailURL", "{\"uniqueKey\":\"spring survey\"}")).getString("url");
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/sss/questionnaire/spring%20survey\\?token=[-0-9a-f]+"));
		// An empty argument object still yields a token-bearing URL.
		url = new JSONObject(call("sakashoSupportSiteGetHierarchicalCategoryOpinionURL", "{}")).getString("url");
		assertTrue(url, url.matches(".*/sss/opinion/hierarchical_category\\?token=[-0-9a-f]+"));
	}

	@Test
	public void opinions() throws Exception {
		GameServer.put("opinion_category", new JSONObject().put("id", 2).put("name", "Bugs"));
		assertEquals("{\"opinion_categories\":[{\"id\":2,\"name\":\"Bugs\"}]}", call("sakashoOpinionGetOpinionCategories", "{}"));
		// Opinion ids count up from 1 in order of posting.
		assertEquals("{\"opinion_id\":1}", call("sakashoOpinionPostOpinion", "{\"categoryId\":2,\"message\":\"It crashes\"}"));
		// Without categoryId the call still succeeds, and the stored row in the next checks has no
		// category_id key at all rather than a zero.
		assertEquals("{\"opinion_id\":2}", call("sakashoOpinionPostOpinion", "{\"message\":\"Thanks\"}"));
		// The stored row lists the sent fields in snake_case first, then the id and player_id that
		// the server adds.
		assertEquals("{\"category_id\":2,\"message\":\"It crashes\",\"id\":1,\"player_id\":1001}", row("opinion", 0).toString());
		assertEquals("{\"message\":\"Thanks\",\"id\":2,\"player_id\":1001}", row("opinion", 1).toString());
	}

	/**
	 * Shared thread settings without a title, which each caller adds; bbsComments relies on
	 * maxComments 2 and maxCommentBytes 10, and the rejection test uses it bare as a thread with
	 * no title.
	 */
	private static final String THREAD = "\"detail\":\"Say hello\",\"threadGroup\":\"lobby\",\"minCommentBytes\":1,\"maxCommentBytes\":10,"
			+ "\"maxComments\":2,\"expireDays\":7,\"threadScore\":0,\"applyOwnerBlacklist\":1";

	@Test
	public void bbsThreads() throws Exception {
		String created = call("sakashoBbsCreateThread", "{\"title\":\"Hello\"," + THREAD + ",\"writePlayerIds\":[]}");
		// The answer echoes the request in the order it was sent, renamed to snake_case.
		assertTrue(created, created.startsWith("{\"title\":\"Hello\",\"detail\":\"Say hello\",\"thread_group\":\"lobby\",\"min_comment_bytes\":1,"));
		// an empty list is sent, a missing one is not
		assertTrue(created, created.contains("\"write_player_ids\":[],\"apply_owner_blacklist\":1,\"id\":1,\"owner_id\":1001,"));
		assertTrue(created, !created.contains("read_player_ids"));
		// Second thread, id 2, placed in the "market" group so that the group search below finds
		// it alone.
		call("sakashoBbsCreateThread", "{\"title\":\"Trade\"," + THREAD.replace("lobby", "market") + "}");
		// An update resends every setting along with threadId, not just the changed title.
		String updated = call("sakashoBbsUpdateThread", "{\"threadId\":2,\"title\":\"Trades\"," + THREAD.replace("lobby", "market") + "}");
		assertTrue(updated, updated.startsWith("{\"title\":\"Trades\","));
		String threads = call("sakashoBbsGetThreads", "{\"op\":0,\"threadOwnerId\":0,\"threadGroup\":\"market\",\"excludeBlockedThreads\":true,"
				+ "\"sortKey\":0,\"sortOrder\":0,\"page\":1,\"ipp\":10}");
		// Only thread 2 is in "market", so the page holds one thread and total is 1.
		assertTrue(threads, threads.startsWith("{\"bbs_threads\":[{\"title\":\"Trades\",") && threads.endsWith("],\"total\":1}"));
		call("sakashoBbsDeleteThread", "{\"threadId\":2}");
		// Deleting thread 2 leaves only the "lobby" thread in the table.
		assertEquals(1, GameServer.rows("bbs_thread").size());
	}

	@Test
	public void bbsComments() throws Exception {
		call("sakashoBbsCreateThread", "{\"title\":\"Hello\"," + THREAD + "}");
		String comment = "{\"threadId\":1,\"content\":\"Hi\",\"nickname\":\"Ann\",\"replyTo\":0,\"sage\":false}";
		// A replyTo of 0 is left out of what is sent, so reply_to is missing here; comment indexes
		// start at 1 within each thread.
		assertEquals("{\"content\":\"Hi\",\"nickname\":\"Ann\",\"sage\":false,\"thread_id\":1,\"index\":1,\"writer_id\":1001}",
				call("sakashoBbsCreateThreadComment", comment));
		// A non-zero replyTo is sent as reply_to; this is the thread's second and last allowed
		// comment.
		assertTrue(call("sakashoBbsCreateThreadComment", comment.replace("\"replyTo\":0", "\"replyTo\":1")).contains("\"reply_to\":1,"));
		// the thread's limits: 2 comments of at most 10 bytes
		assertTrue(call("sakashoBbsCreateThreadComment", comment).contains(",409,BAD_REQUEST,{\"message\":\"The thread is full\"}"));
		// replace("1,") hits the first "1," after threadId, which inserts commentIndex 2; "Hello
		// again" is 11 bytes, one over the limit of 10.
		assertTrue(call("sakashoBbsUpdateThreadComment", comment.replace("1,", "1,\"commentIndex\":2,").replace("Hi", "Hello again"))
				.contains(",400,BAD_REQUEST,{\"message\":\"The comment's length is out of range: 11 bytes\"}"));
		// "Hey" is 3 bytes, inside the 1 to 10 range, so this update is accepted.
		call("sakashoBbsUpdateThreadComment", comment.replace("1,", "1,\"commentIndex\":2,").replace("Hi", "Hey"));
		assertEquals("Hey", new JSONObject(call("sakashoBbsGetThreadCommentRecord", "{\"threadId\":1,\"commentIndex\":2}")).getString("content"));
		// The deleted comment is still listed when excludeDeleted is false, so deletion only marks
		// it.
		call("sakashoBbsDeleteThreadComment", "{\"threadId\":1,\"commentIndex\":1}");
		String list = "{\"threadId\":1,\"writerId\":1001,\"excludeDeleted\":%s,\"sortOrder\":1,\"page\":1,\"ipp\":10}";
		// sortOrder 1 lists indexes from high to low: [2, 1].
		assertEquals("[2, 1]", indexes(call("sakashoBbsGetThreadComments", String.format(list, false))));
		assertEquals("[2]", indexes(call("sakashoBbsGetThreadComments", String.format(list, true))));
	}

	/**
	 * Collects the "index" of every entry in bbs_comments, in page order; List.toString writes
	 * them as "[2, 1]", with a space after each comma.
	 */
	private static String indexes(String page) throws Exception {
		java.util.List<Integer> indexes = new java.util.ArrayList<>();
		for (int i = 0; i < new JSONObject(page).getJSONArray("bbs_comments").length(); i++) {
			indexes.add(new JSONObject(page).getJSONArray("bbs_comments").getJSONObject(i).getInt("index"));
		}
		return indexes.toString();
	}

	@Test
	public void bbsMarks() throws Exception {
		call("sakashoBbsCreateThread", "{\"title\":\"Hello\"," + THREAD + "}");
		// A comment with no nickname and sage set is still accepted.
		call("sakashoBbsCreateThreadComment", "{\"threadId\":1,\"content\":\"Hi\",\"replyTo\":0,\"sage\":true}");
		String mark = "{\"threadId\":1,\"commentIndex\":1,\"markType\":3}";
		// The mark's answer names the comment by thread_id and index and adds the marking player.
		assertEquals("{\"thread_id\":1,\"index\":1,\"player_id\":1001,\"mark_type\":3}", call("sakashoBbsMarkThreadComment", mark));
		String marks = "{\"threadId\":1,\"commentIndex\":1,\"markType\":3,\"page\":1,\"ipp\":10}";
		assertEquals("{\"bbs_marks\":[{\"thread_id\":1,\"index\":1,\"player_id\":1001,\"mark_type\":3}],\"total\":1}", call("sakashoBbsGetThreadCommentMarks", marks));
		// Unmarking uses the same three fields as marking, and afterwards the filtered list is
		// empty with total 0.
		call("sakashoBbsUnmarkThreadComment", mark);
		assertEquals("{\"bbs_marks\":[],\"total\":0}", call("sakashoBbsGetThreadCommentMarks", marks));
	}

	@Test
	public void linkagePlayerToken() throws Exception {
		String token = new JSONObject(call("sakashoGameServerLinkageGetLinkagePlayerToken", "{}")).getString("player_token");
		// The token returned to Unity must be stored on the server and map back to player 1001.
		assertEquals(1001, GameServer.find("player_token", "player_token", token).getInt("player_id"));
	}

	@Test
	public void normalLotItems() throws Exception {
		GameServer.put("normal_lot_item", new JSONObject().put("product_id", 4).put("item_id", 9).put("weight", 1));
		// This row belongs to another product and must not appear in the answer.
		GameServer.put("normal_lot_item", new JSONObject().put("product_id", 5).put("item_id", 8));
		// Asking for quantity 2 of product 4, which has one item, returns that same item twice.
		assertEquals("{\"normal_lot_items\":[{\"product_id\":4,\"item_id\":9,\"weight\":1},{\"product_id\":4,\"item_id\":9,\"weight\":1}]}",
				call("sakashoNormalLotProductGetNormalLotItems", "{\"productId\":4,\"quantity\":2}"));
	}

	@Test
	public void playerCounters() throws Exception {
		GameServer.put("player_counter_master", new JSONObject().put("name", "wins").put("label", 1));
		GameServer.put("player_counter_master", new JSONObject().put("name", "losses").put("label", 2));
		// Filtering on label 2 leaves only "losses", and total counts just the matches.
		assertEquals("{\"player_counter_masters\":[{\"name\":\"losses\",\"label\":2}],\"total\":1}",
				call("sakashoPlayerCounterGetPlayerCounterMasters", "{\"label\":2,\"page\":1,\"ipp\":10}"));
		// Counters can be changed for a player other than the caller; starting from nothing, a
		// delta of 3 gives a count of 3.
		assertEquals("{\"player_id\":1002,\"name\":\"wins\",\"count\":3}",
				call("sakashoPlayerCounterUpdatePlayerCounter", "{\"playerCounterMasterName\":\"wins\",\"playerId\":1002,\"countDelta\":3}"));
		// Batch update: player 1002's wins go from 3 to 2, and player 1001's losses go from
		// nothing to 1.
		call("sakashoPlayerCounterUpdatePlayerCounters", "{\"playerCounterInfo\":[{\"playerId\":1002,\"playerCounterMasterName\":\"wins\",\"countDelta\":-1},"
				+ "{\"playerId\":1001,\"playerCounterMasterName\":\"losses\",\"countDelta\":1}]}");
		// Player 1001 never had a "wins" counter but is still reported, with a count of 0.
		assertEquals("{\"player_counters\":[{\"player_id\":1001,\"name\":\"wins\",\"count\":0},{\"player_id\":1002,\"name\":\"wins\",\"count\":2}]}",
				call("sakashoPlayerCounterGetPlayerCounters", "{\"playerCounterMasterName\":\"wins\",\"playerIds\":[1001,1002]}"));
		assertEquals("{\"player_counters\":[{\"player_id\":1001,\"name\":\"losses\",\"count\":1}]}",
				call("sakashoPlayerCounterGetPlayersCounters", "{\"criteria\":[{\"playerId\":1001,\"playerCounterMasterNames\":[\"losses\"]}]}"));
	}

	@Test
	public void masterGroups() throws Exception {
		GameServer.put("master_group", new JSONObject().put("name", "weapons").put("masters", "swords"));
		GameServer.put("master_group", new JSONObject().put("name", "heavy armour"));
		// The name list follows insertion order, while the records below follow the order of the
		// requested names.
		assertEquals("{\"master_groups\":[\"weapons\",\"heavy armour\"]}", call("sakashoMasterGroupGetMasterGroups", "{}"));
		// The "masters" key appears only on the group that stored one.
		assertEquals("{\"master_groups\":[{\"name\":\"heavy armour\"},{\"name\":\"weapons\",\"masters\":\"swords\"}]}",
				call("sakashoMasterGroupGetMasterGroupRecords", "{\"masterGroupNames\":[\"heavy armour\",\"weapons\"]}"));
	}

	@Test
	public void blacklist() throws Exception {
		// Each blacklist change answers with the ids now on the caller's list.
		assertEquals("{\"player_ids\":[1002,1003]}", call("sakashoPlayerBlacklistAddToBlacklist", "{\"playerIds\":[1002,1003]}"));
		assertEquals("{\"player_ids\":[1003]}", call("sakashoPlayerBlacklistRemoveFromBlacklist", "{\"playerIds\":[1002]}"));
		assertEquals("{\"player_blacklist\":[{\"player_id\":1003}],\"total\":1}", call("sakashoPlayerBlacklistGetBlacklist", "{\"page\":1,\"ipp\":10}"));
		assertEquals("{\"player_id\":1003,\"blacklisted\":true}", call("sakashoPlayerBlacklistIsBlacklisted", "{\"playerId\":1003}"));
		// the other way round: on whose blacklist the player is
		GameServer.put("player_blacklist", new JSONObject().put("player_id", 1002).put("blacklisted_player_id", 1001));
		// This reads the seeded row in which player 1002 blacklisted player 1001.
		assertEquals("{\"player_id\":1002,\"is_on_blacklist\":true}", call("sakashoPlayerBlacklistIsOnBlacklistOf", "{\"playerId\":1002}"));
		assertEquals("{\"player_id\":1003,\"is_on_blacklist\":false}", call("sakashoPlayerBlacklistIsOnBlacklistOf", "{\"playerId\":1003}"));
	}

	@Test
	public void voting() throws Exception {
		// The JSON-string put is used so that the box_keys array is stored as an array.
		put("voting_schedule", "{\"unique_key\":\"idol-2024\",\"box_keys\":[\"ann\",\"bea\"]}");
		// This schedule carries ends_at 1, and both active-schedule reads below leave it out.
		put("voting_schedule", "{\"unique_key\":\"old\",\"box_keys\":[\"x\"],\"ends_at\":1}");
		assertEquals("{\"voting_schedules\":[{\"unique_key\":\"idol-2024\",\"box_keys\":[\"ann\",\"bea\"]}]}", call("sakashoVotingGetActiveSchedules", "{}"));
		// the closed one is left out
		assertEquals("{\"voting_schedules\":[{\"unique_key\":\"idol-2024\",\"box_keys\":[\"ann\",\"bea\"]}]}",
				call("sakashoVotingGetActiveSchedulesByKeys", "{\"uniqueKeys\":[\"old\",\"idol-2024\"]}"));
		// The caller, 1001, puts 3 votes on "bea".
		assertTrue(call("sakashoVotingVote", "{\"uniqueKey\":\"idol-2024\",\"boxKey\":\"bea\",\"currencyId\":1,\"numOfVotes\":3}").contains("\"num_of_votes\":3,"));
		// Another player's vote on "ann", stamped at time 100.
		GameServer.put("vote", new JSONObject().put("unique_key", "idol-2024").put("box_key", "ann").put("player_id", 1002).put("num_of_votes", 2).put("voted_at", 100));
		// Only the caller's own votes are counted: 0 for ann and 3 for bea.
		assertEquals("{\"unique_key\":\"idol-2024\",\"counts\":{\"ann\":0,\"bea\":3}}", call("sakashoVotingGetMyVoteCounts", "{\"uniqueKey\":\"idol-2024\"}"));
		// With the window 0 to 1000, only the seeded vote stamped 100 is counted; the vote cast
		// above is not, so bea shows 0.
		assertEquals("{\"unique_key\":\"idol-2024\",\"counts\":{\"ann\":2,\"bea\":0}}",
				call("sakashoVotingGetVoteCounts", "{\"uniqueKey\":\"idol-2024\",\"fromDatetimeUnixtime\":0,\"toDatetimeUnixtime\":1000}"));
	}

	@Test
	public void guildOfOnesOwn() throws Exception {
		GameServer.put("guild_policy", new JSONObject().put("id", 1).put("name", "Casual"));
		assertEquals("{\"guild_policies\":[{\"id\":1,\"name\":\"Casual\"}]}", call("sakashoGuildGetGuildPolicyRecords", "{}"));
		// The first guild created gets id 1, with player 1001 as its master.
		call("sakashoGuildCreateGuild", "{\"name\":\"Cats & Dogs\",\"description\":\"Pets\",\"policyId\":1}");
		// An update resends name, description and policy along with the new isRecruiting flag.
		call("sakashoGuildUpdateGuild", "{\"name\":\"Cats & Dogs\",\"description\":\"All pets\",\"policyId\":1,\"isRecruiting\":false}");
		assertEquals("{\"guild_id\":1,\"is_master\":true}", call("sakashoGuildGetMyGuildStatus", "{}"));
		assertEquals("All pets", new JSONObject(call("sakashoGuildGetGuildRecord", "{\"guildId\":1}")).getString("description"));
		// The "&" in the name goes through the request intact, since the search still finds the
		// guild.
		String search = call("sakashoGuildSearchGuilds", "{\"name\":\"Cats & Dogs\",\"masterPlayerId\":1001,\"page\":1,\"ipp\":10}");
		assertTrue(search, search.startsWith("{\"guilds\":[{\"name\":\"Cats & Dogs\",") && search.endsWith("\"total\":1}"));
		// No arguments are given: the call deletes the caller's own guild.
		call("sakashoGuildDeleteGuild", "{}");
		// Once the guild is gone, the status has no guild_id and only is_master false.
		assertEquals("{\"is_master\":false}", call("sakashoGuildGetMyGuildStatus", "{}"));
	}

	@Test
	public void guildRequests() throws Exception {
		put("guild", "{\"id\":7,\"master_player_id\":1002,\"is_recruiting\":true,\"point\":0,\"members\":[{\"player_id\":1002}]}");
		// This call takes the snake_case key guild_id as its argument, unlike the camelCase keys
		// used elsewhere.
		assertEquals("{\"guild_id\":7,\"player_id\":1001}", call("sakashoGuildSendGuildRequest", "{\"guild_id\":7}"));
		assertEquals("{\"is_master\":false,\"requesting_guild_id\":7}", call("sakashoGuildGetMyGuildStatus", "{}"));
		// Withdrawing takes no arguments and removes the caller's only pending request.
		call("sakashoGuildDeleteGuildRequest", "{}");
		assertEquals(0, GameServer.rows("guild_request").size());
		// as a guild's master
		GameServer.put("guild_policy", new JSONObject().put("id", 1));
		// Guild 7 already exists, so the new guild gets id 8, which the seeded requests below
		// target.
		call("sakashoGuildCreateGuild", "{\"name\":\"Owls\",\"description\":\"Night\",\"policyId\":1}");
		GameServer.put("guild_request", new JSONObject().put("guild_id", 8).put("player_id", 1003));
		GameServer.put("guild_request", new JSONObject().put("guild_id", 8).put("player_id", 1004));
		call("sakashoGuildAcceptGuildRequest", "{\"player_id\":1003}");
		// Rejecting a request answers with the request row that was removed.
		assertEquals("{\"guild_id\":8,\"player_id\":1004}", call("sakashoGuildRejectGuildRequest", "{\"player_id\":1004}"));
		// The creator comes first and the accepted player second, both with default flags and 0
		// donated points.
		assertEquals("{\"members\":[{\"player_id\":1001,\"deny_guild_master_flag\":false,\"donated_point\":0},"
				+ "{\"player_id\":1003,\"deny_guild_master_flag\":false,\"donated_point\":0}]}", call("sakashoGuildGetGuildMembers", "{\"guildId\":8}"));
		call("sakashoGuildDeleteGuildMember", "{\"playerId\":1003}");
		assertEquals(1, new JSONObject(call("sakashoGuildGetGuildMembers", "{\"guildId\":8}")).getJSONArray("members").length());
	}

	@Test
	public void guildMembers() throws Exception {
		// Member template: the player id, whether they refuse to become master, and their donated
		// points.
		String member = "{\"player_id\":%d,\"deny_guild_master_flag\":%b,\"donated_point\":0}";
		put("guild", "{\"id\":3,\"master_player_id\":1001,\"point\":10,\"members\":[" + String.format(member, 1001, false) + ","
				+ String.format(member, 1002, true) + "," + String.format(member, 1003, false) + "]}");
		// A pending reward of 4 points waits for player 1001.
		GameServer.put("guild_point_reward", new JSONObject().put("player_id", 1001).put("point", 4));
		// The guild's 10 points plus the 5 donated give 15.
		assertEquals(15, new JSONObject(call("sakashoGuildDonateGuildPoint", "{\"point\":5}")).getInt("point"));
		assertEquals("{\"point\":4}", call("sakashoGuildClaimGuildPoint", "{}"));
		// The reward is used up by the first claim, so a second claim returns 0.
		assertEquals("{\"point\":0}", call("sakashoGuildClaimGuildPoint", "{}"));
		// Moving [1003,1002] to index 0 puts them first, in that order, ahead of 1001.
		call("sakashoGuildArrangeGuildMemberOrder", "{\"memberPlayerIds\":[1003,1002],\"index\":0}");
		// The regex shrinks each member object to its player id, so the order can be compared as a
		// plain list.
		assertEquals("[1003,1002,1001]", GameServer.byId("guild", "3").getJSONArray("members").toString().replaceAll("\\{\"player_id\":(\\d+)[^}]*\\}", "$1"));
		call("sakashoGuildSetDenyGuildMasterFlag", "{\"denyFlag\":true}");
		// the first member in order who does not deny it becomes the master
		assertEquals(1003, new JSONObject(call("sakashoGuildResignGuildMaster", "{}")).getInt("master_player_id"));
		call("sakashoGuildLeaveGuild", "{}");
		assertEquals("{\"is_master\":false}", call("sakashoGuildGetMyGuildStatus", "{}"));
	}

	@Test
	public void rejectedArgumentsSendNothing() throws Exception {
		// The number of requests the server has received so far, compared again at the end.
		int sent = GameServer.received.size();
		// Each argument set is missing or empties one required field: message, title, content, the
		// group names, playerIds, uniqueKey, the guild name, and memberPlayerIds.
		String[][] calls = {
				{ "sakashoOpinionPostOpinion", "{\"categoryId\":1}" },
				{ "sakashoBbsCreateThread", "{" + THREAD + "}" },
				{ "sakashoBbsUpdateThreadComment", "{\"threadId\":1,\"commentIndex\":1,\"content\":\"\",\"replyTo\":0,\"sage\":false}" },
				{ "sakashoMasterGroupGetMasterGroupRecords", "{\"masterGroupNames\":[]}" },
				{ "sakashoPlayerBlacklistAddToBlacklist", "{}" },
				{ "sakashoVotingGetMyVoteCounts", "{}" },
				{ "sakashoGuildCreateGuild", "{\"name\":\"\",\"description\":\"d\",\"policyId\":1}" },
				{ "sakashoGuildArrangeGuildMemberOrder", "{\"memberPlayerIds\":[],\"index\":0}" } };
		for (String[] c : calls) {
			String answer = call(c[0], c[1]);
			// A rejected argument gets status 0 with the code INVALID_ARGUMENT in its Unity
			// message.
			assertTrue(c[0] + ": " + answer, answer.contains(",0,INVALID_ARGUMENT,"));
		}
		// The server's request log has not grown, so none of the rejected calls were sent.
		assertEquals(sent, GameServer.received.size());
	}
}
