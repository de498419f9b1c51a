/*
 * Forwards the access token returned by a browser-based Facebook OAuth to FacebookLinkApi. One
 * method uses it to create a player from Facebook, and the other uses it to link Facebook.
 */
package jp.obtarel.sakasho.api;

import unnamed.FacebookLinkApi;

/**
 * Browser log in関連要処理
 * browserでのFacebook OAuth後の処理をunnamed.FacebookLinkApiへ渡す。
 */
public class SakashoFacebookWithBrowser {
    /**
     * The private constructor keeps the class from being instantiated, so callers use only the
     * static methods.
     */
    private SakashoFacebookWithBrowser(){}

    /**
     * browserでのOAuth後、FacebookからのPlayer作成処理を呼び出す
     *
     * @param accountAccessToken browserから受け取った値
     */
    public static void callCreatePlayerFromFacebookAfterOAuth(String accountAccessToken) {
        FacebookLinkApi.createPlayerFromFacebook(accountAccessToken);
    }

    /**
     * browserでのOAuth後、Facebookとのlink処理を呼び出す
     *
     * @param accountAccessToken browserから受け取った値
     */
    public static void callLinkWithFacebookAfterOAuth(String accountAccessToken) {
        FacebookLinkApi.linkFacebookAfterOAuth(accountAccessToken);
    }
}
