/*
 * Device stand-in: replaces an Appium server with an Android or iOS device, Winium.Desktop.Driver with a Windows
 * desktop app, and the pCloudy device cloud; none can be had here. It speaks the JSON wire protocol (OSS-style
 * answers, so Selenium 3 and java-client 7 use the plain endpoints) for the commands TALOS's handlers send,
 * answering with the platform the session asked for. The screen of a session is its "app" file: an XML of the
 * app's elements (attributes resource-id / id / name / content-desc / text / class, bounds "[x1,y1][x2,y2]",
 * displayed / enabled / checked, checkable="true" toggles on click, onclick="target.attribute=value; …" with
 * {id} standing for that element's text). Typing and clicking change that state; a screenshot is a blank PNG.
 *
 * Start: java -cp "target/classes:target/lib/*" devicestandin.DeviceServer [--port 4723] [--device Brand|Model|Platform|Version]…
 * The pCloudy stand-in (com.ssts.pcloudy) signs in, lists and books its devices and uploads apps under /pcloudy/.
 */
package devicestandin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DeviceServer {

	static class Failure extends Exception {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static class Session {
		JSONObject capabilities;
		Document screen;
		Map<String, Element> elements = new HashMap<String, Element>();
		boolean keyboardShown;
		String context = "NATIVE_APP";
	}

	public final Map<String, Session> sessions = new HashMap<String, Session>();
	public final List<String[]> devices = new ArrayList<String[]>();
	final Map<String, String> tokens = new HashMap<String, String>();
	public final JSONArray bookings = new JSONArray();
	final Map<String, byte[]> drive = new HashMap<String, byte[]>();
	byte[] hubApp;
	String base;

	public static void main(String[] args) throws Exception {
		DeviceServer server = new DeviceServer();
		int port = 4723;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port")) {
				port = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--device")) {
				server.devices.add(args[++i].split("\\|"));
			}
		}
		server.start(port);
		System.out.println("Listening on http://localhost:" + port + "/ (device stand-in)");
		System.out.flush();
	}

	public void start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + port;
		http.createContext("/", this::handle);
		http.start();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceFirst("^/wd/hub", "");
		String method = exchange.getRequestMethod();
		byte[] raw = exchange.getRequestBody().readAllBytes();
		String sessionId = null;
		int code = 200;
		JSONObject answer = new JSONObject();
		try {
			Object value;
			if (path.startsWith("/pcloudy/")) {
				value = pCloudy(path.substring(9), exchange.getRequestURI(), raw);
			} else {
				JSONObject body = raw.length > 0 && raw[0] == '{' ? new JSONObject(new String(raw, StandardCharsets.UTF_8))
						: new JSONObject();
				String[] parts = path.replaceAll("^/|/$", "").split("/");
				if (parts.length == 1 && parts[0].equals("session") && method.equals("POST")) {
					sessionId = UUID.randomUUID().toString();
					value = newSession(sessionId, body);
				} else if (parts[0].equals("status")) {
					value = new JSONObject().put("ready", true);
				} else if (parts.length >= 2 && parts[0].equals("session")) {
					sessionId = parts[1];
					Session session = sessions.get(sessionId);
					if (session == null) {
						throw new Failure(6, "No session " + sessionId);
					}
					String command = String.join("/", java.util.Arrays.copyOfRange(parts, 2, parts.length));
					value = command(sessionId, session, method, command, body);
				} else {
					throw new Failure(9, "Unknown command " + method + " " + path);
				}
			}
			answer.put("status", 0).put("value", value == null ? JSONObject.NULL : value);
		} catch (Failure failure) {
			code = 500;
			answer.put("status", failure.status).put("value", new JSONObject().put("message", failure.getMessage()));
		} catch (Exception e) {
			code = 500;
			answer.put("status", 13).put("value", new JSONObject().put("message", String.valueOf(e)));
		}
		if (sessionId != null) {
			answer.put("sessionId", sessionId);
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private JSONObject newSession(String sessionId, JSONObject body) throws Exception {
		JSONObject capabilities = body.optJSONObject("desiredCapabilities");
		if (capabilities == null) {
			capabilities = new JSONObject();
		}
		Session session = new Session();
		String app = capabilities.optString("app", "");
		byte[] screen = !app.isEmpty() && new File(app).isFile() ? java.nio.file.Files.readAllBytes(new File(app).toPath())
				: drive.containsKey(new File(app).getName()) ? drive.get(new File(app).getName())
						: hubApp != null ? hubApp : "<app/>".getBytes(StandardCharsets.UTF_8);
		session.screen = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(screen));
		String platform = capabilities.optString("platformName", "");
		if (platform.equalsIgnoreCase("ios")) {
			capabilities.put("platformName", "iOS").put("automationName", "XCUITest");
		} else if (platform.equalsIgnoreCase("android")) {
			capabilities.put("platformName", "Android").put("automationName", "UIAutomator2");
		}
		session.capabilities = capabilities;
		sessions.put(sessionId, session);
		return capabilities;
	}

	private Object command(String sessionId, Session session, String method, String command, JSONObject body)
			throws Exception {
		Matcher elementCommand = Pattern.compile("element/([^/]+)/(.+)").matcher(command);
		if (method.equals("DELETE") && command.isEmpty()) {
			sessions.remove(sessionId);
			return null;
		}
		if (command.isEmpty()) {
			return session.capabilities;
		}
		if (elementCommand.matches() && !elementCommand.group(1).equals("active")) {
			Element element = session.elements.get(elementCommand.group(1));
			if (element == null) {
				throw new Failure(10, "Stale element " + elementCommand.group(1));
			}
			return elementCommand(session, element, method, elementCommand.group(2), body);
		}
		switch (method + " " + command) {
		case "POST element":
			return reference(session, find(session, session.screen.getDocumentElement(), body, true).get(0));
		case "POST elements":
			return references(session, find(session, session.screen.getDocumentElement(), body, false));
		case "GET screenshot":
			return screenshot(session);
		case "GET source":
			java.io.StringWriter source = new java.io.StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(session.screen),
					new StreamResult(source));
			return source.toString();
		// Back only hides the keyboard in this stub, unlike Appium, where back also navigates
		// within the app.
		case "POST back":
			session.keyboardShown = false;
			return null;
		case "POST appium/device/hide_keyboard":
			if (!session.keyboardShown) {
				throw new Failure(13, "Soft keyboard not present, cannot hide keyboard");
			}
			session.keyboardShown = false;
			return null;
		case "GET appium/device/is_keyboard_shown":
			return session.keyboardShown;
		// Launch, close and reset only hide the keyboard here. The screen keeps its typed text and
		// toggles, unlike Appium, where a reset clears the app's state.
		case "POST appium/app/launch":
		case "POST appium/app/close":
		case "POST appium/app/reset":
			session.keyboardShown = false;
			return null;
		case "POST appium/device/app_installed":
			String bundle = body.optString("bundleId", body.optString("appId", ""));
			return bundle.equals(session.capabilities.optString("appPackage"))
					|| bundle.equals(session.capabilities.optString("bundleId"));
		// Only NATIVE_APP is listed and accepted, unlike Appium, which also offers the WEBVIEW
		// contexts of a hybrid app or browser.
		case "GET contexts":
			return new JSONArray().put("NATIVE_APP");
		case "GET context":
			return session.context;
		case "POST context":
			if (!body.optString("name").equals("NATIVE_APP")) {
				throw new Failure(35, "No such context found: " + body.optString("name"));
			}
			session.context = body.getString("name");
			return null;
		case "GET alert_text":
			return alert(session).getAttribute("text");
		case "POST alert_text":
			alert(session).setAttribute("text", keys(body));
			return null;
		case "POST accept_alert":
		case "POST dismiss_alert":
			Element alert = alert(session);
			alert.getParentNode().removeChild(alert);
			return null;
		case "POST touch/perform":
			touch(session, body.getJSONArray("actions"));
			return null;
		case "POST touch/multi/perform":
			JSONArray fingers = body.getJSONArray("actions");
			for (int i = 0; i < fingers.length(); i++) {
				touch(session, fingers.getJSONArray(i));
			}
			return null;
		// Scripts are not run in this stub and always answer null, unlike Appium, which runs them,
		// including its mobile: commands.
		case "POST execute":
		case "POST execute_sync":
			return null;
		// Timeouts are accepted and ignored here. Appium keeps retrying a find for the implicit
		// wait, while this stub fails a find at once.
		case "POST timeouts":
		case "POST timeouts/implicit_wait":
			return null;
		default:
			if (command.startsWith("window") && command.endsWith("size")) {
				Element root = session.screen.getDocumentElement();
				return new JSONObject().put("width", number(root.getAttribute("width"), 1080)).put("height",
						number(root.getAttribute("height"), 1920));
			}
			throw new Failure(9, "Unknown command " + method + " " + command);
		}
	}

	private Object elementCommand(Session session, Element element, String method, String command, JSONObject body)
			throws Exception {
		switch (method + " " + command) {
		case "POST element":
			return reference(session, find(session, element, body, true).get(0));
		case "POST elements":
			return references(session, find(session, element, body, false));
		case "POST click":
			if (element.getAttribute("enabled").equals("false")) {
				throw new Failure(12, "Element is not enabled");
			}
			click(session, element);
			return null;
		case "POST value":
			element.setAttribute("text", text(element) + keys(body));
			session.keyboardShown = true;
			return null;
		case "POST clear":
			element.setAttribute("text", "");
			return null;
		case "GET text":
			return text(element);
		case "GET name":
			return element.getTagName();
		case "GET displayed":
			return !element.getAttribute("displayed").equals("false");
		case "GET enabled":
			return !element.getAttribute("enabled").equals("false");
		case "GET selected":
			return element.getAttribute("selected").equals("true") || element.getAttribute("checked").equals("true");
		case "GET location":
		case "GET location_in_view":
			int[] bounds = bounds(element);
			return new JSONObject().put("x", bounds[0]).put("y", bounds[1]);
		case "GET size":
			bounds = bounds(element);
			return new JSONObject().put("width", bounds[2] - bounds[0]).put("height", bounds[3] - bounds[1]);
		case "GET rect":
			bounds = bounds(element);
			return new JSONObject().put("x", bounds[0]).put("y", bounds[1]).put("width", bounds[2] - bounds[0])
					.put("height", bounds[3] - bounds[1]);
		default:
			if (command.startsWith("attribute/")) {
				String name = command.substring(10);
				if (name.equals("text") || name.equals("value")) {
					return text(element);
				}
				if (element.hasAttribute(name)) {
					return element.getAttribute(name);
				}
				return name.equals("checked") || name.equals("selected") ? "false"
						: name.equals("enabled") || name.equals("displayed") ? "true" : null;
			}
			throw new Failure(9, "Unknown command " + method + " element/" + command);
		}
	}

	/* Elements that match the locator, searched under the given element */
	private List<Element> find(Session session, Element root, JSONObject body, boolean one) throws Exception {
		String using = body.getString("using");
		String value = body.getString("value");
		List<Element> found = new ArrayList<Element>();
		if (using.equals("xpath")) {
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(value,
					root == session.screen.getDocumentElement() ? session.screen : root, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i) instanceof Element) {
					found.add((Element) nodes.item(i));
				}
			}
		} else {
			NodeList all = root.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				Element element = (Element) all.item(i);
				if (matches(element, using, value)) {
					found.add(element);
				}
			}
		}
		if (one && found.isEmpty()) {
			throw new Failure(7, "An element could not be located on the page using the given search parameters ("
					+ using + "=" + value + ")");
		}
		return found;
	}

	private static boolean matches(Element element, String using, String value) throws Failure {
		String resourceId = element.getAttribute("resource-id");
		switch (using) {
		case "id":
			return value.equals(resourceId) || resourceId.endsWith(":id/" + value) || value.equals(element.getAttribute("id"));
		case "name":
			return value.equals(element.getAttribute("name")) || value.equals(element.getAttribute("text"));
		case "accessibility id":
			return value.equals(element.getAttribute("content-desc")) || value.equals(element.getAttribute("name"));
		case "class name":
			return value.equals(element.getTagName()) || value.equals(element.getAttribute("class"));
		case "link text":
			return value.equals(text(element));
		case "partial link text":
			return text(element).contains(value);
		default:
			throw new Failure(32, "Locator strategy " + using + " is not supported by this device");
		}
	}

	private static JSONObject reference(Session session, Element element) {
		for (Map.Entry<String, Element> known : session.elements.entrySet()) {
			if (known.getValue() == element) {
				return new JSONObject().put("ELEMENT", known.getKey());
			}
		}
		String id = Integer.toString(session.elements.size() + 1);
		session.elements.put(id, element);
		return new JSONObject().put("ELEMENT", id);
	}

	private static JSONArray references(Session session, List<Element> elements) {
		JSONArray references = new JSONArray();
		for (Element element : elements) {
			references.put(reference(session, element));
		}
		return references;
	}

	static String text(Element element) {
		if (element.hasAttribute("text")) {
			return element.getAttribute("text");
		}
		StringBuilder text = new StringBuilder();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE) {
				text.append(child.getNodeValue());
			}
		}
		return text.toString().trim();
	}

	/* The typed text; Selenium's special keys (private use characters) are not text */
	private static String keys(JSONObject body) {
		Object value = body.opt("value");
		StringBuilder keys = new StringBuilder();
		if (value instanceof JSONArray) {
			for (Object key : (JSONArray) value) {
				keys.append(key);
			}
		} else if (value != null) {
			keys.append(value);
		} else {
			keys.append(body.optString("text"));
		}
		return keys.toString().replaceAll("[\\uE000-\\uF8FF]", "");
	}

	private static int number(String value, int otherwise) {
		return value.matches("\\d+") ? Integer.parseInt(value) : otherwise;
	}

	private static int[] bounds(Element element) {
		Matcher bounds = Pattern.compile("\\[(\\d+),(\\d+)\\]\\[(\\d+),(\\d+)\\]").matcher(element.getAttribute("bounds"));
		if (bounds.matches()) {
			return new int[] { Integer.parseInt(bounds.group(1)), Integer.parseInt(bounds.group(2)),
					Integer.parseInt(bounds.group(3)), Integer.parseInt(bounds.group(4)) };
		}
		return new int[] { 0, 0, 0, 0 };
	}

	/* Clicking toggles a checkable element and runs its onclick assignments */
	private void click(Session session, Element element) throws Failure {
		if (element.getAttribute("checkable").equals("true")) {
			element.setAttribute("checked", Boolean.toString(!element.getAttribute("checked").equals("true")));
		}
		for (String assignment : element.getAttribute("onclick").split(";")) {
			Matcher statement = Pattern.compile("\\s*([^.=\\s]+)\\.([^=\\s]+)\\s*=(.*)").matcher(assignment);
			if (!statement.matches()) {
				continue;
			}
			String value = statement.group(3).trim();
			Matcher reference = Pattern.compile("\\{([^}]+)\\}").matcher(value);
			StringBuffer resolved = new StringBuffer();
			while (reference.find()) {
				List<Element> source = byId(session, reference.group(1));
				reference.appendReplacement(resolved, Matcher.quoteReplacement(source.isEmpty() ? "" : text(source.get(0))));
			}
			reference.appendTail(resolved);
			for (Element target : byId(session, statement.group(1))) {
				target.setAttribute(statement.group(2), resolved.toString());
			}
		}
	}

	private static List<Element> byId(Session session, String id) throws Failure {
		List<Element> found = new ArrayList<Element>();
		NodeList all = session.screen.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			if (matches((Element) all.item(i), "id", id)) {
				found.add((Element) all.item(i));
			}
		}
		return found;
	}

	private static Element alert(Session session) throws Failure {
		NodeList alerts = session.screen.getElementsByTagName("alert");
		if (alerts.getLength() == 0) {
			throw new Failure(27, "No alert is open");
		}
		return (Element) alerts.item(0);
	}

	/* A press, long press or tap at a point clicks the element whose bounds hold it */
	private void touch(Session session, JSONArray actions) throws Failure {
		for (int i = 0; i < actions.length(); i++) {
			JSONObject action = actions.getJSONObject(i);
			JSONObject options = action.optJSONObject("options");
			// Moves, and so swipes and scrolls, change nothing in this stub, unlike a real device,
			// where they scroll the screen.
			if (options == null || !action.getString("action").matches("press|longPress|tap")) {
				continue;
			}
			Element target = options.has("element") ? session.elements.get(options.get("element").toString()) : null;
			NodeList all = session.screen.getElementsByTagName("*");
			for (int j = all.getLength() - 1; target == null && j >= 0; j--) {
				int[] bounds = bounds((Element) all.item(j));
				int x = options.optInt("x"), y = options.optInt("y");
				if (x >= bounds[0] && x < bounds[2] && y >= bounds[1] && y < bounds[3]) {
					target = (Element) all.item(j);
				}
			}
			if (target != null) {
				click(session, target);
			}
		}
	}

	private static String screenshot(Session session) throws IOException {
		Element root = session.screen.getDocumentElement();
		BufferedImage blank = new BufferedImage(number(root.getAttribute("width"), 1080) / 4,
				number(root.getAttribute("height"), 1920) / 4, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics graphics = blank.getGraphics();
		graphics.setColor(java.awt.Color.WHITE);
		graphics.fillRect(0, 0, blank.getWidth(), blank.getHeight());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(blank, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}

	/* The pCloudy device cloud: its devices are this stand-in's */
	private Object pCloudy(String operation, URI uri, byte[] raw) throws Exception {
		JSONObject body = operation.equals("upload") || raw.length == 0 ? new JSONObject()
				: new JSONObject(new String(raw, StandardCharsets.UTF_8));
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], java.net.URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", "UTF-8"));
		}
		String token = body.optString("token", query.getOrDefault("token", ""));
		if (operation.equals("login")) {
			if (body.optString("email").isEmpty() || body.optString("key").isEmpty()) {
				throw new Failure(13, "Sign-in needs an email and a key");
			}
			token = UUID.randomUUID().toString();
			tokens.put(token, body.getString("email"));
			return new JSONObject().put("token", token);
		}
		if (operation.equals("bookings")) {
			return bookings;
		}
		if (!tokens.containsKey(token)) {
			throw new Failure(13, "Invalid or revoked token");
		}
		switch (operation) {
		case "devices":
			JSONArray list = new JSONArray();
			for (String[] device : devices) {
				boolean booked = false;
				for (int i = 0; i < bookings.length(); i++) {
					booked |= bookings.getJSONObject(i).getString("device").equals(fullName(device))
							&& bookings.getJSONObject(i).getString("state").equals("booked");
				}
				if (device[2].equalsIgnoreCase(body.optString("platform")) && !(booked && body.optBoolean("available"))) {
					list.put(new JSONObject().put("full_name", fullName(device)).put("manufacturer", device[0])
							.put("display_name", device[1]).put("platform", device[2]).put("version", device[3]));
				}
			}
			return new JSONObject().put("devices", list);
		case "book":
			for (String[] device : devices) {
				if (fullName(device).equals(body.getString("device"))) {
					bookings.put(new JSONObject().put("token", token).put("device", fullName(device))
							.put("session", body.optString("session")).put("minutes", body.optInt("minutes"))
							.put("state", "booked"));
					return new JSONObject().put("deviceName", device[1]);
				}
			}
			throw new Failure(13, "No device " + body.getString("device"));
		case "apps":
			return new JSONObject().put("found", drive.containsKey(body.getString("file")));
		case "upload":
			drive.put(query.get("file"), raw);
			return new JSONObject().put("file", query.get("file"));
		case "hub":
			if (body.has("app")) {
				hubApp = drive.get(body.getString("app"));
			}
			return new JSONObject().put("endpoint", base + "/wd/hub");
		case "release":
			for (int i = 0; i < bookings.length(); i++) {
				if (bookings.getJSONObject(i).getString("token").equals(token)) {
					bookings.getJSONObject(i).put("state", "released");
				}
			}
			return new JSONObject();
		case "revoke":
			tokens.remove(token);
			return new JSONObject();
		default:
			throw new Failure(9, "Unknown pCloudy operation " + operation);
		}
	}

	private static String fullName(String[] device) {
		return device[0] + "_" + device[1] + "_" + device[2] + "_" + device[3];
	}
}
