// Stand-in for the app's web services and web site: one HTTP server on 127.0.0.1 ports 80, 8080 and
// 8088 (every host name of stubs/hosts) serving the SOAP operations (POST <Service>.asmx, dispatched on
// the first element inside the SOAP Body), the form operations (POST <Service>.asmx/<op>, bare JSON
// or text replies) and the site files under /site on the class path. The work is done by Store.
package com.example.mbcorderapp.backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Backend implements HttpHandler {
	private static Store store;
	private static boolean started;

	public static synchronized Store store() {
		if (store == null)
			store = new Store();
		return store;
	}

	/** Starts the server once; a port already bound (by a copy of this class in another class loader) is left alone. */
	public static synchronized void start() {
		if (started)
			return;
		started = true;
		final Backend handler = new Backend();
		store();
		// The server threads inherit daemon status from the thread that starts them: they must not keep the JVM up.
		Thread starter = new Thread() {
			public void run() {
				for (int port : new int[] { 80, 8080, 8088 }) {
					try {
						HttpServer server = HttpServer.create(
								new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
						server.createContext("/", handler);
						server.start();
					} catch (IOException e) {
						// already bound: served by the first copy of the backend in this JVM
					}
				}
			}
		};
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = read(exchange.getRequestBody());
			int asmx = path.indexOf(".asmx");
			if (asmx < 0 || !exchange.getRequestMethod().equals("POST"))
				site(exchange, path);
			else if (path.length() <= asmx + 6)
				soap(exchange, body);
			else
				form(exchange, path.substring(asmx + 6), body);
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	void soap(HttpExchange exchange, byte[] body) throws IOException {
		String op = "Unknown";
		Map<String, String> params = new HashMap<String, String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node bodyElement = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body))
					.getElementsByTagNameNS("*", "Body").item(0);
			Element operation = next(bodyElement.getFirstChild());
			op = operation.getLocalName();
			for (Element e = next(operation.getFirstChild()); e != null; e = next(e.getNextSibling()))
				params.put(e.getLocalName(), e.getTextContent());
		} catch (Exception e) {
			// not a SOAP request: answered as an unknown operation
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
				+ "<" + op + "Response xmlns=\"http://tempuri.org/\">" + store().soap(op, params)
				+ "</" + op + "Response></soap:Body></soap:Envelope>";
		send(exchange, 200, "application/soap+xml; charset=utf-8", xml.getBytes("UTF-8"));
	}

	void form(HttpExchange exchange, String op, byte[] body) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String all = new String(body, "UTF-8") + (query == null ? "" : "&" + query);
		for (String pair : all.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		Object reply = store().form(op, params);
		if (reply instanceof String)
			send(exchange, 200, "text/plain; charset=utf-8", ((String) reply).getBytes("UTF-8"));
		else
			send(exchange, 200, "application/json; charset=utf-8", new ObjectMapper().writeValueAsBytes(reply));
	}

	void site(HttpExchange exchange, String path) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = path.contains("..") || !name.contains(".") ? null : store().siteFile(path);
		if (body == null) {
			send(exchange, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes("UTF-8"));
			return;
		}
		String type = name.endsWith(".html") ? "text/html; charset=UTF-8" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".txt") ? "text/plain; charset=UTF-8"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(exchange, 200, type, body);
	}

	static Element next(Node node) {
		while (node != null && !(node instanceof Element))
			node = node.getNextSibling();
		return (Element) node;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
