/*
 * Reads, clears or edits a private SharedPreferences file named by the preferenceName parameter. A
 * read returns every entry as one JSON string. A save applies string updates and then key removals
 * in one editor and commits them together.
 */
package com.ralnevan.unity.core.bridge.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnevan.unity.core.common.BridgeKeys;
import com.ralnevan.unity.core.common.Logger;
import com.ralnevan.unity.core.util.JsonUtils;
import com.ralnevan.unity.core.util.StringUtils;
import com.ralnevan.unity.core.bridge.Command;
import com.ralnevan.unity.core.bridge.CommandNotFoundException;
import com.ralnevan.unity.core.bridge.CommandResult;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CmdPreferences extends Command {

  @Override
  public final CommandResult execute() throws Exception {

    String pref = JsonUtils.optString(command, BridgeKeys.preferenceName, "");
    // An empty or missing name throws, which the guard in Command turns into errorResult.
    if (StringUtils.isEmpty(pref)) {
      throw new IllegalArgumentException("preferenceName is null");
    }

    SharedPreferences sharedPref = activity.getSharedPreferences(pref, Context.MODE_PRIVATE);

    if (isMethod(BridgeKeys.getPreferenceAction)) {
      CommandResult result = new CommandResult();

      // All entries are serialized together, whatever type each was stored with.
      Map<String, ?> json = sharedPref.getAll();
      String jsonString = JsonUtils.toJsonString(json);
      result.retValue = jsonString;

      return result;
    }
    else if (isMethod(BridgeKeys.removeAllPreferenceAction)) {
      CommandResult result = new CommandResult();

      // commit writes synchronously before this returns; the result carries retCode 0 and no
      // value.
      sharedPref.edit().clear().commit();

      return result;
    }
    else if (isMethod(BridgeKeys.savePreferenceAction)) {
      JSONObject update = JsonUtils.optJSONObject(command, BridgeKeys.updateParams);
      JSONObject remove = JsonUtils.optJSONObject(command, BridgeKeys.removeParams);
      // With neither object present, nothing is edited and the call still succeeds.
      if (update == null && remove == null) {
        Logger.logWarning("updateParams and removeJson is empty.");
        return successResult;
      }

      SharedPreferences.Editor ed = sharedPref.edit();

      if (update != null) {

        for (Iterator<String> ite = update.keys(); ite.hasNext(); ) {

          String key = ite.next();
          // Every value is read as a string and stored with putString, so entries written by this
          // path always read back as strings.
          String value = JsonUtils.optString(update, key, "");

          if (Logger.isDebugEnabled()) {
            Logger.logDebugFormat("updateParams - %s=%s", key, value);
          }
          ed.putString(key, value);
        }
      }
      if (remove != null) {

        // Only the keys of removeParams matter; their values are ignored.
        for (Iterator<String> ite = remove.keys(); ite.hasNext(); ) {

          String key = ite.next();

          if (Logger.isDebugEnabled()) {
            Logger.logDebugFormat("removeJson - %s", key);
          }
          ed.remove(key);
        }
      }

      // Puts and removals reach the file in a single commit.
      ed.commit();

      return successResult;
    }

    throw new CommandNotFoundException(this);
  }
}
