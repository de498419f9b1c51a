/*
 * Unchecked error for an unsupported method, with a message built from the callerMethod parameter,
 * e.g. "foo was not found.".
 */
package com.ralnevan.unity.core.bridge;

import com.ralnevan.unity.core.common.BridgeKeys;
import com.ralnevan.unity.core.util.JsonUtils;

public final class CommandNotFoundException extends RuntimeException {

  public CommandNotFoundException(Command cmd) {
    super(JsonUtils.optString(cmd.command, BridgeKeys.callerMethod, "") + " was not found.");
  }
}
