package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Instagram's legacy API, which is gone. It answers the authorize page with the
 * redirect carrying a code, exchanges that code for a token and the user, lists as the user's
 * recent media the photos in the folder it is given, and serves those photos' bytes. Start it on
 * its own with {@code main <port> <photo folder>}; the app is pointed at it with
 * -Dpicmotion.instagram.url.
 */
public class InstagramServer {

	static final String USER_ID = "1234";

	private final HttpServer server;
	private final File photos;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final String token = UUID.randomUUID().toString();

	public InstagramServer(int port, File photos) throws IOException {
		this.photos = photos;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/oauth/authorize/", this::authorize);
		server.createContext("/oauth/access_token", this::accessToken);
		server.createContext("/v1/users/", this::recentMedia);
		server.createContext("/media/", this::photo);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		return fields;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The user signs in at once: the page redirects to the app's address with a code. */
	private void authorize(HttpExchange exchange) throws IOException {
		String code = UUID.randomUUID().toString().replace("-", "");
		codes.put(code, USER_ID);
		exchange.getResponseHeaders().add("Location", form(exchange.getRequestURI().getRawQuery()).get("redirect_uri") + "?code=" + code);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private void accessToken(HttpExchange exchange) throws IOException {
		Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
		// Only the code is checked; Instagram's endpoint also required the client id, client
		// secret, grant type and redirect uri.
		String user = codes.remove(fields.get("code"));
		if (user == null) {
			send(exchange, 400, "application/json", "{\"error_message\":\"No matching code found.\"}".getBytes("UTF-8"));
			return;
		}
		send(exchange, 200, "application/json", ("{\"access_token\":\"" + token + "\",\"user\":{\"id\":\"" + user
				+ "\",\"username\":\"picmotion\",\"full_name\":\"Pic Motion\"}}").getBytes("UTF-8"));
	}

	private void recentMedia(HttpExchange exchange) throws IOException {
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		if (!exchange.getRequestURI().getPath().equals("/v1/users/" + USER_ID + "/media/recent/")
				|| !token.equals(query.get("access_token"))) {
			send(exchange, 400, "application/json", "{\"meta\":{\"code\":400}}".getBytes("UTF-8"));
			return;
		}
		StringBuilder data = new StringBuilder();
		String[] names = photos.list();
		Arrays.sort(names);
		for (String name : names) {
			String url = url() + "/media/" + name;
			data.append(data.length() == 0 ? "" : ",").append("{\"images\":{\"low_resolution\":{\"url\":\"").append(url)
					.append("\"},\"thumbnail\":{\"url\":\"").append(url).append("\"},\"standard_resolution\":{\"url\":\"")
					.append(url).append("\"}}}");
		}
		// The answer holds only the data list, with every photo in one page, and lacks the meta
		// and pagination objects Instagram's answers carried.
		send(exchange, 200, "application/json", ("{\"data\":[" + data + "]}").getBytes("UTF-8"));
	}

	private void photo(HttpExchange exchange) throws IOException {
		File file = new File(photos, exchange.getRequestURI().getPath().substring("/media/".length()));
		if (!file.isFile()) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
	}

	public static void main(String[] args) throws IOException {
		InstagramServer server = new InstagramServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Instagram stand-in at " + server.url() + ", serving the photos in " + args[1]);
	}
}
