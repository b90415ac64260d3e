// Plain stand-in for the game's server, on 127.0.0.1:47613 (the port the manifest's URLs and
// upload.cfg name). It answers the photo sign URL ({"sign": ...}), the push record URL (logs the
// form fields, 200), login_url and pre_pay_url.
package com.taldatec.server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class GameServer {

	public static final int PORT = 47613;
	private static final String TAG = "GameServer";
	/** The form of each push record POST, in the order they came. */
	public static final BlockingQueue<Map<String, String>> pushRecords = new LinkedBlockingQueue<Map<String, String>>();

	private static HttpServer server;
	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String body;
				try {
					body = answer(exchange.getRequestURI().getPath(), readForm(exchange));
				} catch (JSONException e) {
					body = null;
				}
				byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
				exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		Log.i(TAG, "listening on 127.0.0.1:" + PORT);
	}

	private static String answer(String path, Map<String, String> form) throws JSONException {
		Log.i(TAG, path + " " + form);
		if (path.equals("/sign")) {
			return new JSONObject().put("sign", UUID.randomUUID().toString()).toString();
		} else if (path.equals("/recordAppPushInfo")) {
			pushRecords.add(form);
			return "ok";
		} else if (path.equals("/login")) {
			String data = form.get("data");
			String token = data == null ? "" : new JSONObject(data).optString("token");
			if (token.isEmpty()) {
				return new JSONObject().put("ret_status", 0).toString();
			}
			JSONObject result = new JSONObject().put("result", 1)
					.put("token", UUID.randomUUID().toString()).put("userId", "u" + nextId.incrementAndGet());
			return new JSONObject().put("ret_status", 1).put("data", result).toString();
		} else if (path.equals("/prepay")) {
			return new JSONObject().put("result", "1").put("code", "1")
					.put("payMentId", String.valueOf(nextId.incrementAndGet())).toString();
		}
		return null;
	}

	/** The query's and the url-encoded body's fields. */
	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			body.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
