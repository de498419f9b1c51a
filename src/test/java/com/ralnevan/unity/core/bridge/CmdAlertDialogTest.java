/*
 * Sends CmdAlertDialog commands through UnityProxy.Execute as Unity does. It checks the dialog
 * shown and the messages sent back to the Alert game object; retCode 0 is the success answer.
 */
package com.ralnevan.unity.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import jp.zenberio.reversi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class CmdAlertDialogTest extends BridgeTest {
	/**
	 * Shared ShowAlert call: the title, message and okLabel fill the dialog's views, and
	 * cancelLabel "Later" is what a dismissal reports.
	 */
	private static final String SHOW = "{'callerMethod':'ShowAlert','alertTitle':'Update','alertMessage':'New version.','okLabel':'Now','cancelLabel':'Later'}";

	@Test
	public void showsTheAlertAndReportsThePressedButton() {
		assertEquals(0, execute("CmdAlertDialog", "Alert", SHOW).retCode);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Update", ((TextView) dialog.findViewById(R.id.ralnevan_alertTitle)).getText().toString());
		assertEquals("New version.", ((TextView) dialog.findViewById(R.id.ralnevan_message)).getText().toString());
		assertEquals("Now", ((TextView) dialog.findViewById(R.id.ralnevan_button1)).getText().toString());

		// button2 is the cancel button, so pressing it closes the dialog and reports Later after
		// the appear message sent when the alert showed.
		dialog.findViewById(R.id.ralnevan_button2).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("Alert.HandleOnAlertAppear()", "Alert.HandleOnAlertDismiss(Later)"), UnityPlayer.messages);
	}

	@Test
	public void redrawDismissAndDestroyAnswerSuccess() {
		execute("CmdAlertDialog", "Alert", SHOW);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Dismissing from the game also sends the dismiss message with the cancel label, as the
		// second message.
		assertEquals(0, execute("CmdAlertDialog", "Alert", "{'callerMethod':'Redraw'}").retCode);
		assertEquals(0, execute("CmdAlertDialog", "Alert", "{'callerMethod':'DismissAlert'}").retCode);
		assertFalse(dialog.isShowing());
		assertEquals("Alert.HandleOnAlertDismiss(Later)", UnityPlayer.messages.get(1));
		// Destroy removes Alert from Command.createdObjects.
		assertEquals(0, execute("CmdAlertDialog", "Alert", "{'callerMethod':'Destroy'}").retCode);
		assertTrue(Command.createdObjects.isEmpty());
	}
}
