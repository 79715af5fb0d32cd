/*
 * Runs a loopback HTTP server that answers any request lacking a Basic Authorization header with
 * 401 and a challenge; otherwise it accepts any credentials, records the user name and URL-decoded
 * form fields, and replies with the set status, 200 by default.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push registration server (a placeholder host in the code): it asks for HTTP
 * basic credentials, takes the registration form POST, prints what it received and answers with
 * the status it is set to (200 unless told otherwise). Start it on its own with
 * {@code main [port] [status]}; the app is pointed at it with -Dpicmotion.push.url.
 */
public class PushRegistrationServer {

	/** One POST as received: the credentials and the form fields. */
	public static class Registration {
		public String user;
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
	}

	private final HttpServer server;
	private final List<Registration> received = new ArrayList<Registration>();
	private volatile int status = 200;

	public PushRegistrationServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/registerpush.php";
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public synchronized List<Registration> received() {
		return new ArrayList<Registration>(received);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"push\"");
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}
		Registration registration = new Registration();
		registration.user = new String(Base64.getDecoder().decode(auth.substring(6)), "UTF-8").split(":", 2)[0];
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		for (String pair : body.toString("UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				registration.fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		synchronized (this) {
			received.add(registration);
		}
		System.out.println("push registration from " + registration.user + ": " + registration.fields + " -> " + status);
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		PushRegistrationServer server = new PushRegistrationServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		if (args.length > 1)
			server.setStatus(Integer.parseInt(args[1]));
		System.out.println("push registration server at " + server.url());
	}
}
