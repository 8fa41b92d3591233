/*
 * Stand-in for the game's login server, which is not rebuilt: a small HTTP server on this machine
 * that answers POST /api/playerauth from the JSON it is sent, the way PlatformSDK.onLogin reads it.
 * README.md says how to start it alone.
 */
package loginserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginServer {
	static final String ANNC_VERSION = "2";
	static final String SERVER_VERSION = "3";

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api/playerauth", LoginServer::playerAuth);
		server.start();
		return server;
	}

	private static void playerAuth(HttpExchange exchange) throws IOException {
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject response = new JSONObject();
			if (request.optString("token").isEmpty()) {
				response.put("code", 1).put("message", "登录失败: token为空");
			} else {
				JSONArray servers = new JSONArray().put(new JSONObject().put("id", 1).put("name", "一区"))
						.put(new JSONObject().put("id", 2).put("name", "二区"));
				JSONObject data = new JSONObject().put("lastserver", servers.get(0)).put("player",
						new JSONObject().put("loginKey", request.getString("accountId") + "-" + UUID.randomUUID()));
				// Versions the client already holds are not sent again.
				if (!ANNC_VERSION.equals(request.optString("anncVersion"))) {
					data.put("anncInfo", new JSONObject().put("version", ANNC_VERSION));
				}
				if (!SERVER_VERSION.equals(request.optString("serverVersion"))) {
					data.put("serverInfo", new JSONObject().put("version", SERVER_VERSION).put("servers", servers));
				}
				response.put("code", 0).put("data", data);
			}
			byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} catch (JSONException e) {
			exchange.sendResponseHeaders(400, -1);
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
