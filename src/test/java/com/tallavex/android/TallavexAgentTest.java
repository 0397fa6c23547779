package com.tallavex.android;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TallavexAgentTest {

	@Test
	public void startSessionStoresProfileAndStartEvent() throws Exception {
		TallavexAgent.onStartSession(RuntimeEnvironment.getApplication(), "KEY1");
		JSONObject batch = new JSONObject(TallavexAgent.viewBatch());
		assertEquals("KEY1", batch.getString("ApplicationId"));
		assertEquals("BGO_APP_SESSION_START", batch.getJSONArray("Events").getJSONObject(0).getString("EventName"));
	}
}
