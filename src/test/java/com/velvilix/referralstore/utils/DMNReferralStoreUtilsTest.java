/*
 * Tests the referral store utility under Robolectric, using a local MockWebServer and a shadowed
 * ConnectivityManager. The fetch helper fills an entity with fixed app id, sizes and locale,
 * starts the asynchronous config fetch, and blocks until one callback turns the outcome into a
 * single "ok:" or "fail:" string. Each test enqueues its responses before starting the server, and
 * the server is closed after every test. The static fields GCSURL and GCSResponse are read after a
 * fetch to check the last URL requested and the last response or failure message.
 */
package com.velvilix.referralstore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velvilix.referralstore.entities.DMNReferralStoreEntity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DMNReferralStoreUtilsTest {
	/**
	 * Built once per test instance and passed as the context to both the config fetch and the
	 * network check.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final MockWebServer server = new MockWebServer();

	@After
	public void tearDown() {
		// Runs after every test, so a server started in one test is closed before the next test
		// runs.
		server.close();
	}

	/** Calls getConfigGCSJSON and waits for the callback: "ok:" + body or "fail:" + message. */
	private String fetch(String gcsUrl, String disneyId) throws Exception {
		// The queue hands the result from whichever thread runs the callback over to the waiting
		// test thread.
		final BlockingQueue<String> result = new LinkedBlockingQueue<String>();
		DMNReferralStoreEntity entity = new DMNReferralStoreEntity();
		entity.setGcsUrl(gcsUrl);
		entity.setDisneyId(disneyId);
		entity.setAppId("app7");
		entity.setWidth(320);
		entity.setHeight(480);
		entity.setLanguage("en_US");
		entity.setLocation("US");
		entity.setPixelDensity("2.0");
		DMNReferralStoreUtils.getConfigGCSJSON(activity, entity, new HttpCallback() {
			public void onSuccess(String response) {
				result.add("ok:" + response);
			}

			public void onFailure(String message) {
				result.add("fail:" + message);
			}
		});
		// Returns null after ten seconds if neither callback fires, so a fetch that never
		// completes fails the assertion instead of blocking the test.
		return result.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void fetchesOverHttpWithTheEntitysQuery() throws Exception {
		// The first response is for the fetch with an id, the second for the fetch with a null id.
		// The expected result shows lines rejoined with "\n" plus a trailing "\n": "{a}\r\n{b}"
		// comes back as "{a}\n{b}\n".
		server.enqueue(new MockResponse.Builder().body("{\"a\":1}\r\n{\"b\":2}").build());
		server.enqueue(new MockResponse.Builder().body("x").build());
		server.start();
		String gcsUrl = server.url("/config").toString();

		assertEquals("ok:{\"a\":1}\n{\"b\":2}\n", fetch(gcsUrl, "dz99"));
		RecordedRequest request = server.takeRequest();
		// The parameter order is fixed, device_id is sent empty, and height 480 and width 320 come
		// from the entity setters in fetch.
		assertEquals("/config?referralstore_version=01.02.00&device_id=&product_id=app7"
				+ "&view_height=480&view_width=320&disney_id=dz99&locale=en_US&location=US"
				+ "&device_pixel_ratio=2.0", request.getTarget());
		assertEquals("FD YOUR_APP_ID:YOUR_APP_SECRET", request.getHeaders().get("Authorization"));
		// GCSURL holds the full requested URL, meaning the base URL followed by the query the
		// server received.
		assertEquals(gcsUrl + request.getTarget().substring("/config".length()), DMNReferralStoreUtils.GCSURL);
		assertEquals("{\"a\":1}\n{\"b\":2}\n", DMNReferralStoreUtils.GCSResponse);

		// A null id drops the disney_id parameter entirely, unlike device_id, which is still sent
		// empty.
		assertEquals("ok:x\n", fetch(gcsUrl, null));
		assertFalse(server.takeRequest().getTarget().contains("disney_id"));
	}

	@Test
	public void fetchesOverHttps() throws Exception {
		HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
		server.useHttps(new HandshakeCertificates.Builder().heldCertificate(localhost).build().sslSocketFactory());
		// The default factory is static, so trusting only this certificate stays in effect for any
		// later HTTPS use in the same JVM.
		HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
				.addTrustedCertificate(localhost.certificate()).build().sslSocketFactory());
		server.enqueue(new MockResponse.Builder().body("secure").build());
		server.start();

		assertEquals("ok:secure\n", fetch(server.url("/config").toString(), null));
	}

	@Test
	public void reportsFailuresThroughOnFailure() throws Exception {
		// An empty body goes to onFailure, and GCSResponse then holds the failure message rather
		// than a body.
		server.enqueue(new MockResponse.Builder().body("").build());
		server.enqueue(new MockResponse.Builder().code(500).body("boom").build());
		server.start();

		assertEquals("fail:GCS response result is empty", fetch(server.url("/empty").toString(), null));
		assertEquals("GCS response result is empty", DMNReferralStoreUtils.GCSResponse);
		// A 500 status and an ftp URL must both fail, but only the prefix is checked, not the
		// message text.
		assertTrue(fetch(server.url("/error").toString(), null).startsWith("fail:"));
		assertTrue(fetch("ftp://localhost/config", null).startsWith("fail:"));
	}

	private static NetworkInfo network(int type, String name, boolean connected) {
		// The arguments are a null detailed state, the given type, subtype 0, available set to
		// true, and the requested connected flag.
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, connected);
		// The type name is set by reflection because newInstance takes no name argument.
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	private boolean connectedWith(boolean wifi, boolean mobile, boolean ethernet) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing first means each call sees only the three networks set below, not networks left
		// over from an earlier call.
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, network(ConnectivityManager.TYPE_ETHERNET, "ETHERNET", ethernet));
		return DMNReferralStoreUtils.checkNetworkConnection(activity);
	}

	@Test
	public void checksWifiAndMobileOnly() {
		assertTrue(connectedWith(true, false, false));
		assertTrue(connectedWith(false, true, false));
		assertFalse(connectedWith(false, false, false));
		// Ethernet being the only connected network still yields false, so only wifi or mobile
		// counts as connected.
		assertFalse(connectedWith(false, false, true));
	}

	@Test
	public void logsOnlyWhenAsked() {
		// The third argument decides whether anything is written; only the true call produces an
		// entry, and it is logged at DEBUG level.
		DMNReferralStoreUtils.logd("RefTest", "shown", true);
		DMNReferralStoreUtils.logd("RefTest", "hidden", false);
		assertEquals(1, ShadowLog.getLogsForTag("RefTest").size());
		assertEquals("shown", ShadowLog.getLogsForTag("RefTest").get(0).msg);
		assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("RefTest").get(0).type);
	}
}
