// Stand-in for the call gateway: REST in both URL schemes, the notification web socket, users, registrations and calls; plays the far end.
package stubs.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

public class GatewayServer {

	public interface Route {
		Response handle(Request req) throws Exception;
	}

	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> query = new HashMap<String, String>();
		public final JSONObject body;
		private final Map<String, List<String>> headers;

		Request(String method, String path, String rawQuery, JSONObject body, Map<String, List<String>> headers) throws Exception {
			this.method = method;
			this.path = path;
			this.body = body;
			this.headers = headers;
			if (rawQuery != null) {
				for (String pair : rawQuery.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}

		public String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty())
					return e.getValue().get(0);
			}
			return null;
		}

		/** Path segment i (0 is the first after the leading "/"). */
		public String segment(int i) {
			String[] parts = path.substring(1).split("/");
			return i < parts.length ? parts[i] : null;
		}
	}

	public static class Response {
		public final int status;
		public final JSONObject body;

		public Response(int status, JSONObject body) {
			this.status = status;
			this.body = body;
		}
	}

	/** A failed request: its status and message. */
	public static class Failure extends Exception {
		final int status;

		public Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** A call session: the SDK user on one side, the far end (played here) on the other. */
	public static class Session {
		public final String id = UUID.randomUUID().toString();
		public String user;
		public volatile String remote;
		public volatile String state = "INITIAL";
		public volatile String offer;
		public volatile String answer;
		public volatile String endReason;
		public volatile int audits;
		public volatile String lastUpdateStatus;
		public volatile boolean remoteUpdatePending;
		public JSONObject startRequest;
		public final List<JSONObject> candidates = Collections.synchronizedList(new ArrayList<JSONObject>());
	}

	private static class RouteEntry {
		final String method;
		final String[] prefix;
		final Route route;

		RouteEntry(String method, String prefix, Route route) {
			this.method = method;
			this.prefix = prefix.substring(1).split("/");
			this.route = route;
		}

		boolean matches(String method, String path) {
			String[] parts = path.substring(1).split("/");
			if (!this.method.equals(method) || parts.length < prefix.length)
				return false;
			for (int i = 0; i < prefix.length; i++) {
				if (!prefix[i].equals("*") && !prefix[i].equals(parts[i]))
					return false;
			}
			return true;
		}
	}

	private final int requestedRestPort;
	private final int requestedWebSocketPort;
	private HttpServer http;
	private WebSocketServer webSocket;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final List<RouteEntry> routes = new ArrayList<RouteEntry>();
	private final Map<String, String> users = new ConcurrentHashMap<String, String>();
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final Map<String, String> channels = new ConcurrentHashMap<String, String>();
	private final Map<String, JSONObject> registrations = new ConcurrentHashMap<String, JSONObject>();
	private final Map<String, WebSocket> sockets = new ConcurrentHashMap<String, WebSocket>();
	private final Map<String, Session> calls = new ConcurrentHashMap<String, Session>();
	private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
	/** Milliseconds before the far end answers an outgoing call; below 0 it waits for /agent/answer. */
	public volatile long answerDelay = 300;
	public final KandyRoutes kandy = new KandyRoutes(this);

	public GatewayServer() {
		this(0, 0);
	}

	public GatewayServer(int restPort, int webSocketPort) {
		requestedRestPort = restPort;
		requestedWebSocketPort = webSocketPort;
		installCallRoutes();
	}

	public static void main(String[] args) throws Exception {
		GatewayServer server = new GatewayServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		server.start();
		for (int i = 2; i + 1 < args.length; i += 2)
			server.addUser(args[i], args[i + 1]);
		System.out.println("gateway http " + server.getRestPort() + " web socket " + server.getWebSocketPort());
	}

	public void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedRestPort), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				serve(exchange);
			}
		});
		http.setExecutor(pool);
		http.start();
		final CountDownLatch started = new CountDownLatch(1);
		webSocket = new WebSocketServer(new InetSocketAddress("127.0.0.1", requestedWebSocketPort)) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				String[] parts = handshake.getResourceDescriptor().split("/");
				String user = channels.get(parts[parts.length - 1]);
				if (user == null) {
					conn.close(1008, "unknown notification channel");
					return;
				}
				conn.setAttachment(user);
				sockets.put(user, conn);
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
				Object user = conn.getAttachment();
				if (user != null)
					sockets.remove(user, conn);
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
			}

			@Override
			public void onStart() {
				started.countDown();
			}
		};
		webSocket.setReuseAddr(true);
		webSocket.start();
		started.await(10, TimeUnit.SECONDS);
	}

	public void stop() throws Exception {
		timer.shutdownNow();
		if (http != null)
			http.stop(0);
		pool.shutdownNow();
		if (webSocket != null)
			webSocket.stop(1000);
	}

	public int getRestPort() {
		return http.getAddress().getPort();
	}

	public int getWebSocketPort() {
		return webSocket.getPort();
	}

	public void addUser(String userName, String password) {
		users.put(userName, password);
	}

	public boolean checkPassword(String userName, String password) {
		return password != null && password.equals(users.get(userName));
	}

	/** A new token for userName (what a Kandy login hands out). */
	public String issueToken(String userName) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userName);
		return token;
	}

	public String userOfToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	public boolean isRegistered(String userName) {
		return registrations.containsKey(userName);
	}

	public Session getCall(String sessionId) {
		return calls.get(sessionId);
	}

	/** The requests received so far, oldest first. */
	public List<Request> getRequests() {
		synchronized (received) {
			return new ArrayList<Request>(received);
		}
	}

	/** Adds a route; the first added that matches (method, path segments, "*" any one) serves. */
	public synchronized void route(String method, String pathPrefix, Route r) {
		routes.add(new RouteEntry(method, pathPrefix, r));
	}

	/** Sends {"domain", "data"} to userName's notification socket; false when none is open. */
	public boolean push(String userName, String domain, JSONObject data) {
		WebSocket conn = sockets.get(userName);
		if (conn == null || !conn.isOpen())
			return false;
		try {
			conn.send(new JSONObject().put("domain", domain).put("data", data).toString());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Drops userName's notification socket (the client connects again). */
	public void disconnect(String userName) {
		WebSocket conn = sockets.get(userName);
		if (conn != null)
			conn.closeConnection(1006, "dropped");
	}

	private void later(long delay, final Runnable task) {
		timer.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	private void serve(HttpExchange exchange) {
		Response response;
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				bytes.write(buffer, 0, n);
			String text = bytes.toString("UTF-8").trim();
			Request req = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
					text.isEmpty() ? null : new JSONObject(text), exchange.getRequestHeaders());
			received.add(req);
			Route route = null;
			synchronized (this) {
				for (RouteEntry entry : routes) {
					if (entry.matches(req.method, req.path)) {
						route = entry.route;
						break;
					}
				}
			}
			response = route == null ? new Response(404, new JSONObject().put("message", "no route " + req.method + " " + req.path)) : route.handle(req);
		} catch (Failure f) {
			response = new Response(f.status, message(f.getMessage()));
		} catch (Exception e) {
			response = new Response(400, message(String.valueOf(e)));
		}
		try {
			byte[] out = (response.body == null ? "" : response.body.toString()).getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(response.status, out.length == 0 ? -1 : out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			exchange.close();
		}
	}

	private static JSONObject message(String text) {
		try {
			return new JSONObject().put("message", text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The user a request acts for: the Kandy token's user ("key"), else the SPiDR path's user with
	 * its password (basic authorization); anonymous paths need neither.
	 */
	public String authenticate(Request req) throws Exception {
		String key = req.query.get("key");
		if (key != null) {
			String user = tokens.get(key);
			if (user == null)
				throw new Failure(401, "invalid key");
			return user;
		}
		String pathUser = req.segment(4);
		if ("anonymous".equals(req.segment(3)))
			return pathUser;
		String auth = req.header("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			String[] credentials = new String(Base64.getDecoder().decode(auth.substring(6)), "UTF-8").split(":", 2);
			if (credentials.length == 2 && credentials[0].equals(pathUser) && checkPassword(pathUser, credentials[1]))
				return pathUser;
		}
		throw new Failure(401, "not authorized");
	}

	private Session session(Request req, String user) throws Failure {
		return session(req.query.containsKey("session_id") ? req.query.get("session_id") : req.segment(req.path.substring(1).split("/").length - 1), user);
	}

	private void installCallRoutes() {
		Route register = new Route() {
			@Override
			public Response handle(Request req) throws Exception {
				String user = authenticate(req);
				if (req.method.equals("DELETE")) {
					registrations.remove(user);
					disconnect(user);
					return new Response(200, null);
				}
				String channel = UUID.randomUUID().toString();
				channels.put(channel, user);
				registrations.put(user, req.body.getJSONObject("registerRequest"));
				JSONObject params = new JSONObject().put("notificationChannel", channel)
						.put("expires", req.body.getJSONObject("registerRequest").optInt("expires", 3600));
				return new Response(201, new JSONObject().put("registerResponse", new JSONObject().put("subscriptionParams", params)));
			}
		};
		route("POST", "/rest/version/1/user/*/restRegistration", register);
		route("DELETE", "/rest/version/1/user/*/restRegistration", register);
		Route start = new Route() {
			@Override
			public Response handle(Request req) throws Exception {
				return startCall(req, authenticate(req));
			}
		};
		Route update = new Route() {
			@Override
			public Response handle(Request req) throws Exception {
				return updateCall(req, session(req, authenticate(req)));
			}
		};
		Route end = new Route() {
			@Override
			public Response handle(Request req) throws Exception {
				Session session = session(req, authenticate(req));
				session.state = "ENDED";
				session.endReason = req.query.get("reasonText");
				return new Response(200, null);
			}
		};
		Route disposition = new Route() {
			@Override
			public Response handle(Request req) throws Exception {
				String user = authenticate(req);
				JSONObject request = req.body.getJSONObject("callDispositionRequest");
				Session session = calls.get(request.getString("sessionData"));
				if (session == null || !session.user.equals(user))
					throw new Failure(404, "no call session");
				session.state = "reject".equals(request.optString("action")) ? "REJECTED" : session.state;
				return new Response(200, null);
			}
		};
		for (String base : new String[] { "/rest/version/1/user/*/callControl", "/*/users/gateway/calls" }) {
			route("PUT", base + (base.endsWith("calls") ? "/call" : "/callSessions"), update);
			route("DELETE", base + (base.endsWith("calls") ? "/call" : "/callSessions"), end);
			route("POST", base, start);
		}
		route("POST", "/rest/version/1/anonymous/*/callControl", start);
		route("POST", "/rest/version/1/user/*/calldisposition", disposition);
		route("POST", "/*/users/gateway/calldisposition", disposition);
		route("POST", "/agent", new Route() {
			@Override
			public Response handle(Request req) throws Exception {
				return agent(req.segment(1), req.body);
			}
		});
	}

	private static String sipUser(String address) {
		String user = address.replaceAll(".*<", "").replace(">", "");
		return user.startsWith("sip:") ? user.substring(4) : user;
	}

	private Response startCall(Request req, String user) throws Exception {
		boolean anonymous = req.body.has("callMeRequest");
		final JSONObject request = req.body.getJSONObject(anonymous ? "callMeRequest" : "callControlRequest");
		final Session session = new Session();
		session.user = user;
		session.startRequest = request;
		session.offer = request.getString("sdp");
		if ("join".equals(request.getString("type"))) {
			final Session first = session(request.getString("firstSessionData"), user);
			final Session second = session(request.getString("secondSessionData"), user);
			session.remote = first.remote + "," + second.remote;
			calls.put(session.id, session);
			later(100, new Runnable() {
				@Override
				public void run() {
					endCall(first, "Session completed", "200");
					endCall(second, "Session completed", "200");
					farEndAnswer(session);
				}
			});
		} else {
			session.remote = sipUser(request.getString("to"));
			session.state = "DIALING";
			calls.put(session.id, session);
			later(100, new Runnable() {
				@Override
				public void run() {
					session.state = "RINGING";
					push(session.user, "call", event("ringing", session));
					if (answerDelay >= 0) {
						later(answerDelay, new Runnable() {
							@Override
							public void run() {
								farEndAnswer(session);
							}
						});
					}
				}
			});
		}
		String key = anonymous ? "callMeResponse" : "callControlResponse";
		return new Response(201, new JSONObject().put(key, new JSONObject().put("sessionData", session.id)));
	}

	private Session session(String id, String user) throws Failure {
		Session session = calls.get(id);
		if (session == null || !session.user.equals(user) || "ENDED".equals(session.state))
			throw new Failure(404, "no call session " + id);
		return session;
	}

	private Response updateCall(Request req, final Session session) throws Exception {
		final JSONObject request = req.body.getJSONObject("callControlRequest");
		String type = request.getString("type");
		if ("callAnswer".equals(type)) {
			session.state = "IN_CALL";
			if (session.offer == null || session.offer.isEmpty()) {
				// accepted with an own offer: the far end answers it
				session.offer = request.getString("sdp");
				later(100, new Runnable() {
					@Override
					public void run() {
						farEndAnswer(session);
					}
				});
			} else {
				session.answer = request.getString("sdp");
			}
		} else if ("ringing".equals(type)) {
			session.state = "RINGING";
		} else if ("startCallUpdate".equals(type)) {
			final String offer = request.getString("sdp");
			final boolean glare = session.remoteUpdatePending;
			later(100, new Runnable() {
				@Override
				public void run() {
					JSONObject data = event("respondCallUpdate", session);
					try {
						if (!glare)
							session.answer = answer(offer);
						data.put("statusCode", glare ? "491" : "200").put("sdp", glare ? "" : session.answer);
					} catch (Exception e) {
					}
					push(session.user, "call", data);
				}
			});
		} else if ("respondCallUpdate".equals(type)) {
			session.remoteUpdatePending = false;
			session.lastUpdateStatus = request.optString("statusCode", "200");
			if ("200".equals(session.lastUpdateStatus))
				session.answer = request.getString("sdp");
		} else if ("updateIceCandidate".equals(type)) {
			JSONArray candidates = request.getJSONArray("iceCandidates");
			for (int i = 0; i < candidates.length(); i++)
				session.candidates.add(candidates.getJSONObject(i));
		} else if ("audit".equals(type)) {
			session.audits++;
		} else if ("transfer".equals(type)) {
			session.remote = sipUser(request.getString("address"));
			later(100, new Runnable() {
				@Override
				public void run() {
					endCall(session, "Session completed", "200");
				}
			});
		} else {
			throw new Failure(400, "unknown request type " + type);
		}
		return new Response(200, new JSONObject().put("callControlResponse", new JSONObject().put("sessionData", session.id)));
	}

	private JSONObject event(String type, Session session) {
		try {
			return new JSONObject().put("eventType", type).put("sessionData", session.id);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void farEndAnswer(Session session) {
		if ("ENDED".equals(session.state))
			return;
		session.state = "IN_CALL";
		session.answer = answer(session.offer);
		JSONObject data = event("callAccepted", session);
		try {
			data.put("sdp", session.answer);
		} catch (Exception e) {
		}
		push(session.user, "call", data);
	}

	private void endCall(Session session, String reason, String statusCode) {
		session.state = "ENDED";
		session.endReason = reason;
		JSONObject data = event("callEnd", session);
		try {
			data.put("reasonText", reason).put("statusCode", statusCode);
		} catch (Exception e) {
		}
		push(session.user, "call", data);
	}

	/** The far end's answer: the offer's m-lines, directions mirrored. */
	static String answer(String offer) {
		StringBuilder answer = new StringBuilder();
		for (String line : offer.split("\r?\n")) {
			if (line.startsWith("o="))
				line = "o=- " + System.nanoTime() + " 1 IN IP4 127.0.0.1";
			else if (line.equals("a=sendonly"))
				line = "a=recvonly";
			else if (line.equals("a=recvonly"))
				line = "a=sendonly";
			answer.append(line).append("\r\n");
		}
		return answer.toString();
	}

	/** The far end's offer: audio, video when asked, "sendonly" when it holds. */
	static String offer(boolean video, boolean hold) {
		String direction = hold ? "a=sendonly\r\n" : "a=sendrecv\r\n";
		String sdp = "v=0\r\no=- " + System.nanoTime() + " 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
				+ "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\na=mid:audio\r\n" + direction;
		if (video)
			sdp += "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=rtpmap:96 VP8/90000\r\na=mid:video\r\n" + direction;
		return sdp;
	}

	/**
	 * Acts as the remote agent. call {from, to, video, withOffer}: places a call to a registered
	 * user; answer/end/update {sessionData, ...}: answers an outgoing call, ends a call, sends a
	 * call update {hold, video}.
	 */
	public Response agent(String action, JSONObject body) throws Exception {
		if ("call".equals(action)) {
			String to = body.getString("to");
			if (!isRegistered(to))
				throw new Failure(404, to + " is not registered");
			Session session = new Session();
			session.user = to;
			session.remote = body.getString("from");
			session.offer = body.optBoolean("withOffer", true) ? offer(body.optBoolean("video", true), false) : "";
			calls.put(session.id, session);
			JSONObject data = event("call", session).put("sdp", session.offer).put("callerName", body.optString("callerName", session.remote))
					.put("callerDisplayNumber", session.remote).put("calleeDisplayNumber", to);
			if (!push(to, "call", data))
				throw new Failure(409, to + " has no notification channel");
			return new Response(201, new JSONObject().put("sessionData", session.id));
		}
		Session session = calls.get(body.getString("sessionData"));
		if (session == null || "ENDED".equals(session.state))
			throw new Failure(404, "no call session");
		if ("answer".equals(action)) {
			farEndAnswer(session);
		} else if ("end".equals(action)) {
			endCall(session, body.optString("reasonText", "Ended by remote user"), body.optString("statusCode", "200"));
		} else if ("update".equals(action)) {
			session.remoteUpdatePending = true;
			push(session.user, "call", event("startCallUpdate", session).put("sdp", offer(body.optBoolean("video", true), body.optBoolean("hold", false))));
		} else {
			throw new Failure(404, "no agent action " + action);
		}
		return new Response(200, new JSONObject().put("sessionData", session.id));
	}
}
