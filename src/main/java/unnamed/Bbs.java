/*
 * Builds the bulletin board requests. Each public method forms a path under /v1/bbs/threads,
 * optionally with a JSON body, and sends it through SakashoRequest, with CookedResponseDelegate
 * wrapping the caller's callback. Thread create and update share sendThread, and comment create
 * and update share sendComment; each pair differs only in path and method code (1 for create, 2
 * for update). Deletes use method code 3 and carry no body. commentPath gives the path of one
 * comment for the record, update, delete and mark calls. A failed argument check or JSON build
 * answers the callback through ErrorResponder, and nothing is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bulletin board: threads, their comments (numbered from 1 in each thread), and the marks that
 * players put on comments. An optional player id or comment index (thread owner, writer, reply-to)
 * is sent only when positive. A null player id list leaves its key out (no limit), while an empty
 * one is sent as [] (nobody but the owner).
 */
public class Bbs {
    private Bbs() {
    }

    /**
     * For example op 0, owner 0, group "news", page 1, ipp 10 gives
     * /v1/bbs/threads?op=0&exclude_blocked_threads=1&sort_key=0&sort_order=1&page=1&ipp=10&thread_group=news.
     */
    public static void getThreads(int op, int threadOwnerId, String threadGroup, boolean excludeBlockedThreads,
                                  int sortKey, int sortOrder, int page, int ipp, ResponseCallback delegate) {
        StringBuilder path = new StringBuilder("/v1/bbs/threads");
        // The query keys always come in this order, and the boolean is sent as 1 or 0.
        path.append("?op=").append(op).append("&exclude_blocked_threads=").append(excludeBlockedThreads ? 1 : 0)
            .append("&sort_key=").append(sortKey).append("&sort_order=").append(sortOrder)
            .append("&page=").append(page).append("&ipp=").append(ipp);
        // An owner id of 0 or less sends no owner filter.
        if (threadOwnerId > 0) {
            path.append("&thread_owner_id=").append(threadOwnerId);
        }
        if (threadGroup != null) {
            // Only the group is URL-encoded, since every other value is a number.
            path.append("&thread_group=").append(StringUtil.urlEncode(threadGroup));
        }
        new SakashoRequest().setPath(path.toString()).send(new CookedResponseDelegate(delegate));
    }

    public static void createThread(String title, String detail, String threadGroup, String extra,
                                    int minCommentBytes, int maxCommentBytes, int maxComments, int expireDays,
                                    int threadScore, int[] readPlayerIds, int[] writePlayerIds,
                                    int[] updatePlayerIds, int applyOwnerBlacklist, ResponseCallback delegate) {
        // Method code 1 on the thread collection; the checks and body fields are those of
        // sendThread.
        sendThread("/v1/bbs/threads", 1, title, detail, threadGroup, extra, minCommentBytes, maxCommentBytes,
                maxComments, expireDays, threadScore, readPlayerIds, writePlayerIds, updatePlayerIds,
                applyOwnerBlacklist, delegate);
    }

    public static void updateThread(int threadId, String title, String detail, String threadGroup, String extra,
                                    int minCommentBytes, int maxCommentBytes, int maxComments, int expireDays,
                                    int threadScore, int[] readPlayerIds, int[] writePlayerIds,
                                    int[] updatePlayerIds, int applyOwnerBlacklist, ResponseCallback delegate) {
        // The thread id goes into the path, and the body has the same fields as a create.
        sendThread("/v1/bbs/threads/" + threadId, 2, title, detail, threadGroup, extra, minCommentBytes,
                maxCommentBytes, maxComments, expireDays, threadScore, readPlayerIds, writePlayerIds,
                updatePlayerIds, applyOwnerBlacklist, delegate);
    }

    public static void deleteThread(int threadId, ResponseCallback delegate) {
        // Method code 3 with no body.
        new SakashoRequest().setPath("/v1/bbs/threads/" + threadId).setMethod(3).send(new CookedResponseDelegate(delegate));
    }

    public static void getThreadComments(int threadId, int writerId, boolean excludeDeleted, int sortOrder,
                                         int page, int ipp, ResponseCallback delegate) {
        // For example thread 5, writer 0, excludeDeleted true, sort order 1, page 2 and ipp 20
        // give /v1/bbs/threads/5/comments?exclude_deleted=1&sort_order=1&page=2&ipp=20.
        StringBuilder path = new StringBuilder("/v1/bbs/threads/").append(threadId).append("/comments");
        path.append("?exclude_deleted=").append(excludeDeleted ? 1 : 0).append("&sort_order=").append(sortOrder)
            .append("&page=").append(page).append("&ipp=").append(ipp);
        // A writer id of 0 or less sends no writer filter.
        if (writerId > 0) {
            path.append("&writer_id=").append(writerId);
        }
        new SakashoRequest().setPath(path.toString()).send(new CookedResponseDelegate(delegate));
    }

    public static void getThreadCommentRecord(int threadId, int commentIndex, ResponseCallback delegate) {
        // No method is set, so the request's default method fetches the single comment.
        new SakashoRequest().setPath(commentPath(threadId, commentIndex)).send(new CookedResponseDelegate(delegate));
    }

    public static void createThreadComment(int threadId, String content, String nickname, String extra,
                                           int replyTo, boolean sage, ResponseCallback delegate) {
        // Method code 1 on the thread's comment collection; the checks and fields are those of
        // sendComment.
        sendComment("/v1/bbs/threads/" + threadId + "/comments", 1, content, nickname, extra, replyTo, sage,
                delegate);
    }

    public static void updateThreadComment(int threadId, int commentIndex, String content, String nickname,
                                           String extra, int replyTo, boolean sage, ResponseCallback delegate) {
        // Method code 2 on the comment's own path.
        sendComment(commentPath(threadId, commentIndex), 2, content, nickname, extra, replyTo, sage, delegate);
    }

    public static void deleteThreadComment(int threadId, int commentIndex, ResponseCallback delegate) {
        // Method code 3 with no body.
        new SakashoRequest().setPath(commentPath(threadId, commentIndex)).setMethod(3).send(new CookedResponseDelegate(delegate));
    }

    /**
     * The marks of one type on a comment, a page at a time.
     */
    public static void markThreadCommentList(int threadId, int commentIndex, int markType, int page, int ipp,
                                             ResponseCallback delegate) {
        // For example thread 5, comment 3, mark type 2, page 1 and ipp 10 give
        // /v1/bbs/threads/5/comments/3/marks?mark_type=2&page=1&ipp=10.
        new SakashoRequest().setPath(commentPath(threadId, commentIndex) + "/marks?mark_type=" + markType
                + "&page=" + page + "&ipp=" + ipp).send(new CookedResponseDelegate(delegate));
    }

    public static void markThreadComment(int threadId, int commentIndex, int markType, ResponseCallback delegate) {
        JSONObject json = new JSONObject();
        try {
            json.put("mark_type", markType);
        } catch (JSONException e) {
            // This error carries the message alone, with no ErrorCode.
            ErrorResponder.sendError(delegate, "System error");
            return;
        }
        // Method code 1 on the marks collection, with the body {"mark_type": markType}.
        new SakashoRequest().setPath(commentPath(threadId, commentIndex) + "/marks").setMethod(1)
            .setBody(new CookedRequestBody(json.toString())).send(new CookedResponseDelegate(delegate));
    }

    /**
     * A DELETE carries no body, so the mark type is the last path segment.
     */
    public static void unmarkThreadComment(int threadId, int commentIndex, int markType, ResponseCallback delegate) {
        // Method code 3, so marking and unmarking use the same path base.
        new SakashoRequest().setPath(commentPath(threadId, commentIndex) + "/marks/" + markType).setMethod(3)
            .send(new CookedResponseDelegate(delegate));
    }

    private static String commentPath(int threadId, int commentIndex) {
        // For example thread 5 and comment 3 give /v1/bbs/threads/5/comments/3.
        return "/v1/bbs/threads/" + threadId + "/comments/" + commentIndex;
    }

    /**
     * An empty title or detail answers INVALID_ARGUMENT and sends nothing; a null group or extra
     * leaves its key out.
     */
    private static void sendThread(String path, int method, String title, String detail, String threadGroup,
                                   String extra, int minCommentBytes, int maxCommentBytes, int maxComments,
                                   int expireDays, int threadScore, int[] readPlayerIds, int[] writePlayerIds,
                                   int[] updatePlayerIds, int applyOwnerBlacklist, ResponseCallback delegate) {
        try {
            // Any IllegalArgumentException from either check becomes INVALID_ARGUMENT, and the
            // body is never built.
            ArgValidator.validate(title);
            ArgValidator.validate(detail);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("detail", detail);
            json.put("thread_group", threadGroup);
            json.put("extra", extra);
            // The comment limits, expiry and score are sent as given, with no range check here.
            json.put("min_comment_bytes", minCommentBytes);
            json.put("max_comment_bytes", maxCommentBytes);
            json.put("max_comments", maxComments);
            json.put("expire_days", expireDays);
            json.put("thread_score", threadScore);
            // Each id list goes through ids, so null and empty lists are sent differently.
            json.put("read_player_ids", ids(readPlayerIds));
            json.put("write_player_ids", ids(writePlayerIds));
            json.put("update_player_ids", ids(updatePlayerIds));
            // The blacklist flag is an int sent as given, not a boolean.
            json.put("apply_owner_blacklist", applyOwnerBlacklist);
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, "System error");
            return;
        }
        // Path and method come from the caller, and the request is built only after the checks and
        // the body both succeeded.
        new SakashoRequest().setPath(path).setMethod(method).setBody(new CookedRequestBody(json.toString()))
            .send(new CookedResponseDelegate(delegate));
    }

    /**
     * An empty content answers INVALID_ARGUMENT and sends nothing.
     */
    private static void sendComment(String path, int method, String content, String nickname, String extra,
                                    int replyTo, boolean sage, ResponseCallback delegate) {
        try {
            // Any IllegalArgumentException from the check becomes INVALID_ARGUMENT, and nothing is
            // sent.
            ArgValidator.validate(content);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            // org.json drops a key whose value is null, so a null nickname or extra is left out of
            // the body.
            json.put("nickname", nickname);
            json.put("extra", extra);
            // A replyTo of 0 or less leaves the key out, so the comment is not a reply.
            if (replyTo > 0) {
                json.put("reply_to", replyTo);
            }
            // sage is always sent, as true or false.
            json.put("sage", sage);
        } catch (JSONException e) {
            ErrorResponder.sendError(delegate, "System error");
            return;
        }
        new SakashoRequest().setPath(path).setMethod(method).setBody(new CookedRequestBody(json.toString()))
            .send(new CookedResponseDelegate(delegate));
    }

    /** null stays null (org.json then leaves the key out). */
    private static JSONArray ids(int[] playerIds) {
        if (playerIds == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        // The ids keep their order, and duplicates are kept as they are.
        for (int id : playerIds) {
            array.put(id);
        }
        return array;
    }
}
