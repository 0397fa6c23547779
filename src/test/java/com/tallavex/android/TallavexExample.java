package com.tallavex.android;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library called as an app calls it, with Robolectric's application as the app. The default
 * test run leaves it out; the README gives the command that runs it against the stand-in
 * collector, whose URL comes from the system property tallavex.postURL.
 */
@RunWith(RobolectricTestRunner.class)
public class TallavexExample {

	@Test
	public void logAndPostOneSession() {
		TallavexAgent.setPostURL(System.getProperty("tallavex.postURL", "http://127.0.0.1:8080/"));
		TallavexAgent.setApplicationVersion("1.0");
		TallavexAgent.setApplicationType("EXAMPLE");

		TallavexAgent.onStartSession(RuntimeEnvironment.getApplication(), "EXAMPLE-API-KEY");

		TallavexAgent.onPageView("Home");
		Hashtable<String, String> searchParameters = new Hashtable<String, String>();
		searchParameters.put("Category", "Films");
		TallavexAgent.onSearch("comedy", searchParameters);
		TallavexAgent.onDemandVideoStart("Trailer");
		TallavexAgent.onDemandVideoStop("Trailer");
		TallavexAgent.onError("File not found", "E404", "FileNotFoundException");

		// viewBatch returns the pending batch as text without posting it.
		System.out.println(TallavexAgent.viewBatch());

		// Posts the batch before onEndSession returns.
		TallavexAgent.setPostOnEndSessionAsync(false);
		TallavexAgent.onEndSession(RuntimeEnvironment.getApplication());
	}
}
