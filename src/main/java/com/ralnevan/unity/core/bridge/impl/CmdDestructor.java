/*
 * Removes whatever this game object stored in the shared map and destroys it when it is a WebView.
 * Other objects are only dropped, and success is returned even when nothing was stored.
 */
package com.ralnevan.unity.core.bridge.impl;

import android.webkit.WebView;

import com.ralnevan.unity.core.bridge.Command;
import com.ralnevan.unity.core.bridge.CommandResult;

public class CmdDestructor extends Command {

  @Override
  public final CommandResult execute() throws Exception {

    Object obj = removeObject();

    if (obj != null) {
      if (obj instanceof WebView) {
        WebView webView = (WebView)obj;
        webView.destroy();
      }
    }
    return successResult;
  }
}
