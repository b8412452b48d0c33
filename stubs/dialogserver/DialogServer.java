/*
 * Stand-in for the dialog server, which can't be had here. A plain JDK HTTP server on 127.0.0.1 that
 * answers the JSON calls the client (app.dialog.client, app.core.Application2) makes, written from those
 * calls: POST /soi-json-v02/{LoginService|SessionService|WorkbenchService|EditorService|QueryService}
 * with {"method","id","params"}, and POST /{tenant}/soi-json (tenant resolution, empty body). It also
 * serves GET /forms/{name} (CNF form specs), GET /images/{key} (the stored binaries) and the image service
 * GET /images/?w=&h=&src=URL (the image at src, scaled to fit w by h); under /maps/api/ the Google Maps services stand-in
 * (GoogleMapsServices). Its data comes
 * from stubs/dialogserver/data.json; every answer is computed from the request and that data, which
 * the calls change in memory (sessions, dialogs, records, binaries).
 * Start: java -cp <classes>:<openjson jar> dialogserver.DialogServer [port]   (port 0 = any free port)
 */
package dialogserver;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Serves every JSON-RPC, tenant, form and image request from one JSON document loaded at start,
 * and changes that document in memory as calls arrive. The "/" handler is synchronized on the
 * server, so those requests run one at a time against the shared maps and data. An RPC goes
 * handle, then rpc, then call, then one helper per method. A Fault thrown at any depth becomes the
 * reply's "exception" object with HTTP status 200. Sessions come from the login and create-session
 * calls. Dialogs come from launch actions and list actions, and every dialog call is checked
 * against its session first.
 */
public class DialogServer {

	/**
	 * Fault names used by more than one method below; the other Fault names are written inline
	 * where they are thrown.
	 */
	static final String SESSION_NOT_FOUND = "com.dgoi.core.dialog.SessionNotFoundException";
	static final String SESSION_EXPIRED = "com.dgoi.core.dialog.SessionExpiredException";
	static final String DIALOG_NOT_FOUND = "com.eldato.soi.v02.DialogModelNotFoundException";
	static final String PASSWORD_EXPIRED = "com.dgoi.core.security.PasswordExpiredException";
	static final String CHALLENGE = "com.dgoi.core.security.AuthenticationChallengeException";
	static final String AUTHENTICATION = "com.dgoi.core.security.AuthenticationException";

	/** An error answered as the reply's "exception" object. */
	static class Fault extends RuntimeException {
		/**
		 * rpc copies this name and the message into the reply's exception object with the title
		 * "Error". resolveTenant sends them without a title.
		 */
		final String name;
		Fault(String name, String message) { super(message); this.name = name; }
	}

	/**
	 * Created only in openSession and removed only in end. The handle is "SH-" plus a random UUID.
	 */
	static class Session {
		String handle;
		JSONObject user;
		List<String> deviceProperties = new ArrayList<String>();
		/**
		 * Refreshed by each successful session() lookup and compared there against the idle limit,
		 * so any call naming the session keeps it alive.
		 */
		long lastUse = System.currentTimeMillis();
	}

	/** A dialog: the root of a form (kind "form") or one pane of it, bound to a record set. */
	static class Dialog {
		/**
		 * Taken from the counter shared with generated record ids, so it is unique for the
		 * server's lifetime and starts at 1.
		 */
		int handle;
		Session session;
		String kind;
		JSONObject pane;
		JSONObject form;
		/**
		 * Name of a record set under data.records; null for a form root unless rootEditsPane or a
		 * search form sets it.
		 */
		String records;
		/**
		 * Null means the dialog has no record yet; the first set() on it creates one and stores
		 * its new id here.
		 */
		String objectId;
		/**
		 * "READ" makes every property read-only in recordDef and writable(); any other value lets
		 * writeEnabled properties through.
		 */
		String paneMode;
		/**
		 * Filled only for a form root, one entry per pane; close removes these from the dialog map
		 * together with the root.
		 */
		List<Dialog> children = new ArrayList<Dialog>();
		/**
		 * Every kind outside this list, including "form" and "details", counts as an editor. This
		 * choice sets the EDITOR or QUERY dialog type in redirection and picks the menu set in
		 * menus.
		 */
		boolean isEditor() { return !Arrays.asList("list", "calendar", "graph", "map", "imagePicker").contains(kind); }
	}

	/**
	 * The whole data set; records, binaries and user passwords are changed in place and never
	 * written back, so changes last until the process ends.
	 */
	private final JSONObject data;
	/**
	 * Maps a profile token from login to the canonical user id. Nothing removes entries, so a
	 * token can open any number of sessions.
	 */
	private final Map<String, String> profileTokens = new HashMap<String, String>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/**
	 * Handles of ended sessions, kept so session() can answer SESSION_EXPIRED instead of
	 * SESSION_NOT_FOUND after logout or idle expiry.
	 */
	private final List<String> endedSessions = new ArrayList<String>();
	/**
	 * Every open dialog by handle; close and end remove entries.
	 */
	private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();
	/**
	 * Counter shared by newDialog and set(), so dialog handles and generated record ids never
	 * repeat.
	 */
	private int lastHandle;
	private HttpServer http;

	DialogServer(JSONObject data) { this.data = data; }

	/**
	 * Binds to the loopback address only. Port 0 lets the system pick a port, which getPort then
	 * reports.
	 */
	public static DialogServer start(int port) throws IOException {
		DialogServer server = new DialogServer(loadData());
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// The JDK server sends each request to the context with the longest matching path prefix,
		// so /maps/api/ requests skip this handler.
		server.http.createContext("/", server::handle);
		server.http.createContext("/maps/api/", new GoogleMapsServices());
		server.http.start();
		return server;
	}

	public int getPort() { return http.getAddress().getPort(); }

	public String url() { return "http://127.0.0.1:" + getPort(); }

	public void stop() { http.stop(0); }

	public static void main(String[] args) throws IOException {
		// With no argument the port is 0, and the printed URL shows the port actually bound.
		DialogServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Dialog server stand-in at " + server.url() + " (tenant " + server.tenant().getString("id") + ")");
	}

	/** data.json from the working directory (the project root), else next to this class on the class path. */
	static JSONObject loadData() throws IOException {
		// The system property dialogserver.data overrides the path, which is resolved against the
		// working directory.
		Path file = Paths.get(System.getProperty("dialogserver.data", "stubs/dialogserver/data.json"));
		if (Files.exists(file)) return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		// Fallback: the resource named data.json in this class's package on the class path.
		try (InputStream in = DialogServer.class.getResourceAsStream("data.json")) {
			if (in == null) throw new IOException("data.json not found: " + file.toAbsolutePath());
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		// Only the last two path segments count, so a host URL with a trailing slash or a context path works too.
		String[] path = ex.getRequestURI().getPath().split("/+");
		// Example: "/soi-json-v02/SessionService" gives dir "soi-json-v02" and name
		// "SessionService", and "/t1/soi-json" gives dir "t1" and name "soi-json". For "/", split
		// drops the trailing empty strings and returns an empty array, hence both length checks.
		String dir = path.length > 1 ? path[path.length - 2] : "", name = path.length > 0 ? path[path.length - 1] : "";
		// Read in full before dispatch because rpc parses the whole body as one JSON object.
		byte[] body = ex.getRequestBody().readAllBytes();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		// RPC faults still answer 200; the error travels in the body's exception object.
		if (dir.equals("soi-json-v02")) {
			out = rpc(name, body).toString().getBytes(StandardCharsets.UTF_8);
		} else if (name.equals("soi-json")) {
			// resolveTenant catches its own Fault because this branch does not go through rpc.
			out = resolveTenant(dir).toString().getBytes(StandardCharsets.UTF_8);
		} else if (dir.equals("forms") && data.getJSONObject("cnfForms").has(name)) {
			type = "text/xml; charset=utf-8";
			// The form spec is stored as a string in data.cnfForms and sent unchanged as XML.
			out = data.getJSONObject("cnfForms").getString(name).getBytes(StandardCharsets.UTF_8);
		} else if (dir.equals("images") && data.getJSONObject("binaries").has(name)) {
			type = "image/png";
			// Only keys present in data.binaries reach here; an unknown key falls through to the
			// later branches and gets 404.
			out = binary(name);
		} else if (name.equals("images") && query(ex, "src") != null) {
			type = "image/png";
			// "/images/?w=...&src=..." splits to dir "" and name "images", which keeps it apart
			// from the /images/{key} branch above. A missing w or h makes parseInt fail.
			out = scaled(query(ex, "src"), Integer.parseInt(query(ex, "w")), Integer.parseInt(query(ex, "h")));
		} else {
			status = 404;
			type = "text/plain";
			out = ("Not found: " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// The length is the exact byte count, so the body is sent with a fixed Content-Length.
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static String query(HttpExchange ex, String key) {
		// The raw query is split on "&" before each value is decoded, so an encoded src containing
		// %26 stays one value.
		String q = ex.getRequestURI().getRawQuery();
		for (String pair : q == null ? new String[0] : q.split("&")) {
			// Matching on key plus "=" keeps "w" from matching a pair that only starts with w. The
			// first matching pair wins.
			if (pair.startsWith(key + "=")) return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
		}
		return null;
	}

	/** The image service: the image at src (one of this server's /images/{key}, else fetched) scaled to fit w by h, as PNG. */
	private byte[] scaled(String src, int w, int h) throws IOException {
		// Only a src starting with this server's own URL plus /images/ is read from data. Fetching
		// it over HTTP would wait on the lock this synchronized request already holds.
		String key = src.startsWith(url() + "/images/") ? src.substring(src.lastIndexOf('/') + 1) : null;
		byte[] bytes;
		if (key != null) {
			bytes = binary(key);
		} else {
			// Any other src is fetched with a plain URL stream; a failure there raises an
			// IOException out of handle.
			try (InputStream in = new URL(src).openStream()) {
				bytes = in.readAllBytes();
			}
		}
		// An unknown local key gives zero bytes, for which ImageIO finds no reader and returns
		// null.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		if (image == null) throw new IOException("Not an image: " + src);
		// The smaller ratio keeps the aspect and fits both bounds. Example: 400x200 into w=100,
		// h=100 gives min(0.25, 0.5) = 0.25, so 100x50. A 50x50 image is scaled up to 100x100.
		double scale = Math.min((double) w / image.getWidth(), (double) h / image.getHeight());
		// The 1-pixel floor keeps thin images valid: 1000x2 into 100x100 has scale 0.1, and the
		// height rounds to 0, so it becomes 1.
		int sw = Math.max(1, (int) Math.round(image.getWidth() * scale)), sh = Math.max(1, (int) Math.round(image.getHeight() * scale));
		// ARGB keeps any transparency of the source through the PNG encoding.
		BufferedImage out = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, sw, sh, null);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(out, "png", png);
		return png.toByteArray();
	}

	private JSONObject rpc(String service, byte[] body) {
		try {
			// A body that is not JSON, or has no "method", throws the JSON library's unchecked
			// exception, which the second catch answers as "Server error".
			JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
			JSONObject params = request.optJSONObject("params");
			// Absent params become an empty object, so optString lookups get their defaults and
			// getString lookups fail into the second catch.
			return call(service, request.getString("method"), params == null ? new JSONObject() : params);
		} catch (Fault f) {
			return obj("exception", obj("name", f.name, "message", f.getMessage(), "title", "Error"));
		} catch (RuntimeException e) {
			// Any other runtime failure, such as a missing required param, reports its class name.
			// String.valueOf turns a null message into "null" text.
			return obj("exception", obj("name", e.getClass().getName(), "message", String.valueOf(e.getMessage()), "title", "Server error"));
		}
	}

	JSONObject call(String service, String method, JSONObject p) {
		// Dispatch key is "Service.method". EditorService and QueryService share getPaneDef and
		// close.
		switch (service + "." + method) {
		case "LoginService.login": return login(p);
		// The tenant id is only checked; the assignment is always this server's URL.
		case "LoginService.resolveTenantAssignment": tenant(p.optString("tenantId")); return obj("TenantAssignment", url());
		case "SessionService.createSession": return createSession(p);
		case "SessionService.createSessionWithChallengeDirectly":
			// A missing challengeAnswer stays null, so a user with a challenge gets the CHALLENGE
			// fault naming the question, and the client can retry with the answer.
			return openSession(user(p.optString("tenantId"), p.optString("userId"), p.optString("password")), p.optString("challengeAnswer", null));
		case "SessionService.changePasswordAndCreateSessionDirectly": return changePasswordAndCreateSession(p);
		case "SessionService.changePasswordWithChallenge": return changePasswordWithChallenge(p);
		case "SessionService.forgotPassword": return forgotPassword(p);
		case "SessionService.deleteSession": return deleteSession(p);
		case "SessionService.getSessionListProperty": return getSessionListProperty(p);
		case "SessionService.setSessionListProperty": return setSessionListProperty(p);
		case "WorkbenchService.getApplicationWindowDef":
			// Called only to validate the session and refresh its last use; the result is not
			// needed.
			session(p.getString("sessionHandle"));
			JSONArray workbenches = new JSONArray();
			for (Object wb : data.getJSONArray("workbenches")) workbenches.put(workbench((JSONObject) wb));
			// the bell's action: a launch action of no shown workbench (performLaunchAction knows it)
			JSONObject bell = data.getJSONObject("notificationsAction");
			// The bell's action is built with its own workbenchId from data, so
			// performLaunchAction can recognise it before searching the workbenches.
			return obj("applicationWindowDef", obj("workbenches", list("WSWorkbench", workbenches), "windowTitle", tenant().getString("name"),
					"notificationsAction", launchAction(bell, bell.getString("workbenchId"))));
		case "WorkbenchService.getLimitedAccessWorkbench":
			session(p.getString("sessionHandle"));
			// Always the first workbench in data.
			return obj("workbench", workbench(data.getJSONArray("workbenches").getJSONObject(0)));
		case "WorkbenchService.performLaunchAction": return performLaunchAction(p);
		case "EditorService.getPaneDef": case "QueryService.getPaneDef": return obj("paneDef", paneDef(dialog(p), p.getString("paneId")));
		case "EditorService.close": case "QueryService.close": return close(dialog(p));
		case "EditorService.open": case "EditorService.open4": return editorModel(dialog(p));
		case "EditorService.read": return editorRead(dialog(p));
		case "EditorService.changePaneMode": {
			Dialog d = dialog(p);
			// The new mode takes effect for recordDef below and for later writes, which writable()
			// checks against it.
			d.paneMode = p.getString("paneMode");
			return obj("editorRecordDef", recordDef(d));
		}
		case "EditorService.getAvailableValues": {
			// Values come from the property definition's availableValues. A property without them
			// answers an empty list rather than a fault.
			JSONObject def = propertyDef(dialog(p).records, p.getString("propertyName"));
			JSONArray values = def.optJSONArray("availableValues");
			return obj("list", list("Object", values == null ? new JSONArray() : values));
		}
		case "EditorService.performAction": return editorAction(dialog(p), p.getString("actionId"));
		case "EditorService.handlePropertyChange": return handlePropertyChange(dialog(p), p);
		case "EditorService.readProperty": {
			Dialog d = dialog(p);
			// The editor reads from the dialog's own record, while the QueryService variant below
			// takes objectId from params because a list has no single record.
			return readProperty(d.records, d.objectId, p.getString("propertyName"), p.getInt("readSeq"), p.getInt("readLength"));
		}
		case "EditorService.write": case "EditorService.write2": return write(dialog(p), p.getJSONObject("editorRecord"));
		case "EditorService.writeProperty": return writeProperty(dialog(p), p);
		case "QueryService.open": case "QueryService.getQueryRecordDef": return obj("queryRecordDef", queryRecordDef(dialog(p)));
		// Defaults: a FORWARD direction and no anchor, which gives the first page.
		case "QueryService.query": return query(dialog(p), p.getInt("maxRows"), p.optString("direction", "FORWARD"), p.optString("fromObjectId", null));
		case "QueryService.performAction": return queryAction(dialog(p), p.getString("actionId"), p.optJSONArray("targets"));
		case "QueryService.readProperty": {
			Dialog d = dialog(p);
			return readProperty(d.records, p.getString("objectId"), p.getString("propertyName"), p.getInt("readSeq"), p.getInt("readLength"));
		}
		// An unknown pair is answered as a MethodNotFoundException fault.
		default: throw new Fault("com.dgoi.core.dialog.MethodNotFoundException", "Unknown method " + service + "." + method);
		}
	}

	// ---- tenant, users and sessions ----

	JSONObject tenant() { return data.getJSONObject("tenant"); }

	JSONObject tenant(String tenantId) {
		// Compared case-insensitively, so "T1" and "t1" both resolve to the same tenant.
		if (!tenant().getString("id").equalsIgnoreCase(tenantId)) throw new Fault("com.dgoi.core.security.TenantNotFoundException", "Unknown tenant: " + tenantId);
		return tenant();
	}

	/** Tenant resolution answers the tenant's canonical id. */
	JSONObject resolveTenant(String tenantId) {
		try {
			// The answer carries the tenant id as spelled in data, not as requested.
			return obj("tenantId", tenant(tenantId).getString("id"));
		} catch (Fault f) {
			return obj("exception", obj("name", f.name, "message", f.getMessage()));
		}
	}

	JSONObject findUser(String userId) {
		for (Object u : data.getJSONArray("users")) {
			// Case-insensitive; the first user in data order wins, and null means no match.
			if (((JSONObject) u).getString("userId").equalsIgnoreCase(userId)) return (JSONObject) u;
		}
		return null;
	}

	/** The user, if the tenant, user id and password match. */
	JSONObject user(String tenantId, String userId, String password) {
		tenant(tenantId);
		JSONObject u = findUser(userId);
		// The same message for an unknown user and a wrong password.
		if (u == null || !u.getString("password").equals(password)) throw new Fault(AUTHENTICATION, "Invalid user ID or password.");
		return u;
	}

	JSONObject login(JSONObject p) {
		JSONObject u = user(p.optString("tenantId"), p.optString("userId"), p.optString("password"));
		// The token maps to the user id as stored in data, so later lookups do not depend on the
		// typed case.
		String token = "PT-" + UUID.randomUUID();
		profileTokens.put(token, u.getString("userId"));
		// serverPath is only a URL this server builds; the client then calls createSession with
		// the token.
		return obj("serverRedirection", obj("profileToken", token, "serverPath", url() + "/html/" + tenant().getString("id") + "/index.html"));
	}

	JSONObject createSession(JSONObject p) {
		// Only a token issued by login is accepted.
		String userId = profileTokens.get(p.getString("profileToken"));
		if (userId == null) throw new Fault(AUTHENTICATION, "Unknown profile token; log in again.");
		JSONObject u = findUser(userId);
		// A password is re-checked only when the params carry one.
		if (p.has("password") && !u.getString("password").equals(p.getString("password"))) throw new Fault(AUTHENTICATION, "Invalid user ID or password.");
		return openSession(u, null);
	}

	/** A new session, unless the password has expired or a challenge is due and not answered right. */
	JSONObject openSession(JSONObject u, String challengeAnswer) {
		// Checked before the challenge, so a user with both gets PASSWORD_EXPIRED first and must
		// go through changePasswordAndCreateSessionDirectly.
		if (u.optBoolean("passwordExpired")) throw new Fault(PASSWORD_EXPIRED, "Your password has expired. Please choose a new one.");
		if (u.has("challenge")) {
			if (challengeAnswer == null) throw new Fault(CHALLENGE, u.getString("challenge"));
			// The answer is trimmed and compared case-insensitively. A wrong answer is an
			// AUTHENTICATION fault, while a missing one is the CHALLENGE fault above.
			if (!u.getString("challengeAnswer").equalsIgnoreCase(challengeAnswer.trim())) throw new Fault(AUTHENTICATION, "The answer to the challenge is not correct.");
		}
		Session s = new Session();
		s.handle = "SH-" + UUID.randomUUID();
		s.user = u;
		// From here the handle works in session() until deleteSession or idle expiry.
		sessions.put(s.handle, s);
		return obj("sessionHandle", s.handle, "userName", u.getString("userName"), "currentDivision", u.getString("division"),
				"eldatoNodeId", "node-1", "serverVersion", tenant().getString("serverVersion"));
	}

	void setPassword(JSONObject u, String oldPassword, String newPassword) {
		// Rejects null, blank and unchanged passwords with a PasswordPolicyException fault before
		// anything is changed.
		if (newPassword == null || newPassword.trim().isEmpty() || newPassword.equals(oldPassword))
			throw new Fault("com.dgoi.core.security.PasswordPolicyException", "The new password must not be blank or the same as the old one.");
		u.put("password", newPassword);
		// Clearing the flag is what lets the next openSession for this user pass its first check.
		u.remove("passwordExpired");
	}

	JSONObject changePasswordAndCreateSession(JSONObject p) {
		// user() verifies the existing password, and setPassword then applies the policy check
		// before a session is opened.
		JSONObject u = user(p.optString("tenantId"), p.optString("userId"), p.optString("existingPassword"));
		setPassword(u, p.optString("existingPassword"), p.optString("newPassword"));
		return openSession(u, null);
	}

	/** Asks the user's challenge first when there is one; changes the password once it is answered. */
	JSONObject changePasswordWithChallenge(JSONObject p) {
		// Requires a live session; the user is the session's own, not one named in params.
		JSONObject u = session(p.getString("sessionHandle")).user;
		// The old password is checked on every round, including the one that carries the challenge
		// answer.
		if (!u.getString("password").equals(p.optString("oldPassword"))) throw new Fault(AUTHENTICATION, "The old password is not correct.");
		if (u.has("challenge")) {
			String answer = challengeResponse(p, "SECURITY_QUESTION");
			// First round: no answer yet, so the reply lists one SECURITY_QUESTION challenge with
			// id Q1 and changes nothing.
			if (answer == null) return obj("challenges", list("WSChallenge", new JSONArray().put(challenge("Q1", "SECURITY_QUESTION", u.getString("challenge")))));
			// A wrong answer returns a WARNING user message, not a fault, and leaves the password
			// as it was.
			if (!u.getString("challengeAnswer").equalsIgnoreCase(answer.trim())) return messages("WARNING", "The answer to the challenge is not correct.");
		}
		setPassword(u, p.optString("oldPassword"), p.optString("newPassword"));
		return messages("INFO", "Your password has been changed.");
	}

	/** Asks for the e-mail address on file; when it matches, sets a temporary password that must be changed. */
	JSONObject forgotPassword(JSONObject p) {
		// Tenant and user must exist; an unknown user is a UserNotFoundException fault.
		tenant(p.optString("tenantId"));
		JSONObject u = findUser(p.optString("userId"));
		if (u == null) throw new Fault("com.dgoi.core.security.UserNotFoundException", "Unknown user: " + p.optString("userId"));
		String email = challengeResponse(p, "EMAIL_ADDRESS_REQUIRED");
		// First round: asks for the e-mail address as an EMAIL_ADDRESS_REQUIRED challenge.
		if (email == null) return obj("challenges", list("WSChallenge", new JSONArray().put(challenge("EMAIL", "EMAIL_ADDRESS_REQUIRED", "Enter the e-mail address on file."))));
		// Trimmed and compared case-insensitively with the address in data; a mismatch changes
		// nothing.
		if (!u.getString("email").equalsIgnoreCase(email.trim())) return messages("WARNING", "The e-mail address does not match our records.");
		// "tmp-" followed by the first 8 characters of a random UUID.
		String temporary = "tmp-" + UUID.randomUUID().toString().substring(0, 8);
		u.put("password", temporary);
		// Marked expired, so the next login with the temporary password gets PASSWORD_EXPIRED and
		// must set a new one.
		u.put("passwordExpired", true);
		// Standard output is the only place this class shows the temporary password.
		System.out.println("Temporary password for " + u.getString("userId") + ": " + temporary);
		return messages("INFO", "A temporary password has been sent to " + u.getString("email") + ".");
	}

	/**
	 * Null means the params carry no response of this type, which the callers treat as the first
	 * round of their challenge exchange.
	 */
	static String challengeResponse(JSONObject p, String type) {
		JSONObject list = p.optJSONObject("challenges");
		if (list == null) return null;
		for (Object c : list.getJSONArray("values")) {
			// Entries that are not objects, or that have no challengeResponse, are skipped; the
			// first match of the type wins.
			if (c instanceof JSONObject && type.equals(((JSONObject) c).optString("challengeType")) && ((JSONObject) c).has("challengeResponse"))
				return ((JSONObject) c).getString("challengeResponse");
		}
		return null;
	}

	static JSONObject challenge(String id, String type, String description) {
		return obj("challengeId", id, "challengeType", type, "challengeDescription", description);
	}

	static JSONObject messages(String type, String message) {
		// Wrapped as a one-entry typed list, the same shape the challenge lists use.
		return obj("userMessages", list("WSUserMessage", new JSONArray().put(obj("message", message, "messageType", type))));
	}

	/** A session idle longer than the system property dialogserver.sessionIdleSeconds (unset: no limit) has expired. */
	Session session(String handle) {
		Session s = sessions.get(handle);
		// The default is Long.MAX_VALUE / 1000, so the multiplication by 1000 below cannot
		// overflow. The property is read on each lookup. Example: with 300, a session idle for
		// more than 300000 ms ends at its next lookup.
		long now = System.currentTimeMillis(), idleSeconds = Long.getLong("dialogserver.sessionIdleSeconds", Long.MAX_VALUE / 1000);
		// An idle session is ended here, so the call falls through to the expired fault below.
		if (s != null && now - s.lastUse > idleSeconds * 1000) end(s);
		else if (s != null) { s.lastUse = now; return s; }
		// Both ended and idle-expired handles land here. A handle never issued gets
		// SESSION_NOT_FOUND.
		if (endedSessions.contains(handle)) throw new Fault(SESSION_EXPIRED, "The session has expired.");
		throw new Fault(SESSION_NOT_FOUND, "Session not found: " + handle);
	}

	JSONObject deleteSession(JSONObject p) {
		// session() runs first, so deleting an unknown or already ended handle is a fault.
		end(session(p.getString("sessionHandle")));
		return new JSONObject();
	}

	void end(Session s) {
		sessions.remove(s.handle);
		endedSessions.add(s.handle);
		// The session's dialogs go with it, so their handles fail in dialog() from now on.
		dialogs.values().removeIf(d -> d.session == s);
	}

	JSONObject getSessionListProperty(JSONObject p) {
		Session s = session(p.getString("sessionHandle"));
		String name = p.getString("propertyName");
		JSONArray values = new JSONArray();
		// Tenant properties are read-only strings from data, with {server} expanded.
		if (name.equals("com.eldato.session.property.TenantProperties")) {
			for (Object v : tenant().getJSONArray("properties")) values.put(expand(v));
		} else if (name.equals("com.eldato.session.property.DeviceProperties")) {
			for (String v : s.deviceProperties) values.put(v);
		} else {
			throw new Fault("com.dgoi.core.dialog.PropertyNotFoundException", "Unknown session property: " + name);
		}
		return obj("list", list("String", values));
	}

	JSONObject setSessionListProperty(JSONObject p) {
		Session s = session(p.getString("sessionHandle"));
		if (!p.getString("propertyName").equals("com.eldato.session.property.DeviceProperties"))
			throw new Fault("com.dgoi.core.dialog.PropertyNotFoundException", "Read-only session property: " + p.getString("propertyName"));
		// The list is replaced as a whole, and each value is stored as its string form.
		s.deviceProperties.clear();
		for (Object v : p.getJSONArray("listProperty")) s.deviceProperties.add(String.valueOf(v));
		return new JSONObject();
	}

	// ---- workbenches and forms ----

	JSONObject workbench(JSONObject wb) {
		// Each action is tagged with its workbench id, which performLaunchAction uses to find it
		// again.
		JSONArray actions = new JSONArray();
		for (Object a : wb.getJSONArray("actions")) actions.put(launchAction((JSONObject) a, wb.getString("id")));
		return obj("id", wb.getString("id"), "name", wb.getString("name"), "actions", list("WSWorkbenchLaunchAction", actions));
	}

	/** A launch action as the client reads it; its icon is a URL (the client loads only http(s) icons). */
	JSONObject launchAction(JSONObject action, String workbenchId) {
		// The icon string gets {server} replaced with this server's URL.
		return obj("id", action.getString("id"), "name", action.getString("name"), "iconBase", expand(action.getString("iconBase")), "workbenchId", workbenchId);
	}

	JSONObject performLaunchAction(JSONObject p) {
		Session s = session(p.getString("sessionHandle"));
		JSONObject bell = data.getJSONObject("notificationsAction");
		// The bell's action is matched first by workbench id and action id.
		if (bell.getString("workbenchId").equals(p.getString("workbenchId")) && bell.getString("id").equals(p.getString("actionId")))
			return obj("redirection", redirection(openForm(s, data.getJSONObject("forms").getJSONObject(bell.getString("form"))), true));
		for (Object wb : data.getJSONArray("workbenches")) {
			if (!((JSONObject) wb).getString("id").equals(p.getString("workbenchId"))) continue;
			for (Object a : ((JSONObject) wb).getJSONArray("actions")) {
				if (((JSONObject) a).getString("id").equals(p.getString("actionId"))) {
					// Each launch opens a fresh dialog tree with new handles; earlier trees stay
					// open until closed.
					Dialog root = openForm(s, data.getJSONObject("forms").getJSONObject(((JSONObject) a).getString("form")));
					return obj("redirection", redirection(root, true));
				}
			}
		}
		throw new Fault("com.dgoi.core.dialog.ActionNotFoundException", "Unknown launch action: " + p.getString("workbenchId") + "/" + p.getString("actionId"));
	}

	Dialog newDialog(Session s, String kind) {
		Dialog d = new Dialog();
		// Pre-increment: the first dialog gets handle 1.
		d.handle = ++lastHandle;
		d.session = s;
		d.kind = kind;
		dialogs.put(d.handle, d);
		return d;
	}

	/** A root dialog for the form and one dialog per pane. */
	Dialog openForm(Session s, JSONObject form) {
		// A root is always a form dialog in READ mode, with no records unless rootEditsPane or the
		// caller sets them.
		Dialog root = newDialog(s, "form");
		root.form = form;
		root.paneMode = "READ";
		for (Object o : form.getJSONArray("panes")) {
			JSONObject pane = (JSONObject) o;
			Dialog d = newDialog(s, pane.getString("kind"));
			d.pane = pane;
			d.records = pane.getString("records");
			// An absent objectId leaves the pane with no record, so its first write creates one.
			d.objectId = pane.optString("objectId", null);
			d.paneMode = pane.optString("paneMode", "READ");
			root.children.add(d);
		}
		// A device form (scan, check in, mark place) reads its fields from the root's record definition: the root edits its pane's record.
		if (form.optBoolean("rootEditsPane")) {
			// Uses the first pane, so such a form needs at least one pane, or get(0) fails into a
			// server error.
			Dialog pane = root.children.get(0);
			root.records = pane.records;
			root.objectId = pane.objectId;
			root.paneMode = pane.paneMode;
		}
		return root;
	}

	JSONObject redirection(Dialog d, boolean withForm) {
		// dialogMode and paneMode carry the same value. A null objectId is dropped by obj.
		JSONObject r = obj("dialogType", d.isEditor() ? "EDITOR" : "QUERY", "dialogMode", d.paneMode, "paneMode", d.paneMode, "open", true,
				"dialogHandle", dh(d), "objectId", d.objectId);
		// formsURL is expanded so a "{server}" prefix points at this server's /forms/{name}.
		if (d.pane != null && d.pane.has("formsURL")) r.put("dialogProperties", obj("formsURL", expand(d.pane.getString("formsURL"))));
		// Bundles the menu and pane answers into the redirection itself.
		JSONObject details = obj("getMenuDefsResult", obj("menuDefs", menus(d)), "getPaneDefResult", obj("paneDef", paneDef(d, paneId(d))));
		if (d.isEditor()) {
			// An editor also gets its record definition, which depends on paneMode.
			details.put("openEditorModelResult", obj("editorRecordDef", recordDef(d)));
			r.put("openEditorModelDetails", details);
		} else {
			JSONArray columns = new JSONArray();
			for (Object o : defs(d.records)) {
				JSONObject def = (JSONObject) o;
				// A list's columns follow the record set's property definitions in order, all
				// read-only.
				columns.put(obj("heading", def.getString("label"), "name", def.getString("name"), "propertyDef", wireDef(def, false)));
			}
			details.put("getActiveColumnDefsResult", obj("columns", list("WSColumnDef", columns), "columnsStyle", "DEFAULT"));
			details.put("openQueryModelResult", obj("queryRecordDef", queryRecordDef(d)));
			r.put("openQueryModelDetails", details);
		}
		// withForm is set only on the top-level call; formModel passes false, which keeps
		// redirection(root) inside formModel from recursing without end.
		if (withForm && d.kind.equals("form")) r.put("formModel", formModel(d));
		return r;
	}

	JSONObject formModel(Dialog root) {
		JSONArray children = new JSONArray();
		for (Dialog c : root.children) {
			// Each child carries its own nested redirection, so its handle reaches the client with
			// the form.
			children.put(obj("paneId", paneId(c), "label", c.pane.getString("title"), "title", c.pane.getString("title"), "redirection", redirection(c, false)));
		}
		JSONObject form = obj("paneId", paneId(root), "label", root.form.getString("title"), "title", root.form.getString("title"), "redirection", redirection(root, false));
		return obj("form", form, "children", list("WSFormModelComp", children), "placement", "CENTER", "sizeToWindow", true);
	}

	/**
	 * Panes use the paneId from data; a root gets "F_" plus its handle, so handle 7 gives "F_7".
	 */
	static String paneId(Dialog d) { return d.pane != null ? d.pane.getString("paneId") : "F_" + d.handle; }

	/**
	 * This object comes back as dialogHandle in later calls, and dialog() reads handleValue and
	 * sessionHandle from it.
	 */
	static JSONObject dh(Dialog d) { return obj("WS_OTYPE", "WSDialogHandle", "handleValue", d.handle, "sessionHandle", d.session.handle); }

	static JSONObject menus(Dialog d) {
		JSONArray items = new JSONArray();
		// Form roots and editors get refresh, plus website when a record set is bound. Lists get
		// open, delete and, with a find record, search.
		if (d.kind.equals("form") || d.isEditor()) {
			items.put(obj("actionId", "refresh", "name", "refresh", "label", "Refresh", "mode", "R"));
			if (d.records != null) items.put(obj("actionId", "website", "name", "website", "label", "Open web site", "mode", "R"));
		} else {
			items.put(obj("actionId", "open", "name", "open", "label", "Open", "mode", "R"));
			items.put(obj("actionId", "delete", "name", "delete", "label", "Delete", "mode", "W"));
			// a list with a find/sort record offers the client's own Search (it asks the server for "searchQuery")
			if (d.pane.has("search")) items.put(obj("actionId", "#search", "name", "search", "label", "Search", "mode", "R"));
		}
		// a pane's own actions from the data (a redirection to a form, a client action such as #openImage), its default action on the root
		JSONArray own = d.pane == null ? null : d.pane.optJSONArray("actions");
		// Actions from data are added as they stand after the built-in ones; a root has no pane
		// and so adds none.
		for (int i = 0; own != null && i < own.length(); i++) items.put(own.get(i));
		// The default action comes from the pane; for a root it is null and obj leaves it out.
		return list("WSMenuDef", new JSONArray().put(obj("name", "actions", "label", "Actions", "mode", "R", "menuDefs", list("WSMenuDef", items),
				"actionId", d.pane == null ? null : d.pane.optString("defaultAction", null))));
	}

	/** The ItemDef of the dialog's own pane, or for a form root, of the form or one of its panes. */
	JSONObject paneDef(Dialog d, String paneId) {
		if (d.kind.equals("form")) {
			// A root asked for another pane id passes the request to the matching child, so the
			// client can ask the root for any pane of its form.
			if (!paneId.equals(paneId(d))) {
				for (Dialog c : d.children) if (paneId(c).equals(paneId)) return paneDef(c, paneId);
				throw new Fault(DIALOG_NOT_FOUND, "Unknown pane: " + paneId);
			}
			JSONArray refs = new JSONArray();
			// The child's kind is upper-cased as its type, for example "list" becomes "LIST".
			for (Dialog c : d.children) refs.put(obj("paneId", paneId(c), "name", paneId(c), "title", c.pane.getString("title"), "type", c.kind.toUpperCase()));
			return obj("type", "FORM", "formDef", obj("paneId", paneId, "name", paneId, "title", d.form.getString("title"), "borderStyle", "NONE",
					"formLayout", d.form.getString("formLayout"), "formStyle", "DEFAULT", "paneDefRefs", list("WSPaneDefRef", refs)));
		}
		if (!paneId.equals(paneId(d))) throw new Fault(DIALOG_NOT_FOUND, "Unknown pane: " + paneId);
		JSONObject def = obj("paneId", paneId, "name", paneId, "title", d.pane.getString("title"));
		JSONObject extra = d.pane.optJSONObject("def");
		// Keys under the pane's "def" are copied over the base, so data can override even the
		// title.
		if (extra != null) for (String k : extra.keySet()) def.put(k, extra.get(k));
		if (d.kind.equals("details")) {
			JSONArray rows = new JSONArray();
			for (Object o : defs(d.records)) {
				JSONObject pd = (JSONObject) o;
				// A presentation length defaults to 20. A null entryMethod or toolTip is dropped
				// by obj.
				JSONObject field = obj("propertyName", pd.getString("name"), "presentationLength", pd.optInt("presLength", 20), "entryMethod", pd.optString("entryMethod", null),
						"toolTip", pd.optString("toolTip", null));
				// Each row pairs a label cell holding the property's label with an attribute cell
				// naming the property.
				rows.put(new JSONArray().put(cell("CV_LBL", "labelCellValueDef", obj("value", pd.getString("label"))))
						.put(cell("CV_ATTR", "attributeCellValueDef", field)));
			}
			// Editable follows paneMode in the same way recordDef does.
			def.put("cancelButtonText", "Cancel").put("commitButtonText", "Save").put("editable", !"READ".equals(d.paneMode)).put("rows", list("List<WSCellDef>", rows));
		}
		// The def key is the kind plus "Def", for example "details" gives type "DETAILS" under
		// "detailsDef".
		return obj("type", d.kind.toUpperCase(), d.kind + "Def", def);
	}

	static JSONObject cell(String type, String key, JSONObject value) {
		return obj("values", list("WSCellValueDef", new JSONArray().put(obj("type", type, key, value))));
	}

	// ---- records ----

	JSONObject recordSet(String name) { return data.getJSONObject("records").getJSONObject(name); }

	JSONArray defs(String records) { return recordSet(records).getJSONArray("propertyDefs"); }

	JSONObject propertyDef(String records, String name) {
		for (Object o : defs(records)) if (((JSONObject) o).getString("name").equals(name)) return (JSONObject) o;
		// Thrown also for a side-effect or write name that the record set does not define.
		throw new Fault("com.dgoi.core.dialog.PropertyNotFoundException", "Unknown property: " + name);
	}

	public JSONObject record(String records, String objectId) {
		// Returns the very object held in rows, so changes made through it go straight into data.
		// indexOf relies on this.
		for (Object o : recordSet(records).getJSONArray("rows")) if (((JSONObject) o).getString("objectId").equals(objectId)) return (JSONObject) o;
		throw new Fault("com.dgoi.core.dialog.ObjectNotFoundException", "No " + records + " record " + objectId);
	}

	static JSONObject wireDef(JSONObject pd, boolean writable) {
		// writable sets both maintainable and writeEnabled, and a null dataDictionaryKey is
		// dropped.
		JSONObject w = obj("name", pd.getString("name"), "type", pd.getString("type"), "canCauseSideEffects", pd.optBoolean("canCauseSideEffects"),
				"maintainable", writable, "writeEnabled", writable, "dataDictionaryKey", pd.optString("dataDictionaryKey", null));
		// These keys are copied only when present, so absent ones stay absent on the wire.
		for (String k : new String[] { "presLength", "presScale", "propertyLength", "style" }) if (pd.has(k)) w.put(k, pd.get(k));
		// presScale is sent again under the key proprtyScale.
		if (pd.has("presScale")) w.put("proprtyScale", pd.get("presScale"));
		return w;
	}

	/** Property definitions; writable only where the data says so and the pane is not in READ mode. */
	JSONObject recordDef(Dialog d) {
		JSONArray values = new JSONArray();
		if (d.records != null) {
			// A property is writable only if data marks it writeEnabled and the pane is not READ.
			// A root without records gets an empty list.
			for (Object o : defs(d.records)) values.put(wireDef((JSONObject) o, ((JSONObject) o).optBoolean("writeEnabled") && !"READ".equals(d.paneMode)));
		}
		return obj("propertyDefs", list("WSPropertyDef", values));
	}

	JSONObject queryRecordDef(Dialog d) {
		JSONArray values = new JSONArray();
		for (Object o : defs(d.records)) values.put(wireDef((JSONObject) o, false));
		// The sort list is always sent, empty for a list in no order: the client's list definition reads it unchecked.
		JSONArray sorts = new JSONArray();
		// At most one sort property, always ascending. Its definition is looked up, so a sort name
		// missing from the defs is a fault.
		if (d.pane.has("sort")) sorts.put(wireDef(propertyDef(d.records, d.pane.getString("sort")), false).put("direction", "ASC"));
		// defaultActionId "open" is the action queryAction handles for a selected row.
		return obj("propertyDefs", list("WSPropertyDef", values), "defaultActionId", "open", "sortPropertyDefs", list("WSSortPropertyDef", sorts));
	}

	/** A record's values in property-definition order, as the client reads them. */
	JSONObject values(String records, JSONObject rec) {
		JSONArray values = new JSONArray();
		for (Object o : defs(records)) {
			// Strings get {server} expanded, for example "{server}/images/k" becomes a full URL.
			Object v = expand(rec.opt(((JSONObject) o).getString("name")));
			// a binary held here goes out with no inline data (its key stays here); the client reads it with readProperty
			if (v instanceof JSONObject && "BinaryRef".equals(((JSONObject) v).opt("WS_PTYPE"))) v = new JSONObject(v.toString()).put("value", "");
			// A missing value becomes JSON null, so the values stay aligned by index with the
			// property definitions.
			values.put(v == null ? JSONObject.NULL : v);
		}
		return list("Object", values);
	}

	JSONObject editorRecord(Dialog d) {
		JSONArray names = new JSONArray();
		// With no record the reply has empty lists and no WS_OTYPE.
		if (d.records == null || d.objectId == null) return obj("objectId", d.objectId, "names", list("String", names), "properties", list("Object", new JSONArray()));
		for (Object o : defs(d.records)) names.put(((JSONObject) o).getString("name"));
		// no annotations: one null per property (the client reads field attributes from this list)
		JSONArray annotations = new JSONArray();
		// One null for each name, so the annotation list is as long as the names list.
		for (int i = 0; i < names.length(); i++) annotations.put(JSONObject.NULL);
		return obj("WS_OTYPE", "WSEditorRecord", "objectId", d.objectId, "names", list("String", names), "properties", values(d.records, record(d.records, d.objectId)),
				"propertyAnnotations", list("WSDataAnnotation", annotations));
	}

	/** The record with only the named properties: what a change did. */
	JSONObject editorRecord(Dialog d, List<String> changed) {
		// Built from the full record, then reduced to the changed names.
		JSONObject r = editorRecord(d);
		JSONArray names = r.getJSONObject("names").getJSONArray("values"), values = r.getJSONObject("properties").getJSONArray("values");
		JSONArray keptNames = new JSONArray(), keptValues = new JSONArray();
		for (int i = 0; i < names.length(); i++) {
			// The kept entries stay paired by index and follow definition order, not the order of
			// the changed list.
			if (changed.contains(names.getString(i))) {
				keptNames.put(names.get(i));
				keptValues.put(values.get(i));
			}
		}
		r.getJSONObject("names").put("values", keptNames);
		r.getJSONObject("properties").put("values", keptValues);
		return r;
	}

	JSONObject editorModel(Dialog d) {
		JSONObject r = obj("editorRecordDef", recordDef(d));
		if (d.kind.equals("form")) r.put("formModel", formModel(d));
		return r;
	}

	JSONObject editorRead(Dialog d) {
		return obj("editorRecord", editorRecord(d), "editorRecordDef", recordDef(d));
	}

	void writable(Dialog d, String name) {
		if (!propertyDef(d.records, name).optBoolean("writeEnabled") || "READ".equals(d.paneMode))
			throw new Fault("com.dgoi.core.dialog.PropertyNotWritableException", "Property is read-only: " + name);
	}

	/** Sets one property of the dialog's record (a new record if the dialog has none yet). */
	void set(Dialog d, String name, Object value) {
		// A read-only property or a READ pane stops the set before a record is created.
		writable(d, name);
		if (d.objectId == null) {
			JSONArray rows = recordSet(d.records).getJSONArray("rows");
			// Example: records "contacts" with the counter at 12 gives objectId "contacts-13". The
			// new row holds only its id until values are set.
			d.objectId = d.records + "-" + (++lastHandle);
			rows.put(obj("objectId", d.objectId));
		}
		// A null value is stored as JSON null, so the key stays present in the row.
		record(d.records, d.objectId).put(name, value == null ? JSONObject.NULL : value);
	}

	JSONObject write(Dialog d, JSONObject editorRecord) {
		JSONArray names = editorRecord.getJSONObject("names").getJSONArray("values");
		JSONArray values = editorRecord.getJSONObject("properties").getJSONArray("values");
		// Every name is checked before any is set, so one read-only name rejects the whole write
		// with nothing changed.
		for (int i = 0; i < names.length(); i++) writable(d, names.getString(i));
		// A values list shorter than the names list gives null for the missing positions.
		for (int i = 0; i < names.length(); i++) set(d, names.getString(i), values.opt(i));
		return obj("editorRecord", editorRecord(d), "editorRecordDef", recordDef(d));
	}

	JSONObject handlePropertyChange(Dialog d, JSONObject p) {
		String name = p.getString("propertyName");
		set(d, name, p.opt("propertyValue"));
		// Mutable list, so the side-effect names can be appended below.
		List<String> changed = new ArrayList<String>(Arrays.asList(name));
		// The property's rule for the new value (data: sideEffects, by value) sets other properties too.
		JSONObject rules = propertyDef(d.records, name).optJSONObject("sideEffects");
		// Rules are keyed by the new value's sort key: {"value":"X"} looks up "X", and true looks
		// up "true".
		JSONObject effects = rules == null ? null : rules.optJSONObject(sortKey(p.opt("propertyValue")));
		// Side-effect values go through set(), so each target property must also be writable.
		if (effects != null) for (String k : effects.keySet()) { set(d, k, effects.get(k)); changed.add(k); }
		JSONObject r = obj("requester", dh(d), "propertyName", name);
		// The side effects carry what the change did, not the whole record, so the client's other pending edits stay.
		if (propertyDef(d.records, name).optBoolean("canCauseSideEffects")) r.put("sideEffects", obj("editorRecord", editorRecord(d, changed), "editorRecordDef", recordDef(d)));
		// Without canCauseSideEffects the reply names only the requester and the property.
		return r;
	}

	JSONObject editorAction(Dialog d, String actionId) {
		// Refresh changes nothing on the server; it only asks the client to re-read.
		if (actionId.equals("refresh")) return obj("dialogProperties", obj("localRefresh", "true"));
		// Answers the record's website value, or "" when it has none.
		if (actionId.equals("website") && d.records != null && d.objectId != null) return obj("value", record(d.records, d.objectId).optString("website", ""));
		throw new Fault("com.dgoi.core.dialog.ActionNotFoundException", "Unknown action: " + actionId);
	}

	JSONObject queryAction(Dialog d, String actionId, JSONArray targets) {
		if (actionId.equals("searchQuery")) {
			// A list without a find record answers the search with a plain refresh.
			if (!d.pane.has("search")) return obj("dialogProperties", obj("localRefresh", "true"));
			// A list with a find/sort record opens it in a form whose root edits it; the list's query then applies it.
			String records = d.pane.getString("search");
			// The find record is always objectId "S1" in the set named by the pane's search key,
			// the same record query() filters with.
			JSONObject pane = obj("paneId", "P_SEARCH", "kind", "details", "title", recordSet(records).getString("label"), "records", records, "objectId", "S1", "paneMode", "WRITE");
			Dialog root = openForm(d.session, obj("title", pane.getString("title"), "formLayout", "FORM", "panes", new JSONArray().put(pane)));
			// The root edits the find record in WRITE mode, so its fields can be filled in at
			// once, as with rootEditsPane.
			root.records = records;
			root.objectId = "S1";
			root.paneMode = "WRITE";
			return obj("redirection", redirection(root, true));
		}
		JSONArray own = d.pane.optJSONArray("actions");
		for (int i = 0; own != null && i < own.length(); i++) {
			// Only pane actions that name a form are handled here; others fall through to the
			// checks below.
			if (own.getJSONObject(i).getString("actionId").equals(actionId) && own.getJSONObject(i).has("form"))
				return obj("redirection", redirection(openForm(d.session, data.getJSONObject("forms").getJSONObject(own.getJSONObject(i).getString("form"))), true));
		}
		// Open and delete need at least one selected row.
		if (targets == null || targets.length() == 0) throw new Fault("com.dgoi.core.dialog.ActionNotFoundException", "No record selected for " + actionId);
		if (actionId.equals("open")) {
			String objectId = targets.getString(0);
			// Looked up first, so an unknown id fails before any dialog is created.
			record(d.records, objectId);
			// The record opens in a new one-pane form in WRITE mode.
			JSONObject pane = obj("paneId", "P_OPEN", "kind", "details", "title", recordSet(d.records).getString("label"), "records", d.records, "objectId", objectId, "paneMode", "WRITE");
			JSONObject form = obj("title", pane.getString("title"), "formLayout", "TABS", "panes", new JSONArray().put(pane));
			return obj("redirection", redirection(openForm(d.session, form), true));
		}
		if (actionId.equals("delete")) {
			JSONArray rows = recordSet(d.records).getJSONArray("rows");
			// Rows are removed one at a time in target order, each found again by identity.
			for (Object t : targets) rows.remove(indexOf(rows, record(d.records, String.valueOf(t))));
			return obj("dialogProperties", obj("localRefresh", "true"));
		}
		throw new Fault("com.dgoi.core.dialog.ActionNotFoundException", "Unknown action: " + actionId);
	}

	static int indexOf(JSONArray rows, JSONObject rec) {
		// Compares by identity, which works because record() returns the very object held in rows.
		for (int i = 0; i < rows.length(); i++) if (rows.get(i) == rec) return i;
		return -1;
	}

	/** One page of rows after (FORWARD) or before (BACKWARD) fromObjectId, sorted by the pane's sort property. */
	JSONObject query(Dialog d, int maxRows, String direction, String fromObjectId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		// A copy of the rows, so sorting and filtering here never reorder the stored data.
		for (Object o : recordSet(d.records).getJSONArray("rows")) rows.add((JSONObject) o);
		if (d.pane.has("sort")) {
			String key = d.pane.getString("sort");
			// Sort keys compare as text, so "10" sorts before "9". List.sort is stable, so equal
			// keys keep data order.
			rows.sort((a, b) -> sortKey(a.opt(key)).compareTo(sortKey(b.opt(key))));
		}
		// Filters with the stored find record S1; its sort columns, when set, replace the pane
		// sort.
		if (d.pane.has("search")) search(rows, record(d.pane.getString("search"), "S1"));
		int anchor = -1;
		if (fromObjectId != null && fromObjectId.startsWith("CALENDAR:")) {
			// a calendar pane asks in the anchor's place for the rows whose start date is in CALENDAR:y-M-d:y-M-d
			String[] range = fromObjectId.split(":");
			// The start-date property name comes from the pane's def.
			String day = d.pane.getJSONObject("def").getString("startDateProperty");
			java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("y-M-d");
			java.time.LocalDate first = java.time.LocalDate.parse(range[1], f), last = java.time.LocalDate.parse(range[2], f);
			// Rows without a start-date object are dropped; both range ends are inclusive. The
			// anchor stays -1, so paging starts at the first row.
			rows.removeIf(row -> row.optJSONObject(day) == null
					|| java.time.LocalDate.parse(row.getJSONObject(day).getString("value")).isBefore(first)
					|| java.time.LocalDate.parse(row.getJSONObject(day).getString("value")).isAfter(last));
		} else if (fromObjectId != null) {
			// The anchor is the anchor row's index in the sorted, filtered list; the page starts
			// after it or ends before it.
			anchor = rows.indexOf(record(d.records, fromObjectId));
		}
		int from, to;
		if (direction.equals("BACKWARD")) {
			// Example with 25 rows and maxRows 10: BACKWARD with no anchor gives rows 15 to 25
			// with hasMore true, and BACKWARD from index 10 gives 0 to 10 with hasMore false.
			to = anchor < 0 ? rows.size() : anchor;
			from = Math.max(0, to - maxRows);
		} else {
			// FORWARD with no anchor gives 0 to 10 and hasMore true; from index 9 it gives 10 to
			// 20; from index 19 it gives 20 to 25 and hasMore false.
			from = anchor + 1;
			to = Math.min(rows.size(), from + maxRows);
		}
		JSONArray records = new JSONArray();
		// Each row goes out with its objectId and its values in definition order.
		for (JSONObject rec : rows.subList(from, to)) records.put(obj("objectId", rec.getString("objectId"), "properties", values(d.records, rec)));
		boolean hasMore = direction.equals("BACKWARD") ? from > 0 : to < rows.size();
		return obj("queryRecordDef", queryRecordDef(d), "queryRecords", list("WSQueryRecord", records), "hasMore", hasMore);
	}

	/** Keeps the rows with the find record's keyword in a text value, ordered by its sort columns in their sequence. */
	static void search(List<JSONObject> rows, JSONObject find) {
		// A null keyword becomes the empty string, which every text contains.
		String keyword = find.isNull("keyword") ? "" : find.getString("keyword").toLowerCase();
		rows.removeIf(row -> {
			// Only plain string values other than objectId are searched. A row with no such value
			// is dropped even when the keyword is empty.
			for (String k : row.keySet()) if (!k.equals("objectId") && row.get(k) instanceof String && ((String) row.get(k)).toLowerCase().contains(keyword)) return false;
			return true;
		});
		List<String> columns = new ArrayList<String>();
		// Sort columns are the find keys ending in _SORT_SEQUENCE with a non-null number.
		for (String k : find.keySet()) if (k.endsWith("_SORT_SEQUENCE") && !find.isNull(k)) columns.add(k);
		// Example: CITY_SORT_SEQUENCE 1 and NAME_SORT_SEQUENCE 2 sort by CITY, then NAME.
		columns.sort((a, b) -> Integer.compare(find.getInt(a), find.getInt(b)));
		Comparator<JSONObject> order = null;
		for (String column : columns) {
			String name = column.substring(0, column.length() - "_SORT_SEQUENCE".length());
			Comparator<JSONObject> c = (a, b) -> sortKey(a.opt(name)).compareTo(sortKey(b.opt(name)));
			// Descending unless NAME_SORT_DIRECTION is exactly "ASCENDING", so an absent direction
			// sorts descending.
			if (!"ASCENDING".equals(find.optString(name + "_SORT_DIRECTION"))) c = c.reversed();
			order = order == null ? c : order.thenComparing(c);
		}
		if (order != null) rows.sort(order);
	}

	static String sortKey(Object v) {
		// Date and BinaryRef objects compare by their "value" text.
		if (v instanceof JSONObject) return ((JSONObject) v).optString("value");
		// Missing and null values give "", which sorts first in ascending order.
		return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
	}

	// ---- binaries ----

	public byte[] binary(String key) {
		// An unknown key gives zero bytes rather than a fault.
		String b64 = data.getJSONObject("binaries").optString(key, "");
		return Base64.getDecoder().decode(b64);
	}

	/** Chunk readSeq (0, 1, ...) of readLength bytes of a BinaryRef property, Base64 encoded. */
	JSONObject readProperty(String records, String objectId, String name, int readSeq, int readLength) {
		// Only properties typed as BinaryRef can be read in chunks.
		if (!propertyDef(records, name).getString("type").equals("com.dgoi.core.domain.BinaryRef"))
			throw new Fault("com.dgoi.core.dialog.PropertyNotFoundException", "Not a binary property: " + name);
		Object v = record(records, objectId).opt(name);
		// A value that is not an object reads as zero bytes, so the first chunk is empty with
		// hasMore false.
		byte[] bytes = v instanceof JSONObject ? binary(((JSONObject) v).getString("value")) : new byte[0];
		// Example: for 2500 bytes with readLength 1000, chunk 0 is 0 to 1000 with more to come,
		// chunk 2 is 2000 to 2500 with hasMore false, and chunk 3 clamps to an empty chunk.
		int from = Math.min(bytes.length, readSeq * readLength), to = Math.min(bytes.length, from + readLength);
		return obj("data", Base64.getEncoder().encodeToString(Arrays.copyOfRange(bytes, from, to)), "dataLength", to - from, "hasMore", to < bytes.length);
	}

	/** Replaces (append false) or extends (append true) a binary property with a Base64 chunk. */
	JSONObject writeProperty(Dialog d, JSONObject p) {
		String name = p.getString("propertyName");
		// A dialog without a record gets one here, through set(), which also checks the property
		// is writable.
		if (d.objectId == null) set(d, name, null);
		Object v = record(d.records, d.objectId).opt(name);
		// A new value gets the record's own key, so binaries shared with other records stay as they are.
		boolean append = p.optBoolean("append") && v instanceof JSONObject;
		// An append keeps writing to the existing key. A replacement uses records-objectId-name,
		// for example "contacts-contacts-13-PHOTO".
		String key = append ? ((JSONObject) v).getString("value") : d.records + "-" + d.objectId + "-" + name;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (append) bytes.writeBytes(binary(key));
		// The MIME decoder accepts line breaks inside the Base64 chunk.
		bytes.writeBytes(Base64.getMimeDecoder().decode(p.optString("data", "")));
		// The existing value's properties are kept when the bytes' signature gives no type.
		JSONObject properties = v instanceof JSONObject ? ((JSONObject) v).optJSONObject("properties") : null;
		// the type the bytes' own signature names (a JPEG replacing a PNG is image/jpeg), else the value's
		String type;
		// The byte-array stream supports mark and reset, which the signature check needs.
		try { type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes.toByteArray())); } catch (IOException e) { throw new UncheckedIOException(e); }
		// A recognised signature replaces the properties with just the detected mimeType.
		if (type != null) properties = obj("mimeType", type);
		set(d, name, obj("WS_PTYPE", "BinaryRef", "value", key, "properties", properties != null ? properties : obj("mimeType", "application/octet-stream")));
		// Stored after set(), so a refused write leaves the binaries untouched.
		data.getJSONObject("binaries").put(key, Base64.getEncoder().encodeToString(bytes.toByteArray()));
		return new JSONObject();
	}

	// ---- dialogs ----

	/** The dialog named by params.dialogHandle, checked against its session. */
	Dialog dialog(JSONObject p) {
		JSONObject h = p.getJSONObject("dialogHandle");
		// The session is checked first, so an expired session reports expiry even when the handle
		// is valid.
		Session s = session(h.getString("sessionHandle"));
		Dialog d = dialogs.get(h.getInt("handleValue"));
		// A closed handle, or one owned by another session, answers DIALOG_NOT_FOUND.
		if (d == null || d.session != s) throw new Fault(DIALOG_NOT_FOUND, "Dialog not found: " + h.getInt("handleValue"));
		return d;
	}

	JSONObject close(Dialog d) {
		dialogs.remove(d.handle);
		// Only direct children are removed. Closing a child alone leaves it listed in its root's
		// children.
		for (Dialog c : d.children) dialogs.remove(c.handle);
		return obj("dialogProperties", obj("destroyed", "true"));
	}

	// ---- JSON helpers ----

	/** {server} in a string becomes this server's URL in its place. */
	Object expand(Object v) {
		// Every "{server}" in the string is replaced; values that are not strings pass through
		// unchanged.
		return v instanceof String ? ((String) v).replace("{server}", url()) : v;
	}

	/** An object from key/value pairs; null values are left out. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		// Null values are left out, so optional fields disappear rather than being sent as JSON
		// null. JSONObject.NULL is not null and is kept.
		for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/**
	 * The typed list shape the client reads: WS_LTYPE names the element type, values holds the
	 * items.
	 */
	static JSONObject list(String type, JSONArray values) { return obj("WS_LTYPE", type, "values", values); }
}
