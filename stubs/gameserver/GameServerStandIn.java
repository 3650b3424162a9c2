package gameserver;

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
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game's server (not rebuilt): a small HTTP server on loopback that the channel
 * SDK talks to. It verifies login payloads (a user id and a token for a non-empty payload, a
 * refusal for an empty one), makes orders (with an Alipay order string in their extension) and
 * keeps the role data it is sent.
 */
public class GameServerStandIn {
	private final HttpServer server;
	private final List<JSONObject> roles = new CopyOnWriteArrayList<JSONObject>();
	private final AtomicInteger orders = new AtomicInteger();

	private GameServerStandIn(String address) throws IOException {
		URL url = new URL(address);
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext("/user/verify", new Handler() {
			JSONObject answer(JSONObject request) throws JSONException {
				String payload = request.optString("extension");
				if (payload.isEmpty()) {
					return new JSONObject().put("state", 0).put("msg", "empty login payload");
				}
				String userID = String.valueOf(Math.abs(payload.hashCode()));
				return ok(new JSONObject().put("userID", userID).put("username", "player" + userID)
						.put("token", UUID.randomUUID().toString()));
			}
		});
		server.createContext("/pay/getOrderID", new Handler() {
			JSONObject answer(JSONObject request) throws Exception {
				String orderID = "order" + orders.incrementAndGet();
				String bizContent = new JSONObject().put("out_trade_no", orderID)
						.put("total_amount", request.optString("orderID")).toString();
				String orderStr = "biz_content=" + URLEncoder.encode(bizContent, "UTF-8") + "&method=alipay.trade.app.pay";
				return ok(new JSONObject().put("orderID", orderID)
						.put("extension", new JSONObject().put("orderStr", orderStr).toString()));
			}
		});
		server.createContext("/user/submitRoleData", new Handler() {
			JSONObject answer(JSONObject request) throws JSONException {
				roles.add(request);
				return new JSONObject().put("state", 1);
			}
		});
		server.start();
	}

	/** Starts the server at the address that the SDK's settings name. */
	public static GameServerStandIn start(String address) throws IOException {
		return new GameServerStandIn(address);
	}

	/** The role data received so far. */
	public List<JSONObject> roles() {
		return roles;
	}

	public void stop() {
		server.stop(0);
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return new JSONObject().put("state", 1).put("data", data);
	}

	private abstract static class Handler implements HttpHandler {
		abstract JSONObject answer(JSONObject request) throws Exception;

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			byte[] body;
			int status = 200;
			try {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream request = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					request.write(buffer, 0, n);
				}
				body = answer(new JSONObject(request.toString("UTF-8"))).toString().getBytes("UTF-8");
			} catch (Exception e) {
				status = 400;
				body = String.valueOf(e).getBytes("UTF-8");
			}
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
