/*
 * Answers the launch URL query with the data URI of the intent that started the current activity.
 * retValue stays null, with retCode 0, when there is no intent or its data is empty; other methods
 * throw CommandNotFoundException.
 */
package com.ralnevan.unity.core.bridge.impl;

import android.content.Intent;

import com.ralnevan.unity.core.common.BridgeKeys;
import com.ralnevan.unity.core.util.StringUtils;
import com.ralnevan.unity.core.bridge.Command;
import com.ralnevan.unity.core.bridge.CommandNotFoundException;
import com.ralnevan.unity.core.bridge.CommandResult;

/**
 * Extra command for Unity <=> Native communication.
 */
public class CmdExtraProtocol extends Command {

  @Override
  protected final CommandResult execute() throws Exception {

    if (isMethod(BridgeKeys.getLaunchUrlAction)) {

      CommandResult result = new CommandResult();

      // post refreshed the activity, so a recreated activity reports its own intent.
      Intent intent = activity.getIntent();
      if (intent != null) {
        String data = intent.getDataString();
        if (!StringUtils.isEmpty(data)) {
          result.retValue = data;
        }
      }

      return result;

    } else {
      throw new CommandNotFoundException(this);
    }
  }
}
