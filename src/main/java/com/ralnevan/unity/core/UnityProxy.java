package com.ralnevan.unity.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralnevan.unity.core.common.Logger2;
import com.ralnevan.unity.core.bridge.Command;
import com.ralnevan.unity.core.bridge.CommandFactory;
import com.ralnevan.unity.core.bridge.CommandResult;
import com.unity3d.player.UnityPlayer;

/**
 * Entry point called from Unity. It runs JSON commands and sends messages back to Unity game
 * objects.
 */
public class UnityProxy {
    static {
        // Runs once at class load. With debug logging on, UnityPlayer.currentActivity must already
        // be non-null, or class initialisation throws.
        if (Logger2.isDebugEnabled()) {

            WindowManager wm = (WindowManager) UnityPlayer.currentActivity
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = UnityPlayer.currentActivity
                    .getResources().getDisplayMetrics();

            Display d = wm.getDefaultDisplay();
            Logger2.logDebug("====================================");
            Logger2.logDebug("Orientation = " + d.getOrientation());
            Logger2.logDebug("height = " + d.getHeight());
            Logger2.logDebug("width  = " + d.getWidth());

            Logger2.logDebug("density= " + metrics.density);
            Logger2.logDebug("scaledDensity = " + metrics.scaledDensity);
        }
    }

    /**
     * Never throws. Any failure, including malformed JSON or a failing command, is logged and
     * Command.errorResult is returned instead.
     */
    public static CommandResult Execute(String json) {
        try {
            Command command = CommandFactory.create(json);

            if (Logger2.isVerboseEnabled()) {
                Logger2.logVerbose(command.getClass().getSimpleName()
                        + ".execute()");
                Logger2.logVerbose("json=" + json);
                Logger2.logVerbose("isSyncUiThread=" + command.waitForResult);
                Logger2.logVerbose("isUiThread=" + command.async);
            }

            return command.post();
        } catch (Throwable th) {
            Logger2.logException(th);
            return Command.errorResult;
        }
    }

    public static void sendMessage(String objectName, String methodName,
            String message) {
        // The message is sent before the debug line is written, so the log only records sends that
        // already happened.
        UnityPlayer.UnitySendMessage(objectName, methodName, message);

        if (Logger2.isDebugEnabled()) {
            Logger2.logDebug(String.format(
                    "Sended message. %s#%s message=%s", objectName, methodName,
                    message));
        }
    }
}
