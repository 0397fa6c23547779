/*
 * A stand-in for the analytics collector that the SDK posts to, which can't be had here. It listens
 * on 127.0.0.1 at the given port until stopped. A POST whose body is a JSON object holding an
 * "Events" array is printed as one line on standard output and answered OK; any other request gets
 * status 400. Start it with: java stubs/AnalyticsServer.java <port>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", AnalyticsServer::Collect);
		server.start();
		System.err.println("Collector listening on http://127.0.0.1:" + args[0] + "/");
	}

	private static void Collect(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		boolean batch = false;
		if (exchange.getRequestMethod().equals("POST")) {
			try {
				Object value = new Json(body).Document();
				batch = value instanceof Map && ((Map<?, ?>) value).get("Events") instanceof List;
			} catch (IllegalArgumentException ex) {
				batch = false;
			}
		}
		byte[] answer = (batch ? "OK" : "Bad request").getBytes(StandardCharsets.UTF_8);
		if (batch) {
			System.out.println(body.replaceAll("[\r\n]+", " "));
		}
		exchange.sendResponseHeaders(batch ? 200 : 400, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	/** Reads one JSON document: objects become maps, arrays lists, and the rest strings, numbers and booleans. */
	private static final class Json {
		private final String _text;
		private int _at;

		Json(String text) {
			_text = text;
		}

		Object Document() {
			Object value = Value();
			Space();
			if (_at != _text.length()) {
				throw new IllegalArgumentException("Text after the document at " + _at);
			}
			return value;
		}

		private Object Value() {
			Space();
			char next = Peek();
			if (next == '{') {
				Map<String, Object> members = new LinkedHashMap<String, Object>();
				_at++;
				Space();
				if (Peek() == '}') {
					_at++;
					return members;
				}
				do {
					Space();
					String name = Text();
					Space();
					Expect(':');
					members.put(name, Value());
					Space();
				} while (Take(','));
				Expect('}');
				return members;
			}
			if (next == '[') {
				List<Object> items = new ArrayList<Object>();
				_at++;
				Space();
				if (Peek() == ']') {
					_at++;
					return items;
				}
				do {
					items.add(Value());
					Space();
				} while (Take(','));
				Expect(']');
				return items;
			}
			if (next == '"') {
				return Text();
			}
			for (String word : new String[] { "true", "false", "null" }) {
				if (_text.startsWith(word, _at)) {
					_at += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = _at;
			while (_at < _text.length() && "+-0123456789.eE".indexOf(_text.charAt(_at)) >= 0) {
				_at++;
			}
			try {
				return Double.valueOf(_text.substring(start, _at));
			} catch (NumberFormatException ex) {
				throw new IllegalArgumentException("No value at " + start);
			}
		}

		private String Text() {
			Expect('"');
			StringBuilder text = new StringBuilder();
			while (Peek() != '"') {
				char next = _text.charAt(_at++);
				if (next < ' ') {
					throw new IllegalArgumentException("Control character in a string at " + _at);
				}
				if (next == '\\') {
					char escape = Peek();
					_at++;
					int simple = "\"\\/bfnrt".indexOf(escape);
					if (simple >= 0) {
						text.append("\"\\/\b\f\n\r\t".charAt(simple));
					} else if (escape == 'u' && _at + 4 <= _text.length()) {
						try {
							text.append((char) Integer.parseInt(_text.substring(_at, _at + 4), 16));
						} catch (NumberFormatException ex) {
							throw new IllegalArgumentException("Bad escape at " + _at);
						}
						_at += 4;
					} else {
						throw new IllegalArgumentException("Bad escape at " + _at);
					}
				} else {
					text.append(next);
				}
			}
			_at++;
			return text.toString();
		}

		private char Peek() {
			if (_at >= _text.length()) {
				throw new IllegalArgumentException("Unexpected end of the document");
			}
			return _text.charAt(_at);
		}

		private boolean Take(char expected) {
			if (_at < _text.length() && _text.charAt(_at) == expected) {
				_at++;
				return true;
			}
			return false;
		}

		private void Expect(char expected) {
			if (!Take(expected)) {
				throw new IllegalArgumentException("Expected " + expected + " at " + _at);
			}
		}

		private void Space() {
			while (_at < _text.length() && " \t\r\n".indexOf(_text.charAt(_at)) >= 0) {
				_at++;
			}
		}
	}
}
