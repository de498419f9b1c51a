/*
 * Bridges Unity and Android. Execute turns a JSON string into a Command through CommandFactory and
 * returns whatever the command's post() gives back. sendMessage pushes a string to a named Unity
 * object and method. A static block logs the default display's size, orientation and density once,
 * when the class is first loaded, and only if debug logging is already on.
 */
package com.ralnevan.unity.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralnevan.unity.core.common.Logger;
import com.ralnevan.unity.core.bridge.Command;
import com.ralnevan.unity.core.bridge.CommandFactory;
import com.ralnevan.unity.core.bridge.CommandResult;
import com.unity3d.player.UnityPlayer;

public class UnityProxy {
    static {
        // Runs at class load and reads UnityPlayer.currentActivity, so debug logging must be
        // enabled and an activity set before this class is first used, or these lines never
        // appear.
        if (Logger.isDebugEnabled()) {

            WindowManager wm = (WindowManager) UnityPlayer.currentActivity
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = UnityPlayer.currentActivity
                    .getResources().getDisplayMetrics();

            Display d = wm.getDefaultDisplay();
            Logger.logDebug("====================================");
            Logger.logDebug("Orientation = " + d.getOrientation());
            Logger.logDebug("height = " + d.getHeight());
            Logger.logDebug("width  = " + d.getWidth());

            Logger.logDebug("density= " + metrics.density);
            Logger.logDebug("scaledDensity = " + metrics.scaledDensity);
        }
    }

    /**
     * Never throws. Any failure, including malformed JSON or a failing command, is logged and
     * Command.errorResult is returned instead.
     */
    public static CommandResult Execute(String json) {
        try {
            Command command = CommandFactory.create(json);

            // Log strings are built only inside this guard, so nothing is concatenated when
            // verbose output is off.
            if (Logger.isVerboseEnabled()) {
                Logger.logVerbose(command.getClass().getSimpleName()
                        + ".execute()");
                Logger.logVerbose("json=" + json);
                Logger.logVerbose("isSyncUiThread=" + command.waitForResult);
                Logger.logVerbose("isUiThread=" + command.async);
            }

            return command.post();
        } catch (Throwable th) {
            Logger.logException(th);
            return Command.errorResult;
        }
    }

    public static void sendMessage(String objectName, String methodName,
            String message) {
        UnityPlayer.UnitySendMessage(objectName, methodName, message);

        // The message is sent before this log line, and the debug flag only decides whether it is
        // also logged.
        if (Logger.isDebugEnabled()) {
            Logger.logDebug(String.format(
                    "Sended message. %s#%s message=%s", objectName, methodName,
                    message));
        }
    }
}
