/*
 * Checks the CmdWebView and CmdDashboardView commands. LoadUrl puts a CustomWebView in
 * Command.createdObjects under the caller's game object name, and its WebViewClient events reach
 * Unity as messages. SetVisible shows and hides the view by attaching and detaching it, or through
 * a dialog for a modal window. The tests also cover dp margins and the dashboard footer's back and
 * back-to-game buttons. Page events are simulated by calling the view's client directly.
 */
package com.ralnevan.unity.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralnevan.unity.core.util.Dialogs;
import com.ralnevan.unity.core.webview.CustomWebView;
import com.ralnevan.unity.core.webview.DashboardView;
import com.unity3d.player.UnityPlayer;

import jp.zenberio.reversi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class CmdWebViewTest extends BridgeTest {

	@Test
	public void showsThePageRelaysItsEventsThenHidesAndDestroysIt() {
		execute("CmdWebView", "News", "{'callerMethod':'LoadUrl','url':'http://127.0.0.1/news/','startVisible':'true'}");
		// The later commands reach this view through the name News.
		CustomWebView web = (CustomWebView) Command.createdObjects.get("News");
		assertEquals("http://127.0.0.1/news/", web.getUrl());
		assertTrue(web.isAttachedToWindow());

		// The web engine's part.
		WebViewClient engine = web.getWebViewClient();
		engine.onPageStarted(web, "http://127.0.0.1/news/", null);
		// An ngcore link is taken over and reported to Unity; an http link is left to the web view
		// and reports nothing.
		assertTrue(engine.shouldOverrideUrlLoading(web, "ngcore://reward?item=3"));
		assertFalse(engine.shouldOverrideUrlLoading(web, "http://127.0.0.1/news/2"));
		engine.onPageFinished(web, "http://127.0.0.1/news/2");
		// The error reaches Unity as a JSON object with errorCode given as the text "-2" and the
		// URL's slashes escaped.
		engine.onReceivedError(web, -2, "refused", "http://127.0.0.1/x");
		assertEquals(Arrays.asList("News.HandleOnPageStarted(http://127.0.0.1/news/)",
				"News.HandleOnShouldOverrideUrl(ngcore://reward?item=3)",
				"News.HandleOnPageFinished(http://127.0.0.1/news/2)",
				"News.HandleOnReceivedError({\"failingUrl\":\"http:\\/\\/127.0.0.1\\/x\",\"errorCode\":\"-2\",\"description\":\"refused\"})"),
				UnityPlayer.messages);

		// Hiding detaches the view from the window instead of just making it invisible.
		execute("CmdWebView", "News", "{'callerMethod':'SetVisible','visible':'false'}");
		assertFalse(web.isAttachedToWindow());
		execute("CmdWebView", "News", "{'callerMethod':'SetVisible','visible':'true'}");
		assertTrue(web.isAttachedToWindow());
		// After Destroy the view is detached and the name no longer reaches it, so CanBack answers
		// retCode 9.
		assertEquals(0, execute("CmdWebView", "News", "{'callerMethod':'Destroy'}").retCode);
		assertFalse(web.isAttachedToWindow());
		assertEquals(9, execute("CmdWebView", "News", "{'callerMethod':'CanBack'}").retCode);
	}

	@Test
	public void keepsTheMarginsWhenNoSizeIsGiven() {
		// Margins are given in dp and applied in pixels through Dialogs.dpToPx; with no size
		// given, the layout keeps all four.
		execute("CmdWebView", "News", "{'callerMethod':'LoadUrl','url':'http://127.0.0.1/news/','startVisible':'true','margins':{'left':10,'top':20,'right':10,'bottom':20}}");
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((CustomWebView) Command.createdObjects.get("News")).getLayoutParams();
		assertEquals(Dialogs.dpToPx(10), params.leftMargin);
		assertEquals(Dialogs.dpToPx(20), params.bottomMargin);
	}

	@Test
	public void hidesAModalViewByItsDialogWhateverTheFlagOfTheCall() {
		// A modal window is shown in a dialog, and SetVisible false dismisses that dialog.
		execute("CmdWebView", "Notice", "{'callerMethod':'LoadUrl','url':'http://127.0.0.1/n/','startVisible':'true','isModalWindow':'true'}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(0, execute("CmdWebView", "Notice", "{'callerMethod':'SetVisible','visible':'false'}").retCode);
		assertFalse(dialog.isShowing());
		// Shown again without the flag, it is laid over the game, and hidden the same way.
		execute("CmdWebView", "Notice", "{'callerMethod':'SetVisible','visible':'true'}");
		CustomWebView web = (CustomWebView) Command.createdObjects.get("Notice");
		// The view is now laid over the game, so hiding it detaches it even though this call says
		// modal: how the view is currently shown decides, not the flag.
		assertEquals(0, execute("CmdWebView", "Notice", "{'callerMethod':'SetVisible','visible':'false','isModalWindow':'true'}").retCode);
		assertFalse(web.isAttachedToWindow());
	}

	@Test
	public void dashboardDisablesBackOnItsErrorPageAndBackToGameDismissesIt() {
		execute("CmdDashboardView", "Dash", "{'callerMethod':'LoadUrl','url':'http://127.0.0.1/d/','startVisible':'true'}");
		CustomWebView web = (CustomWebView) Command.createdObjects.get("Dash");
		// The dashboard is found through the web view, which holds it under PARENT_VIEW.
		DashboardView dashboard = (DashboardView) web.getParam("PARENT_VIEW");
		assertTrue(dashboard.isAttachedToWindow());
		execute("CmdDashboardView", "Dash", "{'callerMethod':'LoadUrl','url':'http://127.0.0.1/d/2'}");
		// The engine keeps both pages in its history.
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/d/");
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/d/2");
		// With two pages in the history, finishing the second page enables the footer's back
		// button.
		web.getWebViewClient().onPageFinished(web, "http://127.0.0.1/d/2");
		assertTrue(dashboard.findViewById(R.id.ralnevan_footer_back).isEnabled());

		// LoadErrorPage ends on about:dashboard_error, and when that page finishes, back is
		// disabled even though the history is still there.
		execute("CmdDashboardView", "Dash", "{'callerMethod':'LoadErrorPage','errorTitle':'Offline','errorMessage':'Later'}");
		web.getWebViewClient().onPageFinished(web, "about:dashboard_error");
		assertFalse(dashboard.findViewById(R.id.ralnevan_footer_back).isEnabled());

		// Back to game sends the dismiss message, removes Dash from createdObjects and detaches
		// the view.
		dashboard.findViewById(R.id.ralnevan_footer_back_to_game).performClick();
		assertEquals("Dash.HandleOnDismis()", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
		assertNull(Command.createdObjects.get("Dash"));
		assertFalse(web.isAttachedToWindow());
	}
}
