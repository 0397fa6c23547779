package com.tallavex.android;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rules that the jobs rest on: when a post counts as sent, when the device may post, and how
 * the settings change what is kept.
 */
public class TallavexRulesTest extends TallavexTestBase {

	@Test
	public void eventsLoggedRightAfterStartAreKeptWithoutPersistentConnection() throws Exception {
		TallavexAgent.setPersistDatabaseConnection(false);
		TallavexAgent.setPostOnEndSessionAsync(false);
		// Each start's background post runs while the searches are logged.
		for (int session = 0; session < 5; session++) {
			TallavexAgent.onStartSession(context, "K");
			TallavexAgent.onSearch("s1");
			TallavexAgent.onSearch("s2");
			TallavexAgent.onEndSession(context);

			assertEquals(Arrays.asList("BGO_APP_SESSION_START", "BGO_APP_SEARCH", "BGO_APP_SEARCH", "BGO_APP_SESSION_END"), names(nextPost()));
		}
	}
}
