/*
 * Checks the data commands sent through UnityProxy.Execute: CmdCookie writes cookies for a base
 * URL into CookieManager, and CmdPreferences saves, reads, removes and clears keys in a named
 * preferences file. CmdExtraProtocol returns the activity's launch URL, and CmdDestructor removes
 * and destroys a created web view.
 */
package com.ralnevan.unity.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import com.ralnevan.unity.core.webview.CustomWebView;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

public class DataCommandsTest extends BridgeTest {

	@Test
	public void setsCookiesForTheBaseUrl() {
		assertEquals(0, execute("CmdCookie", "Bridge",
				"{'callerMethod':'SetCookies','baseUrl':'http://127.0.0.1/','cookies':{'sid':'a1'}}").retCode);
		assertEquals("sid=a1", CookieManager.getInstance().getCookie("http://127.0.0.1/"));
	}

	@Test
	public void savesGetsRemovesAndClearsPreferences() {
		// The number 3 comes back as the text "3", and GetPreference answers the whole file as one
		// JSON object.
		execute("CmdPreferences", "Bridge", "{'callerMethod':'SavePreference','preferenceName':'save','updateParams':{'level':3,'stage':'7-2'}}");
		assertEquals("{\"stage\":\"7-2\",\"level\":\"3\"}", get());
		// removeParams names the keys to remove: stage goes and level stays.
		execute("CmdPreferences", "Bridge", "{'callerMethod':'SavePreference','preferenceName':'save','removeParams':{'stage':''}}");
		assertEquals("{\"level\":\"3\"}", get());
		execute("CmdPreferences", "Bridge", "{'callerMethod':'RemoveAllPreference','preferenceName':'save'}");
		assertEquals("{}", get());
	}

	private static String get() {
		return execute("CmdPreferences", "Bridge", "{'callerMethod':'GetPreference','preferenceName':'save'}").retValue;
	}

	@Test
	public void answersTheLaunchUrl() {
		// The launch URL comes from the activity's current intent, so setIntent stands in for
		// opening a deep link.
		activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ralnevan-jp-APP_ID://history/h-42")));
		assertEquals("ralnevan-jp-APP_ID://history/h-42",
				execute("CmdExtraProtocol", "Bridge", "{'callerMethod':'GetLaunchUrl'}").retValue);
	}

	@Test
	public void destructorDropsAndDestroysTheWebView() {
		execute("CmdWebView", "Banner", "{'callerMethod':'LoadUrl','url':'http://127.0.0.1/b/'}");
		CustomWebView web = (CustomWebView) Command.createdObjects.get("Banner");
		// CmdDestructor finds its target by the caller's game object name, Banner, and needs no
		// parameters.
		assertEquals(0, execute("CmdDestructor", "Banner", "{}").retCode);
		assertNull(Command.createdObjects.get("Banner"));
		assertTrue(shadowOf(web).wasDestroyCalled());
	}
}
