/*
 * Collects device and app identity into one JSON string returned as retValue. It first sets the
 * log levels from the command. It then gathers a fresh random id, the advertising id, a signed
 * token built from both, the package name and version code, the carrier, locale and time zone, and
 * build details. The static helpers read the shared activity field, which post refreshes before
 * execute runs.
 */
package com.ralnevan.unity.core.bridge.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ralnevan.unity.core.common.BridgeKeys;
import com.ralnevan.unity.core.common.Logger;
import com.ralnevan.unity.core.util.IdGenerator;
import com.ralnevan.unity.core.util.JsonUtils;
import com.ralnevan.unity.core.util.JwtEncoder;
import com.ralnevan.unity.core.util.StringUtils;
import com.ralnevan.unity.core.bridge.Command;
import com.ralnevan.unity.core.bridge.CommandResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class CmdSDKInitialize extends Command {

  @Override
  public final CommandResult execute() throws Exception {

    // Set first so every later log call in this run already follows the requested levels.
    Logger.setVerboseEnabled(JsonUtils.optBoolean(command, BridgeKeys.verboseLogKey));
    Logger.setDebugEnabled(JsonUtils.optBoolean(command, BridgeKeys.debugLogKey));

    //mobile_duid
    String appId = JsonUtils.optString(command, BridgeKeys.appId, "");
    String consumerSecret = JsonUtils.optString(command, BridgeKeys.consumerSecret, "");
    Map<String, String> returnJson = new HashMap<String, String>();
    // A new id is generated on every call; nothing here reuses an earlier one.
    returnJson.put(BridgeKeys.duid, IdGenerator.generate());

    //idfa
    String idfaStr = getAdvertisingId();
    // Empty when ad tracking is limited or the lookup fails.
    returnJson.put(BridgeKeys.idfa, idfaStr);

    //mobile_sdk_duid
    String jti = IdGenerator.generate();
    // Issued-at time in milliseconds since the epoch, held as a double.
    double iat = System.currentTimeMillis();
    JSONObject json = new JSONObject();
    json.put("jti", jti);
    json.put("iat", iat);
    json.put("iss", appId);
    json.put("idfa", idfaStr);
    if (Logger.isVerboseEnabled()) {
      Logger.logVerbose("getDuidObject = " + json.toString());
    }
    // The claims are signed with consumerSecret using HMAC-SHA256, as the HS256 name selects.
    String sdkDuid = JwtEncoder.encode(json, consumerSecret, "HS256");

    returnJson.put(BridgeKeys.sdkDuid, sdkDuid);
    returnJson.put(BridgeKeys.bundleId, activity.getPackageName());
    returnJson.put(BridgeKeys.bundleVersion, getAppVersionCode());

    //carrier
    TelephonyManager manager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
    String carrier = manager.getNetworkOperatorName();
    // A blank operator name falls back to "unknown".
    if (!StringUtils.hasText(carrier)) {
      carrier = "unknown";
    }
    returnJson.put(BridgeKeys.carrier, carrier);

    //locale
    String loc = activity.getResources().getConfiguration().locale.toString();
    // E.g. "en_US" is stored here and becomes "en-us" for acceptLang below.
    returnJson.put(BridgeKeys.locale, loc);

    //acceptLanguage
    loc = loc.toLowerCase(Locale.ENGLISH).replace('_', '-');
    returnJson.put(BridgeKeys.acceptLang, loc);

    //timeZone
    String tz = TimeZone.getDefault().getID();
    // Time zone id such as "Europe/Paris". The deviceModel entry after it carries the primary CPU
    // ABI string, e.g. "arm64-v8a", while model carries the device model name.
    returnJson.put(BridgeKeys.timeZone, tz);

    //deviceModel
    returnJson.put(BridgeKeys.deviceModel, Build.CPU_ABI);
    //model
    returnJson.put(BridgeKeys.model, Build.MODEL);
    //osVer
    returnJson.put(BridgeKeys.osVer, Build.VERSION.RELEASE);

    CommandResult result = new CommandResult();
    result.retValue = JsonUtils.toJsonString(returnJson);

    return result;
  }

  /**
   * Blocking Play services lookup that never throws. Limited ad tracking and every failure both
   * yield the empty string, and failures are only logged.
   */
  private static String getAdvertisingId() {
    String advertisingId = "";
    try {

      AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
      if (adInfo.isLimitAdTrackingEnabled()) {
        Logger.logInfo("This user has limited ad.");
        advertisingId = "";
      }
      else {
        advertisingId = adInfo.getId();
        Logger.logInfo("GetAdvertisingId OK.");
      }

    }
    catch (IOException e) {
      // Unrecoverable error connecting to Google Play services (e.g.,
      // the old version of the service doesn't support getting AdvertisingId).
      Logger.logErrorWithException("Unrecoverable error connecting to Google Play services (e.g, the old version of the service doesn't support getting AdvertisingId): ", e);
    }
    catch (GooglePlayServicesRepairableException e) {
      Logger.logErrorWithException("Unrecoverable error connecting to Google Play services: ", e);
    }
    catch (GooglePlayServicesNotAvailableException e) {
      // Google Play services is not available entirely.
      Logger.logErrorWithException("Google Play services is not available entirely: ", e);
    }
    catch (Throwable th) {
      Logger.logException(th);
    }

    return advertisingId;
  }

  private static String getAppVersionCode() {
    String pkgName = activity.getPackageName();

    try {
      PackageInfo packInfo = activity.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
      // Returns the integer version code as a decimal string, e.g. 42 gives "42"; a missing
      // package gives "".
      return packInfo.versionCode + "";
    }
    catch (PackageManager.NameNotFoundException e) {
      Logger.logException(e);
      return "";
    }
  }
}
