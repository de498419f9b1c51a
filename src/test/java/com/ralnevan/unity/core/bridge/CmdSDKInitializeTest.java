/*
 * Checks that CmdSDKInitialize's Initialize returns device info whose sdkDuid is a signed JWT. The
 * test splits it into its three parts, decodes the payload and recomputes the HMAC-SHA256
 * signature with the consumer secret.
 */
package com.ralnevan.unity.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CmdSDKInitializeTest extends BridgeTest {
	/**
	 * JWT parts use URL-safe base64 with no padding or line breaks; the same flags decode the
	 * payload and encode the expected signature.
	 */
	private static final int JWT = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

	@Test
	public void returnsTheDeviceAndATokenSignedWithTheConsumerSecret() throws Exception {
		JSONObject info = new JSONObject(execute("CmdSDKInitialize", "Bridge",
				"{'callerMethod':'Initialize','appId':'reversi','consumerSecret':'s3cret'}").retValue);

		String[] jwt = info.getString("sdkDuid").split("\\.");
		JSONObject payload = new JSONObject(new String(Base64.decode(jwt[1], JWT), "UTF-8"));
		assertEquals("reversi", payload.getString("iss"));
		assertEquals(info.getString("idfa"), payload.getString("idfa"));
		assertNotEquals(info.getString("duid"), payload.getString("jti"));
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("s3cret".getBytes("UTF-8"), "HmacSHA256"));
		// The signature covers the header and payload joined by a dot, compared against the third
		// part.
		assertEquals(Base64.encodeToString(mac.doFinal((jwt[0] + "." + jwt[1]).getBytes("UTF-8")), JWT), jwt[2]);

		assertEquals(activity.getPackageName(), info.getString("bundleId"));
		assertEquals("unknown", info.getString("carrier"));
	}
}
