/*
 * Shows, redraws, dismisses and destroys one alert dialog per game object, with the action chosen
 * by the callerMethod parameter. The dialog is kept in the shared object map so later commands
 * from the same game object find it. Each button tap and each programmatic dismiss reports the
 * chosen button label to Unity.
 */
package com.ralnevan.unity.core.bridge.impl;

import com.ralnevan.unity.core.common.BridgeKeys;
import com.ralnevan.unity.core.util.JsonUtils;
import com.ralnevan.unity.core.util.StringUtils;
import com.ralnevan.unity.core.bridge.Command;
import com.ralnevan.unity.core.bridge.CommandResult;
import com.ralnevan.unity.core.webview.AlertDialogView;
import com.ralnevan.unity.core.webview.AlertDialogView.AlertDialogConfig;
import com.ralnevan.unity.core.webview.AlertDialogView.ButtonClickListener;

public class CmdAlertDialog extends Command {

  @Override
  protected final CommandResult execute() throws Exception {

    // Null when nothing is stored for this game object; a stored object of another type makes this
    // cast throw.
    AlertDialogView dialog = (AlertDialogView)getObject();

    if (isMethod(BridgeKeys.showAlertAction))   {

      // A new show replaces any earlier dialog, so at most one stays stored per game object.
      if (dialog != null) {
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
        removeObject();
      }

      // alertMessage and okLabel are required parameters
      if (hasParam(BridgeKeys.alertMessage) && hasParam(BridgeKeys.okLabel)) {

        String title = JsonUtils.optString(command, BridgeKeys.alertTitle, "");
        String msg = JsonUtils.optString(command, BridgeKeys.alertMessage, "");
        final String okLabel = JsonUtils.optString(command, BridgeKeys.okLabel, "");

        final AlertDialogConfig config = new AlertDialogConfig();
        config.title = title;
        config.message = msg;
        config.button1Text = okLabel;
        // The label is sent back so Unity can tell which button closed the dialog.
        config.button1Listener = new ButtonClickListener() {
          @Override
          public void onClick() {
            sendMessageWithValue(BridgeKeys.handleOnAlertDismiss, okLabel);
          }
        };

        if (hasParam(BridgeKeys.cancelLabel)) {
          final String cancelLabel = JsonUtils.optString(command, BridgeKeys.cancelLabel, "");
          config.button2Text = cancelLabel;
          config.button2Listener = new ButtonClickListener() {
            @Override
            public void onClick() {
              sendMessageWithValue(BridgeKeys.handleOnAlertDismiss, cancelLabel);
            }
          };
        }

        if (hasParam(BridgeKeys.layoutBackgroundColor)) {
          config.backgroundColor = JsonUtils.optString(command, BridgeKeys.layoutBackgroundColor, "");
        }

        AlertDialogView view = new AlertDialogView(activity, config);
        // Stored under this game object's name, where redraw, dismiss and destroy look it up.
        storeObject(view);
        view.show();

        // send 'onAlertAppear'
        sendMessage(BridgeKeys.handleOnAlertAppear);

        return successResult;
      }
    }
    else if (isMethod(BridgeKeys.redrawAction)) {

      // Success is returned even when no dialog is showing.
      if (dialog != null && dialog.isShowing()) {
        dialog.refresh();
      }

      return successResult;
    }
    else if (isMethod(BridgeKeys.dismissAlertAction)) {

      // Reports the cancel label when a second button exists, else the OK label; e.g. OK "Yes"
      // with cancel "No" sends "No". The dialog stays stored until destroy.
      if (dialog != null && dialog.isShowing()) {
        String text;
        String button2Text = dialog.getConfig().button2Text;
        if (!StringUtils.isEmpty(button2Text)) {
          text = button2Text;
        }
        else {
          text = dialog.getConfig().button1Text;
        }

        sendMessageWithValue(BridgeKeys.handleOnAlertDismiss, text);
        dialog.dismiss();
      }

      return successResult;
    }
    else if (isMethod(BridgeKeys.destroyAction)) {

      // Dismisses a dialog that is still showing, then drops the stored reference.
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
      removeObject();

      return successResult;
    }

    // Reached for an unknown method and for a show without its required parameters; here an error
    // result is returned rather than an exception thrown.
    return errorResult;
  }
}
