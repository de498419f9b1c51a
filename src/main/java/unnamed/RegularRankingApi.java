/*
 * Builds GET paths for the regular ranking endpoints, adds paging parameters, and sends them
 * through CookedResponseDelegate. Category and target ids must pass ArgValidator.validate, and
 * each is then URL-encoded into its own path segment. An invalid id or sort mode reports
 * INVALID_ARGUMENT to the delegate without a request.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class RegularRankingApi {
	
	private static final String TAG = "RegularRankingApi";
	
	private RegularRankingApi() {
	}
	
	public static void fetchCategories(int page, int oneCountPage,
			ResponseCallback delegate) {
		// page and ipp are added as given, with no range check.
		String api = "/v1/regular_ranking/categories?page=" + page + "&ipp=" + oneCountPage;
		SakashoRequest request = new SakashoRequest();
		request.setPath(api).send(new CookedResponseDelegate(delegate));
	}

	public static void fetchCategoryRanking(String category_id,
			int mode, int page, int oneCountPage, ResponseCallback delegate) {
        try {
        	ArgValidator.validate(category_id);
		} catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("/v1/regular_ranking/categories/")
        	.append(StringUtil.urlEncode(category_id));
        String sortOrder = "";
		// Sort modes map as 0 to default, 1 to asc and 2 to desc. Any other mode fails after part
		// of the path is built, but before a request is made.
		if (mode == 1)	{	sortOrder = "asc"; }
		else if (mode == 2)	{	sortOrder = "desc"; }
		else if (mode == 0)	{	sortOrder = "default"; }
		else {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		// For example, category "c", mode 1, page 1 and ipp 50 gives
		// /v1/regular_ranking/categories/c?page=1&ipp=50&sort_by_target_id=asc.
		stringBuilder.append("?page=").append(page)
			.append("&ipp=").append(oneCountPage)
			.append("&sort_by_target_id=").append(sortOrder);
		SakashoRequest request = new SakashoRequest();
        request.setPath(stringBuilder.toString()).send(new CookedResponseDelegate(delegate));		
	}

	public static void fetchCategoryRanks(String category_id,
			String target_id, int page, int oneCountPage,
			ResponseCallback delegate) {
        try {
        	ArgValidator.validate(category_id);
        	ArgValidator.validate(target_id);
		} catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		// Each id is encoded on its own, so a slash inside an id cannot add an extra path segment;
		// only the joining slash separates them.
		String joinedIds = StringUtil.urlEncode(category_id);
        joinedIds = joinedIds + "/" + StringUtil.urlEncode(target_id);
		String api = "/v1/regular_ranking/categories/" + joinedIds + "?page=" + page + "&ipp=" + oneCountPage;
		SakashoRequest request = new SakashoRequest();
		request.setPath(api).send(new CookedResponseDelegate(delegate));
	}

	public static void fetchCategoryAround(String category_id,
			String target_id, int from, int to,
			Integer player_id, ResponseCallback delegate) {
        try {
        	ArgValidator.validate(category_id);
        	ArgValidator.validate(target_id);
		} catch (IllegalArgumentException e) {
            ErrorResponder.sendError(delegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("/v1/regular_ranking/categories/")
        	.append(StringUtil.urlEncode(category_id));
        stringBuilder.append("/")
    		.append(StringUtil.urlEncode(target_id));
        stringBuilder.append("/around").append("?from=").append(from).append("&to=").append(to);
        // A null player_id leaves the parameter out, so the around window uses no explicit player.
        if (player_id != null) {
            stringBuilder.append("&player_id=").append(player_id);
        }
		SakashoRequest request = new SakashoRequest();
        request.setPath(stringBuilder.toString()).send(new CookedResponseDelegate(delegate));		
	}
	
}
