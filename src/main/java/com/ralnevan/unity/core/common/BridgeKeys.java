/*
 * Shared string constants for the bridge. They cover JSON keys that carry a command and its
 * parameters, action names (the *Action fields, in PascalCase), names of Unity callback methods
 * (the handleOn* fields), and fixed values such as URL schemes, a charset name and boolean
 * strings. Every field is a public static String with no logic behind it, so callers compare or
 * look up by these exact values.
 */
package com.ralnevan.unity.core.common;

/**
 * ブリッジで使用するキーと値を示します.
 *
 */
public final class BridgeKeys {
    /**
     * Names of Unity-side methods, in PascalCase, unlike the camelCase keys that follow.
     */
    public static String handleOnAlertAppear = "HandleOnAlertAppear";
    public static String handleOnAlertDismiss = "HandleOnAlertDismiss";
    /**
     * Keys of the command envelope; isUiThread and isSyncUiThread are also the labels that
     * UnityProxy's verbose log prints.
     */
    public static String commandKey = "commandKey";
    public static String jsonParam = "jsonparam";
    public static String callerGameObjName = "callerGameObjName";
    public static String callerMethod = "callerMethod";
    public static String isUiThread = "isUiThread";
    public static String isSyncUiThread = "isSyncUiThread";

    public static String frameId = "frameId";
    public static String trackingId = "trackingId";
    public static String bannerPosition = "bannerPosition";
    public static String url = "url";
    public static String showSpinner = "showSpinner";
    public static String startVisible = "startVisible";
    public static String isModalWindow = "isModalWindow";
    public static String layoutBackgroundColor = "layoutBackgroundColor";
    public static String errorTitle = "errorTitle";
    public static String errorMessage = "errorMessage";

    public static String margins = "margins";
    public static String left = "left";
    public static String top = "top";
    public static String right = "right";
    public static String bottom = "bottom";

    public static String size = "size";
    public static String width = "width";
    public static String height = "height";

    public static String mailtoScheme = "mailto:";

    public static String preferenceName = "preferenceName";
    public static String updateParams = "updateParams";
    public static String removeParams = "removeParams";

    /**
     * Values of the *Action fields are PascalCase words while keys stay camelCase; code that
     * matches an action must use the value, not the field name.
     */
    public static String showAlertAction = "ShowAlert";
    public static String dismissAlertAction = "DismissAlert";
    public static String alertTitle = "alertTitle";
    public static String alertMessage = "alertMessage";
    public static String okLabel = "okLabel";
    public static String cancelLabel = "cancelLabel";
    
    public static String getLaunchUrlAction = "GetLaunchUrl";
    public static String launchUrlKeyName = "launchUrlKeyName";
    
    public static String gravity = "gravity";

    /**
     * String forms of booleans; JsonUtils.optBoolean reads "true" case-insensitively, and also
     * "1", as true.
     */
    public static String trueValue = "true";
    public static String falseValue = "false";
    public static String visible = "visible";
    public static String isShow = "isShow";
    public static String loadAd = "loadAd";
    public static String onPauseAction = "OnPause";
    public static String onResumeAction = "OnResume";

    public static String reloadAction = "Reload";
    public static String redrawAction = "Redraw";
    public static String destroy = "destroy";
    
    public static String loadUrlAction = "LoadUrl";
    public static String loadErrorPageAction = "LoadErrorPage";
    public static String setVisibleAction = "SetVisible";
    public static String destroyAction = "Destroy";

    public static String evaluateJsAction = "EvaluateJS";
    public static String canBackAction = "CanBack";
    public static String goBackAction = "GoBack";

    public static String setCookiesAction = "SetCookies";
    public static String syncCookiesAction = "SyncCookies";
    public static String baseUrl = "baseUrl";
    public static String cookieDomain = "cookieDomain";
    public static String cookies = "cookies";

    public static String getPreferenceAction = "GetPreference";
    public static String savePreferenceAction = "SavePreference";
    public static String removeAllPreferenceAction = "RemoveAllPreference";

    public static String ngcoreScheme = "ngcore://";
    /**
     * Charset name in the form accepted by Java charset lookups such as String.getBytes(String).
     */
    public static String utf8Charset = "UTF-8";

    /**
     * Keys for app and device details; acceptLang and locale are separate keys, as are duid and
     * sdkDuid, and model and deviceModel.
     */
    public static String appId = "appId";
    public static String consumerSecret = "consumerSecret";
    public static String idfa = "idfa";
    public static String verifier = "verifier";
    public static String duid = "duid";
    public static String sdkDuid = "sdkDuid";
    public static String bundleId = "bundleId";
    public static String bundleVersion = "bundleVersion";
    public static String carrier = "carrier";
    public static String locale = "locale";
    public static String acceptLang = "acceptLang";
    public static String timeZone = "timeZone";
    public static String deviceModel = "deviceModel";
    public static String model = "model";
    public static String osVer = "osVer";

    /**
     * Key names only; Logger's flags are changed through its setters, and Logger itself never
     * reads these fields.
     */
    public static String debugLogKey = "debug_log";
    public static String verboseLogKey = "verbose_log";
    
    public static String useAdvertisingId = "useAdvertisingID";
    
    /**
     * Names of page-event callbacks, in PascalCase like the other Unity method names above.
     */
    public static String handleOnPageStarted = "HandleOnPageStarted";
    public static String handleOnShouldOverrideUrl = "HandleOnShouldOverrideUrl";
    public static String handleOnPageFinished = "HandleOnPageFinished";
    public static String handleOnReceivedError = "HandleOnReceivedError";
    public static String handleOnDismiss = "HandleOnDismis";
}
