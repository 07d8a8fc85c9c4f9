// Stand-in for the gateway's Kandy services: login of its users, chat relay between them and provisioning from its own records.
package stubs.gateway;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.gateway.GatewayServer.Failure;
import stubs.gateway.GatewayServer.Request;
import stubs.gateway.GatewayServer.Response;
import stubs.gateway.GatewayServer.Route;

public class KandyRoutes {

	private final GatewayServer gateway;
	private final Random random = new Random();
	/** Per user: the chats sent to it and not yet marked received. */
	private final Map<String, List<JSONObject>> inboxes = new ConcurrentHashMap<String, List<JSONObject>>();
	/** Per user: the message ids it marked read. */
	private final Map<String, List<String>> read = new ConcurrentHashMap<String, List<String>>();
	/** Per user: its devices by native id (added at login). */
	private final Map<String, Map<String, JSONObject>> devices = new ConcurrentHashMap<String, Map<String, JSONObject>>();
	/** Per user: the validation code waiting to be given back. */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** Media carried by chats, by id: {name, mime_type, content (base64)}. */
	private final Map<String, JSONObject> media = new ConcurrentHashMap<String, JSONObject>();
	/** What left the gateway by SMS, e-mail or app message: {type, from, destination, text}, oldest first. */
	public final List<JSONObject> outbox = Collections.synchronizedList(new ArrayList<JSONObject>());

	public KandyRoutes(GatewayServer gateway) {
		this.gateway = gateway;
		gateway.route("POST", "/kandy/login", new Route() {
			@Override
			public Response handle(Request req) throws Exception {
				return login(req.body);
			}
		});
		gateway.route("POST", "/kandy/chat", new Route() {
			@Override
			public Response handle(Request req) throws Exception {
				return chat(req, gateway.authenticate(req));
			}
		});
		gateway.route("GET", "/kandy/chat", new Route() {
			@Override
			public Response handle(Request req) throws Exception {
				String user = gateway.authenticate(req);
				if ("events".equals(req.segment(2)))
					return ok(new JSONObject().put("events", new JSONArray(inbox(user))));
				return media(req.query.get("uuid"), req.query.get("thumbnail"));
			}
		});
		gateway.route("POST", "/kandy/provision", new Route() {
			@Override
			public Response handle(Request req) throws Exception {
				return "code".equals(req.segment(2)) ? requestCode(req.body) : validate(req.body);
			}
		});
		gateway.route("GET", "/kandy/provision", new Route() {
			@Override
			public Response handle(Request req) throws Exception {
				gateway.authenticate(req);
				// an operator network names its subscriber in a header of the requests it carries
				if ("header_enhancement".equals(req.segment(2)))
					return ok(new JSONObject().put("enabled", req.header("X-MSISDN") != null).putOpt("msisdn", req.header("X-MSISDN")));
				JSONObject record = record(required(req.query.get("user_id"), "user_id"));
				if ("info".equals(req.segment(2)))
					record.remove("devices");
				return ok(record);
			}
		});
		gateway.route("DELETE", "/kandy/provision/device", new Route() {
			@Override
			public Response handle(Request req) throws Exception {
				Map<String, JSONObject> own = devices.get(gateway.authenticate(req));
				if (own == null || own.remove(req.query.get("device_id")) == null)
					throw new Failure(404, "no such device");
				return ok(null);
			}
		});
	}

	private static Response ok(JSONObject body) {
		return new Response(200, body);
	}

	private static String required(String value, String name) throws Failure {
		if (value == null || value.isEmpty())
			throw new Failure(400, name + " missing");
		return value;
	}

	private List<JSONObject> inbox(String user) {
		List<JSONObject> inbox = inboxes.get(user);
		if (inbox == null) {
			inboxes.putIfAbsent(user, Collections.synchronizedList(new ArrayList<JSONObject>()));
			inbox = inboxes.get(user);
		}
		return inbox;
	}

	private Response login(JSONObject body) throws Exception {
		String user = required(body.optString("user_id"), "user_id");
		if (!gateway.checkPassword(user, body.optString("password", null)))
			throw new Failure(401, "Invalid user name or password");
		JSONObject device = body.optJSONObject("device");
		if (device != null) {
			devices.putIfAbsent(user, new ConcurrentHashMap<String, JSONObject>());
			devices.get(user).put(device.getString("native_id"), device);
		}
		return ok(new JSONObject().put("token", gateway.issueToken(user)).put("user_id", user)
				.put("websocket_port", gateway.getWebSocketPort()));
	}

	/**
	 * Chats go to the recipient's inbox and, when it is connected, to its "chat" notifications;
	 * typing indications only to the notifications; ids marked received leave the inbox.
	 */
	private Response chat(Request req, String user) throws Exception {
		String kind = req.segment(2);
		if (kind == null) {
			JSONObject message = new JSONObject(req.body.toString()).put("sender", user);
			String recipient = required(message.optString("recipient"), "recipient");
			required(message.optString("uuid"), "uuid");
			JSONObject item = message.optJSONObject("media");
			if (item != null) {
				String id = UUID.randomUUID().toString();
				media.put(id, item);
				message.put("media", new JSONObject().put("uuid", id).put("name", item.optString("name"))
						.put("mime_type", item.optString("mime_type")).put("size", Base64.getDecoder().decode(item.getString("content")).length));
			}
			inbox(recipient).add(message);
			gateway.push(recipient, "chat", new JSONObject(message.toString()).put("eventType", "chat"));
			return ok(new JSONObject().put("uuid", message.getString("uuid")));
		}
		if ("typing".equals(kind)) {
			gateway.push(required(req.body.optString("recipient"), "recipient"), "chat",
					new JSONObject().put("eventType", "typing").put("sender", user).put("state", req.body.optString("state")));
			return ok(null);
		}
		if ("sms".equals(kind) || "invite".equals(kind)) {
			outbox.add(new JSONObject().put("type", kind).put("from", user)
					.put("destination", required(req.body.optString("destination"), "destination")).put("text", req.body.optString("text")));
			return ok(null);
		}
		JSONArray ids = req.body.getJSONArray("uuids");
		List<String> marked = new ArrayList<String>();
		for (int i = 0; i < ids.length(); i++)
			marked.add(ids.getString(i));
		if ("read".equals(kind)) {
			read.putIfAbsent(user, Collections.synchronizedList(new ArrayList<String>()));
			read.get(user).addAll(marked);
			return ok(null);
		}
		List<JSONObject> inbox = inbox(user);
		synchronized (inbox) {
			for (Iterator<JSONObject> it = inbox.iterator(); it.hasNext();) {
				if (marked.contains(it.next().optString("uuid")))
					it.remove();
			}
		}
		return ok(null);
	}

	/** A chat's media, or a PNG thumbnail of an image ("small" 64, "medium" 128, "large" 256 pixels wide). */
	private Response media(String id, String thumbnail) throws Exception {
		JSONObject item = media.get(required(id, "uuid"));
		if (item == null)
			throw new Failure(404, "no media " + id);
		if (thumbnail == null)
			return ok(item);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(item.getString("content"))));
		if (image == null)
			throw new Failure(415, "no thumbnail for " + item.optString("mime_type"));
		int width = "small".equals(thumbnail) ? 64 : "large".equals(thumbnail) ? 256 : 128;
		int height = Math.max(1, image.getHeight() * width / image.getWidth());
		BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		small.createGraphics().drawImage(image, 0, 0, width, height, null);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(small, "png", png);
		return ok(new JSONObject().put("name", item.optString("name") + "." + thumbnail).put("mime_type", "image/png")
				.put("content", Base64.getEncoder().encodeToString(png.toByteArray())));
	}

	private Response requestCode(JSONObject body) throws Exception {
		String user = required(body.optString("user_id"), "user_id");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(user, code);
		outbox.add(new JSONObject().put("type", required(body.optString("method"), "method")).put("from", "provisioning")
				.put("destination", body.optString("verification_data", user)).put("text", code));
		return ok(null);
	}

	/** A right code provisions the user with a new password. */
	private Response validate(JSONObject body) throws Exception {
		String user = required(body.optString("user_id"), "user_id");
		String code = codes.get(user);
		if (code == null)
			throw new Failure(404, "no code requested for " + user);
		if (!code.equals(body.optString("code")))
			throw new Failure(403, "wrong validation code");
		codes.remove(user);
		String password = UUID.randomUUID().toString().substring(0, 8);
		gateway.addUser(user, password);
		devices.putIfAbsent(user, new ConcurrentHashMap<String, JSONObject>());
		return ok(new JSONObject().put("user_id", user).put("password", password));
	}

	/** {user_id, domain, provisioned, devices} of a user that logged in or was provisioned here. */
	private JSONObject record(String user) throws Exception {
		Map<String, JSONObject> own = devices.get(user);
		if (own == null)
			throw new Failure(404, "no such user " + user);
		return new JSONObject().put("user_id", user).put("domain", user.substring(user.indexOf('@') + 1))
				.put("provisioned", !own.isEmpty()).put("devices", new JSONArray(own.values()));
	}
}
