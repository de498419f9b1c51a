package com.fenranix.auth.utils;

/**
 * Warning for SDK
 */
public class WecanSDKCatchError {
    //Invalid game ID
    public static final String INVALID_GAMID_ID = "沒有輸入 Game ID";
    //Invalid ClientID(ClientID)
    public static final String INVALID_CLIEND_ID = "沒有輸入 Client ID";
    //Screen Orientation(Vertical Screen or Horizontal Screen)
    public static final String INVALID_ORIENTATION = "螢幕方向尚未設定";
}
