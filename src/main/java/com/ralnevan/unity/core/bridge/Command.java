/*
 * Runs a bridge command in one of three ways: posted to the Android UI thread, run there while the
 * caller blocks for its result, or run directly on the calling thread. Every run goes through one
 * guard that turns any throwable into the shared error result. Subclasses implement execute and
 * read their parameters from the command JSON through isMethod, hasParam and getBooleanParam.
 * Objects a command creates are kept in a static map keyed by the caller's game object name, so a
 * later command from the same game object can find, replace or remove them. Results reach Unity
 * either as the returned CommandResult or through the sendMessage helpers.
 */
package com.ralnevan.unity.core.bridge;

import android.app.Activity;

import com.ralnevan.unity.core.UnityProxy;
import com.ralnevan.unity.core.common.BridgeKeys;
import com.ralnevan.unity.core.common.Logger;
import com.ralnevan.unity.core.util.DebugDump;
import com.ralnevan.unity.core.util.JsonUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Abstracted class of Command.
 */
public abstract class Command {

  protected JSONObject command = null;
  protected String gameObjectName;

  /**
   * Read again from UnityPlayer.currentActivity by each post(), so a recreated activity is used.
   */
  protected static Activity activity = UnityPlayer.currentActivity;
  /**
   * Shared by every command and keyed by game object name, so each name holds at most one object
   * and storing again replaces the earlier one.
   */
  public static final ConcurrentHashMap<String, Object> createdObjects = new ConcurrentHashMap<String, Object>();

  /**
   * Shared instances with return codes 0 and 9, returned by many commands; any change to their
   * fields would be seen by every later caller.
   */
  public static final CommandResult successResult = new CommandResult(0);
  public static final CommandResult errorResult = new CommandResult(9);

  /**
   * true : post in UI thread. false : run in the calling thread.
   */
  public boolean async = true;

  /**
   * true : run in UI thread and wait for the result.
   */
  public boolean waitForResult = false;

  /**
   * waitForResult is checked before async, so when both are true the caller blocks.
   * Activity.runOnUiThread runs the task at once when already on the UI thread, so in that case
   * the latch is released before await is reached.
   */
  public final CommandResult post() {
    // execute implementations and static helpers read the static activity, so it is refreshed here
    // before any run.
    activity = UnityPlayer.currentActivity;
    if (Logger.isDebugEnabled()) {
      Logger.logDebug(String.format("post() params=%s", command.toString()));
    }

    if (waitForResult) {
      // Sync
      final CommandResult result = new CommandResult();
      final CountDownLatch latch = new CountDownLatch(1);

      UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          CommandResult executed = executeSafely();
          result.retCode = executed.retCode;
          result.retValue = executed.retValue;
          latch.countDown();
        }
      });

      // On interruption the interrupt is swallowed, and the result may still hold its defaults:
      // retCode 0 and a null retValue.
      try {
        latch.await();
      }
      catch (InterruptedException ignore) {
      }
      Logger.logDebug("retValue=" + result.retValue);
      return result;
    }
    else if (async) {
      // Async
      UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          executeSafely();
        }
      });
      // Returned before the task runs, so a failure inside execute is only logged and never
      // reaches this caller.
      return successResult;
    }
    else {
      // Sync in the calling thread
      return executeSafely();
    }
  }

  protected abstract CommandResult execute() throws Exception;

  /**
   * Any throwable from execute, including CommandNotFoundException, is logged and mapped to
   * errorResult, so the synchronous branches of post never throw from here.
   */
  private CommandResult executeSafely() {
    try {
      CommandResult result = execute();
      if (Logger.isVerboseEnabled()) {
        DebugDump.dump();
      }

      return result;
    }
    catch (Throwable e) {
      Logger.logException(e);
      return errorResult;
    }
  }

  /**
   * ConcurrentHashMap rejects null values, so storing null throws.
   */
  protected final void storeObject(Object obj) {
    createdObjects.put(gameObjectName, obj);
  }

  protected final Object getObject() {
    return createdObjects.get(gameObjectName);
  }

  protected final Object removeObject() {
    // Returns the removed object, or null when nothing was stored, so callers can still release
    // it.
    Object obj = createdObjects.remove(gameObjectName);
    if (obj != null) {
      Logger.logDebug("Removed : " + gameObjectName + "=" + obj.toString());
    }
    if (Logger.isDebugEnabled()) {
      Logger.logDebug("All CreatedObjs : " + createdObjects.toString());
    }
    return obj;
  }

  public final void sendMessage(String methodName) {
    // The empty string stands for no value.
    sendMessageWithValue(methodName, "");
  }

  public final void sendMessageWithValue(String methodName, String value) {
    UnityProxy.sendMessage(gameObjectName, methodName, value);
  }

  public final void sendMessageWithMap(String methodName, Map<String,String> map) {
    UnityProxy.sendMessage(gameObjectName, methodName, JsonUtils.toJsonString(map));
  }

  protected final boolean isMethod(String method) {
    // Compares against the callerMethod parameter, which defaults to empty, so a command without
    // that parameter matches no non-empty method name.
    return method.equals(JsonUtils.optString(command, BridgeKeys.callerMethod, ""));
  }

  protected final boolean getBooleanParam(String key) {
    return JsonUtils.optBoolean(command, key);
  }

  protected final boolean hasParam(String key) {
    return command.has(key);
  }
}
