/*
 * Checks the rules for posting and storage against the test collector. A batch counts as sent only
 * on an OK answer, roaming holds posts back until Wi-Fi is active, and disabled logging keeps
 * events out. Turning off offline storage or the kept database connection still delivers each
 * event exactly once. Each test sets only the switches it varies, because TallavexTestBase resets
 * the rest.
 */
package com.tallavex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The rules that the jobs rest on: when a post counts as sent, when the device may post, and how
 * the settings change what is kept.
 */
public class TallavexRulesTest extends TallavexTestBase {

	@Test
	public void answerOtherThanOkKeepsEventsForNextPost() throws Exception {
		// On an ERROR answer the events stay pending, so the next post repeats the session start
		// and the first search ahead of the new one.
		Reply = "ERROR";
		TallavexAgent.onStartSession(context, "K");
		TallavexAgent.onSearch("s1");
		TallavexAgent.postEvents();
		assertEquals(Arrays.asList("BGO_APP_SESSION_START", "BGO_APP_SEARCH"), names(nextPost()));
		idleAgent();

		Reply = "OK";
		TallavexAgent.onSearch("s2");
		TallavexAgent.postEvents();
		assertEquals(Arrays.asList("BGO_APP_SESSION_START", "BGO_APP_SEARCH", "BGO_APP_SEARCH"), names(nextPost()));
	}

	@Test
	public void roamingPostsOnlyOverWifi() throws Exception {
		TallavexAgent.setPostOnEndSessionAsync(false);
		// Roaming on the default network, which is not Wi-Fi, keeps the end-session post from
		// being sent at all.
		shadowOf(context.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
		TallavexAgent.onStartSession(context, "MOBILE");
		idleAgent();
		TallavexAgent.onEndSession(context);
		assertEquals(0, pendingPosts());

		// Once Wi-Fi is active, the held MOBILE batch is expected to arrive ahead of the WIFI one,
		// in session order.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		TallavexAgent.onStartSession(context, "WIFI");
		idleAgent();
		TallavexAgent.onEndSession(context);
		assertEquals("MOBILE", nextPost().getString("ApplicationId"));
		assertEquals("WIFI", nextPost().getString("ApplicationId"));
	}

	@Test
	public void logDisabledRecordsAndPostsNothing() throws Exception {
		TallavexAgent.setLogEnabled(false);
		TallavexAgent.setPostOnEndSessionAsync(false);
		TallavexAgent.onStartSession(context, "K");
		TallavexAgent.onPageView("Home");
		// With logging off, neither the start nor the page view adds an event.
		assertEquals(0, viewBatch().getJSONArray("Events").length());

		TallavexAgent.setLogEnabled(true);
		TallavexAgent.onPageView("About");
		// An event logged while logging was on is still not posted when the session ends with
		// logging off again.
		TallavexAgent.setLogEnabled(false);
		TallavexAgent.onEndSession(context);
		assertEquals(0, pendingPosts());
	}

	@Test
	public void withoutOfflineStorageSessionIsKeptInMemoryAndPostedAtEnd() throws Exception {
		TallavexAgent.setUseOfflineStorage(false);
		TallavexAgent.setPostOnEndSessionAsync(false);
		TallavexAgent.onStartSession(context, "MEMORY");
		TallavexAgent.onSearch("s1");
		TallavexAgent.onEndSession(context);

		// No database file is created, yet the whole session reaches the collector.
		assertEquals(0, context.databaseList().length);
		JSONObject batch = nextPost();
		assertEquals("MEMORY", batch.getString("ApplicationId"));
		assertEquals(Arrays.asList("BGO_APP_SESSION_START", "BGO_APP_SEARCH", "BGO_APP_SESSION_END"), names(batch));

		// A later post sends only what was logged since.
		TallavexAgent.onSearch("s2");
		TallavexAgent.postEvents();
		assertEquals(Arrays.asList("BGO_APP_SEARCH"), names(nextPost()));
	}

	@Test
	public void eventsLoggedRightAfterStartAreKeptWithoutPersistentConnection() throws Exception {
		TallavexAgent.setPersistDatabaseConnection(false);
		TallavexAgent.setPostOnEndSessionAsync(false);
		// Each start's background post runs while the searches are logged.
		for (int session = 0; session < 5; session++) {
			// Each of the five rounds has to post exactly its own four events, so an event lost or
			// carried over in any round fails the check.
			TallavexAgent.onStartSession(context, "K");
			TallavexAgent.onSearch("s1");
			TallavexAgent.onSearch("s2");
			TallavexAgent.onEndSession(context);

			assertEquals(Arrays.asList("BGO_APP_SESSION_START", "BGO_APP_SEARCH", "BGO_APP_SEARCH", "BGO_APP_SESSION_END"), names(nextPost()));
			// Each start's background post ends before the next session starts: one that ran late
			// would leave out the older profile and post the new one's events early, another matter.
			idleAgent();
		}
	}
}
