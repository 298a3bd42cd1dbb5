/*
 * A stand-in for Facebook, for trying and testing the program on a machine that can't reach it:
 * not Facebook, and no part of the program. It serves, over HTTPS on port 443, what the program
 * calls on www.facebook.com (the OAuth dialog and logout.php) and on graph.facebook.com (me,
 * a page, me/friends and the users' pictures), from the users and pages in facebook-data.txt.
 *
 * Start it from the repository's root: java stubs/FacebookStandIn.java
 * The program reaches it with -Djdk.net.hosts.file=stubs/hosts and trusts its certificate with
 * -Djavax.net.ssl.trustStore=stubs/facebook.jks -Djavax.net.ssl.trustStorePassword=standin.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FacebookStandIn {
	static final int PORT = 443;
	static final long EXPIRES_IN = 5183999;
	static final char[] PASSWORD = "standin".toCharArray();

	/** id to {name, comma-separated friend ids}, in the data file's order. */
	static final Map<String, String[]> users = new LinkedHashMap<>();
	/** page name to likes. */
	static final Map<String, String> pages = new HashMap<>();
	/** token to the id of the user it was issued to. */
	static final Map<String, String> tokens = new ConcurrentHashMap<>();
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		for (String line : Files.readAllLines(Path.of("stubs", "facebook-data.txt"))) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("user")) {
				users.put(f[1], new String[] { f[2], f[3] });
			} else if (f[0].equals("page")) {
				pages.put(f[1], f[2]);
			}
		}
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream("stubs/facebook.jks")) {
			ks.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", FacebookStandIn::handle);
		// A browser keeps idle connections open: each exchange gets a thread of its own.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Facebook stand-in on https://127.0.0.1:" + PORT + "/ with "
				+ users.size() + " users");
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path);
			if (path.equals("/dialog/oauth")) {
				dialog(ex, query);
			} else if (path.equals("/logout.php")) {
				tokens.clear();
				send(ex, 200, "text/html", "<h1>You are logged out</h1>".getBytes(StandardCharsets.UTF_8));
			} else if (path.matches("/[0-9]+/picture")) {
				picture(ex, path.split("/")[1]);
			} else {
				graph(ex, path, tokens.get(String.valueOf(query.get("access_token"))));
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * Signs in the user that the query's "user" names, or the first, and sends the browser back to
	 * redirect_uri with a fresh token in the fragment, as response_type=token asks.
	 */
	static void dialog(HttpExchange ex, Map<String, String> query) throws IOException {
		String user = query.getOrDefault("user", users.keySet().iterator().next());
		String redirect = query.get("redirect_uri");
		if (redirect == null || !users.containsKey(user)) {
			send(ex, 400, "text/html", "<h1>Invalid redirect_uri or user</h1>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String token = new BigInteger(160, random).toString(32);
		tokens.put(token, user);
		ex.getResponseHeaders().set("Location",
				redirect + "#access_token=" + token + "&expires_in=" + EXPIRES_IN);
		send(ex, 302, "text/html", new byte[0]);
	}

	static void graph(HttpExchange ex, String path, String user) throws IOException {
		String json;
		int status = 200;
		if (user == null) {
			status = 400;
			json = error("Invalid OAuth access token.", "OAuthException", 190);
		} else if (path.equals("/me")) {
			json = user(user);
		} else if (path.equals("/me/friends")) {
			StringBuilder sb = new StringBuilder("{\"data\":[");
			for (String friend : users.get(user)[1].split(",")) {
				if (!friend.isEmpty()) {
					sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(user(friend));
				}
			}
			json = sb.append("]}").toString();
		} else if (pages.containsKey(path.substring(1))) {
			String name = path.substring(1);
			json = "{\"id\":\"" + Math.abs(name.hashCode()) + "\",\"name\":" + quote(name)
					+ ",\"likes\":" + pages.get(name) + "}";
		} else {
			status = 404;
			json = error("Unsupported get request.", "GraphMethodException", 100);
		}
		send(ex, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	static String user(String id) {
		return "{\"id\":\"" + id + "\",\"name\":" + quote(users.get(id)[0])
				+ ",\"picture\":{\"data\":{\"url\":\"https://graph.facebook.com/" + id
				+ "/picture\",\"is_silhouette\":false}}}";
	}

	static String error(String message, String type, int code) {
		return "{\"error\":{\"message\":" + quote(message) + ",\"type\":\"" + type + "\",\"code\":"
				+ code + "}}";
	}

	/**
	 * A PNG made for the id: a colour taken from the id, with the user's initials on it.
	 */
	static void picture(HttpExchange ex, String id) throws IOException {
		if (!users.containsKey(id)) {
			send(ex, 404, "application/json", error("Unknown id.", "GraphMethodException", 100)
					.getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder initials = new StringBuilder();
		for (String word : users.get(id)[0].split(" ")) {
			if (!word.isEmpty() && Character.isLetter(word.charAt(0))) {
				initials.append(word.charAt(0));
			}
		}
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((Integer.parseInt(id) * 37 % 360) / 360f, 0.6f, 0.8f));
		g.fillRect(0, 0, 100, 100);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.setFont(new Font("SansSerif", Font.BOLD, 40));
		int width = g.getFontMetrics().stringWidth(initials.toString());
		g.drawString(initials.toString(), (100 - width) / 2, 64);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
