/*
 * Tests each public static call of TallavexAgent under Robolectric by checking the JSON batch it
 * builds. viewBatch shows the pending events without sending them, and nextPost reads a body that
 * the test collector from TallavexTestBase received. Each test starts from the settings the base
 * class resets, starts a session, logs events, then checks the profile fields and the Events array
 * in logged order. Tests that depend on timing call idleAgent to run the agent's queued jobs and
 * move Robolectric's clock with ShadowSystemClock.
 */
package com.tallavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * One test a job, each calling the SDK through TallavexAgent's statics as an app does.
 */
public class TallavexAgentTest extends TallavexTestBase {

	@Test
	public void startSessionStoresProfileAndStartEvent() throws Exception {
		// With no value, detail or parameters, the start is expected to log one
		// BGO_APP_SESSION_START whose EventValue is an empty string rather than missing, since
		// getString would throw if the field were absent.
		TallavexAgent.onStartSession(context, "KEY1");

		JSONObject batch = viewBatch();
		assertEquals("KEY1", batch.getString("ApplicationId"));
		assertEquals(Arrays.asList("BGO_APP_SESSION_START"), names(batch));
		assertEquals("", lastEvent(batch).getString("EventValue"));

		// A device without a SIM has no operator name.
		shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperatorName(null);
		// A second start in the same test gives a viewed batch with the new key and only one
		// session start, so the first session's events are not in it.
		TallavexAgent.onStartSession(context, "NOSIM");
		batch = viewBatch();
		assertEquals("NOSIM", batch.getString("ApplicationId"));
		assertEquals(Arrays.asList("BGO_APP_SESSION_START"), names(batch));
	}

	@Test
	public void settingsShapeTheProfile() throws Exception {
		// Settings made before the start are copied into the batch profile, and the continue
		// period of 45 seconds shows up as SessionRestartTime.
		TallavexAgent.setApplicationVersion("2.5");
		TallavexAgent.setApplicationType("GAME");
		TallavexAgent.setApplicationChannel("STORE");
		TallavexAgent.setUserId("user-7");
		TallavexAgent.setContinueSessionSeconds(45);
		TallavexAgent.onStartSession(context, "K");

		JSONObject batch = viewBatch();
		assertEquals("2.5", batch.getString("ApplicationVersion"));
		assertEquals("GAME", batch.getString("ApplicationType"));
		assertEquals("STORE", batch.getString("ApplicationChannel"));
		assertEquals("user-7", batch.getString("UserId"));
		assertEquals(45, batch.getInt("SessionRestartTime"));
	}

	@Test
	public void startSessionLogsValueDetailAndParametersAndChecksItsArguments() throws Exception {
		// The five-argument start takes the key, then the value, the detail and a parameter table,
		// and all of them land on the start event.
		TallavexAgent.onStartSession(context, "KEY2", "launch", "cold", table("Screen", "Home"));

		JSONObject batch = viewBatch();
		JSONObject start = lastEvent(batch);
		assertEquals("KEY2", batch.getString("ApplicationId"));
		assertEquals("BGO_APP_SESSION_START", start.getString("EventName"));
		assertEquals("launch", start.getString("EventValue"));
		assertEquals("cold", start.getString("EventDetail"));
		assertEquals("Screen=Home", parameters(start));

		// A null context is expected to fail with NullPointerException, and an empty key with
		// IllegalArgumentException.
		assertThrows(NullPointerException.class, () -> TallavexAgent.onStartSession(null, "K"));
		assertThrows(IllegalArgumentException.class, () -> TallavexAgent.onStartSession(context, ""));
	}

	@Test
	public void onEventLogsNamedEvent() throws Exception {
		TallavexAgent.onStartSession(context, "K");
		TallavexAgent.onEvent("PURCHASE", "9.99", "basket", table("Item", "hat"));

		JSONObject event = lastEvent(viewBatch());
		assertEquals("PURCHASE", event.getString("EventName"));
		assertEquals("9.99", event.getString("EventValue"));
		assertEquals("basket", event.getString("EventDetail"));
		// Ordinary events carry ErrorLevel 0, while onError events carry 1.
		assertEquals(0, event.getInt("ErrorLevel"));
		assertEquals("Item=hat", parameters(event));
	}

	@Test
	public void videoCallsLogStartAndStopWithVideoType() throws Exception {
		TallavexAgent.onStartSession(context, "K");
		// The caller's BGO_VIDEOTYPE=MINE is expected to be overwritten: on-demand calls store
		// ONDEMAND and live calls store LIVE, on both start and stop.
		TallavexAgent.onDemandVideoStart("film", table("BGO_VIDEOTYPE", "MINE"));
		TallavexAgent.onDemandVideoStop("film");
		TallavexAgent.onLiveVideoStart("news");
		TallavexAgent.onLiveVideoStop("news");

		JSONObject batch = viewBatch();
		assertEquals(Arrays.asList("BGO_APP_SESSION_START", "BGO_APP_VIDEO_START", "BGO_APP_VIDEO_STOP", "BGO_APP_VIDEO_START", "BGO_APP_VIDEO_STOP"), names(batch));
		String[] types = { "", "BGO_VIDEOTYPE=ONDEMAND", "BGO_VIDEOTYPE=ONDEMAND", "BGO_VIDEOTYPE=LIVE", "BGO_VIDEOTYPE=LIVE" };
		// The loop starts at 1 because event 0 is the session start, and the array keeps types[i]
		// matched to event i.
		for (int i = 1; i < types.length; i++) {
			assertEquals(types[i], parameters(batch.getJSONArray("Events").getJSONObject(i)));
		}
	}

	@Test
	public void idleAndResumeLogIdleStartAndEnd() throws Exception {
		TallavexAgent.onStartSession(context, "K");
		// onIdle logs BGO_APP_IDLE_START and onResume logs BGO_APP_IDLE_END, each after the
		// session start.
		TallavexAgent.onIdle("menu");
		TallavexAgent.onResume("menu");

		assertEquals(Arrays.asList("BGO_APP_SESSION_START", "BGO_APP_IDLE_START", "BGO_APP_IDLE_END"), names(viewBatch()));
	}

	@Test
	public void searchAndPageViewAreLogged() throws Exception {
		TallavexAgent.onStartSession(context, "K");
		TallavexAgent.onSearch("comedy");
		TallavexAgent.onPageView("Home");

		assertEquals(Arrays.asList("BGO_APP_SESSION_START", "BGO_APP_SEARCH", "BGO_APP_PAGEVIEW"), names(viewBatch()));
	}

	@Test
	public void onErrorLogsUserError() throws Exception {
		TallavexAgent.onStartSession(context, "K");
		// Argument order matters here: the first argument becomes EventDetail, the second ErrorId
		// and the third EventValue.
		TallavexAgent.onError("File not found", "E404", "FileNotFoundException");

		JSONObject error = lastEvent(viewBatch());
		assertEquals("BGO_APP_ERROR", error.getString("EventName"));
		assertEquals(1, error.getInt("ErrorLevel"));
		assertEquals("E404", error.getString("ErrorId"));
		assertEquals("FileNotFoundException", error.getString("EventValue"));
		assertEquals("File not found", error.getString("EventDetail"));
	}

	@Test
	public void endSessionPostsBeforeReturningWhenNotAsync() throws Exception {
		TallavexAgent.setPostOnEndSessionAsync(false);
		TallavexAgent.onStartSession(context, "K");
		// Runs the jobs that the start queued on the agent's thread first, so the single post
		// counted below is the end-session batch.
		idleAgent();
		TallavexAgent.onEndSession(context);

		assertEquals(1, pendingPosts());
		assertEquals(Arrays.asList("BGO_APP_SESSION_START", "BGO_APP_SESSION_END"), names(nextPost()));

		// That post closed the kept connection, and the next event opens it again.
		TallavexAgent.onPageView("After");
		// Only the page view is pending, so the events sent at the end were removed from the
		// batch.
		assertEquals(Arrays.asList("BGO_APP_PAGEVIEW"), names(viewBatch()));
	}

	@Test
	public void endSessionPostsOnceTheContinuePeriodAndTenSecondsHavePassed() throws Exception {
		// With 5 continue seconds, the end post is due 5 + 10 = 15 seconds after onEndSession. At
		// 14999 ms nothing has been sent, and one more millisecond makes the post due.
		TallavexAgent.setContinueSessionSeconds(5);
		TallavexAgent.onStartSession(context, "K");
		TallavexAgent.onEndSession(context);

		ShadowSystemClock.advanceBy(Duration.ofMillis(14999));
		idleAgent();
		assertEquals(0, pendingPosts());

		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		idleAgent();
		assertEquals(Arrays.asList("BGO_APP_SESSION_START", "BGO_APP_SESSION_END"), names(nextPost()));
	}

	@Test
	public void endSessionPostsNothingWhenPostOnEndSessionIsOff() throws Exception {
		// With posting at end switched off, nothing is sent even five minutes later, but the
		// SESSION_END event is still logged and waits in the batch.
		TallavexAgent.setPostOnEndSession(false);
		TallavexAgent.onStartSession(context, "K");
		TallavexAgent.onEndSession(context);

		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		idleAgent();
		assertEquals(0, pendingPosts());
		assertEquals("BGO_APP_SESSION_END", lastEvent(viewBatch()).getString("EventName"));
	}

	@Test
	public void postEventsSendsPendingBatchOnce() throws Exception {
		TallavexAgent.onStartSession(context, "K");
		// Non-ASCII text has to survive the round trip, and the collector decodes the body as
		// UTF-8.
		TallavexAgent.onSearch("Zürich €");
		TallavexAgent.postEvents();
		JSONObject batch = nextPost();
		assertEquals(Arrays.asList("BGO_APP_SESSION_START", "BGO_APP_SEARCH"), names(batch));
		assertEquals("Zürich €", lastEvent(batch).getString("EventValue"));
		// Lets the first post finish on the agent's thread before the next search, so the second
		// batch is expected to hold that search alone.
		idleAgent();

		TallavexAgent.onSearch("second");
		// A new latch makes the collector hold its answer until countDown, which leaves this post
		// waiting for its answer.
		Hold = new CountDownLatch(1);
		TallavexAgent.postEvents();
		batch = nextPost();
		assertEquals(Arrays.asList("BGO_APP_SEARCH"), names(batch));
		assertEquals("second", lastEvent(batch).getString("EventValue"));

		// An event logged while the post waits for its answer is left for the next post.
		TallavexAgent.onSearch("third");
		Hold.countDown();
		// Once the answer is released, idling lets the post complete, and only then is the next
		// post expected to carry the third search.
		idleAgent();
		TallavexAgent.postEvents();
		assertEquals("third", lastEvent(nextPost()).getString("EventValue"));
	}

	@Test
	public void viewBatchShowsOnlyPendingEvents() throws Exception {
		TallavexAgent.onStartSession(context, "K");
		TallavexAgent.onPageView("Home");
		assertEquals(Arrays.asList("BGO_APP_SESSION_START", "BGO_APP_PAGEVIEW"), names(viewBatch()));

		// After a post completes, the batch still reports the profile's ApplicationId but lists
		// only the events logged since.
		TallavexAgent.postEvents();
		idleAgent();
		TallavexAgent.onPageView("About");
		JSONObject batch = viewBatch();
		assertEquals("K", batch.getString("ApplicationId"));
		assertEquals(Arrays.asList("BGO_APP_PAGEVIEW"), names(batch));
		assertEquals("About", lastEvent(batch).getString("EventValue"));
	}

	@Test
	public void fineLocationGivesGpsFixAndOnlyFirstUpdateIsStored() throws Exception {
		// Fine permission with a last-known GPS fix is expected to give LocationSource GPS, with
		// latitude in LocationY and longitude in LocationX.
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = context.getSystemService(LocationManager.class);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(51.5, -0.1));
		TallavexAgent.onStartSession(context, "K");

		JSONObject batch = viewBatch();
		assertEquals("GPS", batch.getString("LocationSource"));
		assertEquals(51.5, batch.getDouble("LocationY"), 0);
		assertEquals(-0.1, batch.getDouble("LocationX"), 0);

		shadowOf(locationManager).simulateLocation(location(48.8, 2.3));
		// Idling the main looper delivers each simulated update. The batch keeps 48.8, 2.3 from
		// the first update and ignores 40.7, -74.0.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(locationManager).simulateLocation(location(40.7, -74.0));
		shadowOf(Looper.getMainLooper()).idle();
		batch = viewBatch();
		assertEquals(48.8, batch.getDouble("LocationY"), 0);
		assertEquals(2.3, batch.getDouble("LocationX"), 0);
	}

	@Test
	public void coarseLocationIsNetworkAndFindLocationOffKeepsZeros() throws Exception {
		// With coarse permission only, the network fix is expected to be used even though a GPS
		// fix exists as well.
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locationManager = context.getSystemService(LocationManager.class);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(51.5, -0.1));
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(51.5, -0.1));
		TallavexAgent.onStartSession(context, "K");
		JSONObject batch = viewBatch();
		assertEquals("NETWORK", batch.getString("LocationSource"));
		assertEquals(51.5, batch.getDouble("LocationY"), 0);

		// A new start with location finding off is expected to leave both coordinates at 0, and
		// the ApplicationId check confirms the batch belongs to that start.
		TallavexAgent.setFindLocation(false);
		TallavexAgent.onStartSession(context, "K2");
		batch = viewBatch();
		assertEquals("K2", batch.getString("ApplicationId"));
		assertEquals(0, batch.getDouble("LocationY"), 0);
		assertEquals(0, batch.getDouble("LocationX"), 0);
	}

	@Test
	public void earlierProfileIsPostedByNextStartAndThenDeleted() throws Exception {
		// Posting at end is off, so the FIRST session stays stored unsent, together with its end
		// event.
		TallavexAgent.setPostOnEndSession(false);
		TallavexAgent.onStartSession(context, "FIRST");
		TallavexAgent.onPageView("Home");
		TallavexAgent.onEndSession(context);
		idleAgent();

		// Starting SECOND is expected to post the earlier FIRST profile with all three of its
		// events.
		TallavexAgent.onStartSession(context, "SECOND");
		JSONObject earlier = nextPost();
		assertEquals("FIRST", earlier.getString("ApplicationId"));
		assertEquals(Arrays.asList("BGO_APP_SESSION_START", "BGO_APP_PAGEVIEW", "BGO_APP_SESSION_END"), names(earlier));

		idleAgent();
		// Both profiles are expected to be stored here. After SECOND's events are posted and the
		// agent's jobs run, one row is left and no further post is waiting.
		assertEquals(2, storedProfiles());
		TallavexAgent.postEvents();
		assertEquals("SECOND", nextPost().getString("ApplicationId"));
		idleAgent();
		assertEquals(1, storedProfiles());
		assertEquals(0, pendingPosts());
	}

	/**
	 * Counts the rows in the agent's profile table by opening its database read-only, and the
	 * finally block closes the handle even when the query throws.
	 */
	private long storedProfiles() {
		SQLiteDatabase database = SQLiteDatabase.openDatabase(context.getDatabasePath("TallavexAnalytics.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(database, "InAppProfiles_1");
		} finally {
			database.close();
		}
	}

	/**
	 * Every fix gets the GPS provider name, accuracy 5 and the current time, even when a test
	 * registers it as the network provider's last location.
	 */
	private static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
