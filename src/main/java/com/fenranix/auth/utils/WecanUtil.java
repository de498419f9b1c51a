/*
 * Static helpers for device facts and for finding the app's resources by name at run time.
 * getIdThread fetches the Google advertising ID on a background thread and stores it in the public
 * static GoogleAAID, which stays null until that thread succeeds, so readers must allow for null.
 * getAppBuildVersion caches the version name after its first successful lookup. The resource
 * helpers wrap Resources.getIdentifier with the app's own package name, so layouts, ids and styles
 * can be found without compile-time R constants.
 */
package com.fenranix.auth.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Custom Tools
 */
public class WecanUtil {
    // Google AAID
    public static String GoogleAAID;
    //Application Version
    private static String appBuildVersion;

    // API version
    public static int getAPIVersion() {
        return Build.VERSION.SDK_INT;
    }

    // Thread for Getting Info from GooglePlayServices
    public static void getIdThread(final Context context) {
        // Each call starts a new thread, because the advertising ID lookup blocks and Play
        // Services refuses it on the main thread.
        Thread threadUID = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    } catch (GooglePlayServicesRepairableException e) {
                        Log.e("error", "message : " + e.getMessage());
                    }
                    // On a repairable Play Services error adInfo stays null and GoogleAAID is
                    // reset to null; on IOException or missing Play Services this line is skipped
                    // and any earlier value is kept.
                    GoogleAAID = adInfo != null ? adInfo.getId() : null;
                } catch (IOException | GooglePlayServicesNotAvailableException e) {
                    Log.e("error", "message : " + e.getMessage());
                }
            }
        });
        threadUID.start();
    }

    // Get System Model
    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    // Get Device Brand
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    // Get Application Version
    public static String getAppBuildVersion(Context context) {
        // A failed lookup leaves appBuildVersion null, so this call returns null and the next call
        // tries again.
        if (appBuildVersion == null) {
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appBuildVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appBuildVersion;
    }

    // Look up a resource ID by name and type
    private static int resourcesID(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists; for example,
        // getLayout(context, "alertmessage") gives 0 if that layout is absent.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getArray(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }
    public static int getColor(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }
    public static int getStyle(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getID(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static String getStringFromXml(Context context, String name) {
        // With an unknown name the ID is 0, and getString then throws Resources.NotFoundException
        // instead of returning a default.
        return context.getString(resourcesID(context, name, "string"));
    }

    public static int getIDFromDrawable(Context context, String name) {
        return resourcesID(context, name, "drawable");
    }

    public static int getIDFromAnim(Context context, String name) {
        return resourcesID(context, name, "anim");
    }
}
