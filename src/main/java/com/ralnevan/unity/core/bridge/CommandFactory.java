/*
 * Builds a Command from a JSON string. The command name selects a class through a table that maps
 * simple names to class names, and the instance is created by reflection. The caller's game object
 * name, the nested parameter object and the two threading flags are then copied into it, ready for
 * post. A command class is reachable only once it is registered in the static table.
 */
package com.ralnevan.unity.core.bridge;

import com.ralnevan.unity.core.common.BridgeKeys;
import com.ralnevan.unity.core.util.JsonUtils;
import com.ralnevan.unity.core.bridge.impl.CmdAlertDialog;
import com.ralnevan.unity.core.bridge.impl.CmdCookie;
import com.ralnevan.unity.core.bridge.impl.CmdDashboardView;
import com.ralnevan.unity.core.bridge.impl.CmdDestructor;
import com.ralnevan.unity.core.bridge.impl.CmdExtraProtocol;
import com.ralnevan.unity.core.bridge.impl.CmdPreferences;
import com.ralnevan.unity.core.bridge.impl.CmdSDKInitialize;
import com.ralnevan.unity.core.bridge.impl.CmdWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static class to make Command.
 */
public class CommandFactory {
  /**
   * Maps simple class names, e.g. CmdCookie, to the fully qualified names that Class.forName
   * needs.
   */
  private static final Map<String, String> map = new HashMap<String, String>();

  static {

    map.put(CmdCookie.class.getSimpleName(), CmdCookie.class.getName());
    map.put(CmdDestructor.class.getSimpleName(), CmdDestructor.class.getName());
    map.put(CmdWebView.class.getSimpleName(), CmdWebView.class.getName());
    map.put(CmdDashboardView.class.getSimpleName(), CmdDashboardView.class.getName());
    map.put(CmdSDKInitialize.class.getSimpleName(), CmdSDKInitialize.class.getName());
    map.put(CmdPreferences.class.getSimpleName(), CmdPreferences.class.getName());
    map.put(CmdAlertDialog.class.getSimpleName(), CmdAlertDialog.class.getName());
    map.put(CmdExtraProtocol.class.getSimpleName(), CmdExtraProtocol.class.getName());
  }

  public static Command create(String jsonCommand) throws Exception {
    JSONObject jsonObject = JsonUtils.parseJsonObject(jsonCommand);

    // create Command instance
    String className = jsonObject.getString(BridgeKeys.commandKey);
    // An unregistered name gives null here, and Class.forName then throws, so create fails with an
    // exception.
    String fullyQualifiedClassName = map.get(className);
    // Needs a public no-argument constructor; loading the class also runs its static initializer
    // on first use.
    Command cmd = (Command)Class.forName(fullyQualifiedClassName).newInstance();

    // Initialize parameters
    cmd.gameObjectName = JsonUtils.optString(jsonObject, BridgeKeys.callerGameObjName, "");
    // Throws when the parameter entry is missing or is not a JSON object.
    cmd.command = (JSONObject)jsonObject.get(BridgeKeys.jsonParam);
    // Both threading flags are read from the nested parameter object, not from the outer one.
    cmd.waitForResult = JsonUtils.optBoolean(cmd.command, BridgeKeys.isSyncUiThread);
    cmd.async = JsonUtils.optBoolean(cmd.command, BridgeKeys.isUiThread);

    return cmd;
  }
}
