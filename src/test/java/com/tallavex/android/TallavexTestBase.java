/*
 * Gives every agent test its own HTTP collector and a known set of agent settings. setUpAgent
 * binds a server to a free port, points TallavexAgent at it and resets each static setting. The
 * server thread queues each body in _posted, which nextPost and pendingPosts read from the test
 * thread. idleAgent drives the agent's own looper so scheduled jobs run on demand, and the JSON
 * helpers reduce a batch to what the assertions compare.
 */
package com.tallavex.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.HandlerThread;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a collector of the tests' own on 127.0.0.1, which records every posted
 * body and answers with Reply, once Hold, where a test sets it, has been counted down. The agent
 * is one instance for the whole run, so every setting that a test relies on is set here first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TallavexTestBase {

	protected Application context;
	/**
	 * Reply and Hold are read on the server thread and set on the test thread, hence volatile.
	 */
	protected volatile String Reply = "OK";
	protected volatile CountDownLatch Hold;
	/**
	 * A blocking queue hands bodies from the server thread to the test thread, and poll can wait
	 * for one.
	 */
	private final LinkedBlockingQueue<String> _posted = new LinkedBlockingQueue<String>();
	private HttpServer _server;

	@Before
	public void setUpAgent() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which is read back when the post URL is built.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/", exchange -> {
			_posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			try {
				if (Hold != null) {
					// The wait is bounded at 10 seconds, so a latch that is never counted down
					// delays the answer but does not hang. Once counted down, it lets every later
					// request through at once.
					Hold.await(10, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
			}
			byte[] answer = Reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		_server.start();

		TallavexAgent.setPostURL("http://127.0.0.1:" + _server.getAddress().getPort() + "/");
		TallavexAgent.setLogEnabled(true);
		TallavexAgent.setUseOfflineStorage(true);
		TallavexAgent.setPersistDatabaseConnection(true);
		TallavexAgent.setContinueSessionSeconds(10);
		TallavexAgent.setFindLocation(true);
		// The agent keeps these settings in statics across tests, so each one is reset, with null
		// for version and user id and empty text for type and channel.
		TallavexAgent.setApplicationVersion(null);
		TallavexAgent.setApplicationType("");
		TallavexAgent.setApplicationChannel("");
		TallavexAgent.setUserId(null);
		TallavexAgent.setPostOnEndSession(true);
		TallavexAgent.setPostOnEndSessionAsync(true);
	}

	@After
	public void stopCollector() {
		// No background post of this test may reach the next test's collector.
		idleAgent();
		_server.stop(0);
	}

	/** Waits until the agent's background thread has run every job that is due. */
	protected static void idleAgent() {
		// Finds the agent's thread by its name among all live threads. If none is running yet,
		// nothing is idled.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HandlerThread && thread.getName().equals("TallavexAgent")) {
				shadowOf(((HandlerThread) thread).getLooper()).idle();
			}
		}
	}

	/** The next batch that reached the collector, waiting for it a bounded time. */
	protected JSONObject nextPost() throws Exception {
		// Waits at most 10 seconds, and a null body fails the test with the message below.
		String body = _posted.poll(10, TimeUnit.SECONDS);
		assertNotNull("no batch was posted", body);
		return new JSONObject(body);
	}

	/** How many batches have reached the collector and not been read. */
	protected int pendingPosts() {
		return _posted.size();
	}

	protected static JSONObject viewBatch() throws Exception {
		return new JSONObject(TallavexAgent.viewBatch());
	}

	protected static List<String> names(JSONObject batch) throws Exception {
		List<String> names = new ArrayList<String>();
		JSONArray events = batch.getJSONArray("Events");
		for (int i = 0; i < events.length(); i++) {
			names.add(events.getJSONObject(i).getString("EventName"));
		}
		return names;
	}

	/** The last event of a batch. */
	protected static JSONObject lastEvent(JSONObject batch) throws Exception {
		JSONArray events = batch.getJSONArray("Events");
		// An empty Events array gives index -1, for which getJSONObject throws JSONException.
		return events.getJSONObject(events.length() - 1);
	}

	/** An event's parameters as name=value text, in the order that they were stored. */
	protected static String parameters(JSONObject event) throws Exception {
		StringBuilder text = new StringBuilder();
		JSONArray parameters = event.getJSONArray("EventParameters");
		for (int i = 0; i < parameters.length(); i++) {
			JSONObject parameter = parameters.getJSONObject(i);
			// A comma goes only between entries, so an empty parameter array gives empty text.
			text.append(i == 0 ? "" : ",").append(parameter.getString("Name")).append('=').append(parameter.getString("Value"));
		}
		return text.toString();
	}

	protected static Hashtable<String, String> table(String name, String value) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put(name, value);
		return table;
	}
}
