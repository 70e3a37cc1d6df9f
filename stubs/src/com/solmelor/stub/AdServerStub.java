/*
 * Stand-in for the ad server, not the real service: a plain HTTP server on the JDK's own
 * com.sun.net.httpserver that answers the SDK's five paths (RequesMethod) from the data files in
 * stubs/data, and serves the placeholder images and pages those files name. Every URL it hands out
 * carries its own address ("{base}" in the data files). It prints each request's path and
 * parameters, so reports can be seen.
 *
 * Start: java stubs/src/com/solmelor/stub/AdServerStub.java PORT [DATA_DIR]
 */
package com.solmelor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServerStub {
	private static final String OK = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"state\":1}}";
	private static final String UNKNOWN_KEY = "{\"code\":10001,\"msg\":\"unknown app_key\"}";

	/** Every request line printed so far */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;
	private final Path data;
	private final String base;

	public static void main(String[] args) throws IOException {
		AdServerStub stub = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("ad server stand-in at " + stub.base());
	}

	public static AdServerStub start(int port, Path data) throws IOException {
		return new AdServerStub(port, data);
	}

	private AdServerStub(int port, Path data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address the SDK is pointed at: RequestConfig.SERVER_BASE */
	public String base() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String line = exchange.getRequestMethod() + " " + path + " " + params;
		requests.add(line);
		System.out.println(line);
		try {
			if (path.startsWith("/images/") || path.startsWith("/pages/")) {
				Path file = data.resolve(path.substring(1)).normalize();
				if (!file.startsWith(data.normalize()) || !Files.isRegularFile(file)) {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else if (path.endsWith(".png")) {
					send(exchange, 200, "image/png", Files.readAllBytes(file));
				} else {
					sendText(exchange, "text/html; charset=utf-8", read(file.toString().substring(data.toString().length() + 1)));
				}
				return;
			}
			String types = appAdTypes(params.get("app_key"));
			if (types == null) {
				sendText(exchange, "application/json", UNKNOWN_KEY);
			} else if (path.equals("/universal/property")) {
				sendText(exchange, "application/json", read("init.json")
						.replace("{servertime}", String.valueOf(System.currentTimeMillis() / 1000)));
			} else if (path.equals("/universal/ad/get")) {
				String type = params.getOrDefault("type_id", "");
				boolean served = types.contains("\"" + type + "\"");
				String file = type.equals("1") ? "wall.json" : "interstitial.json";
				sendText(exchange, "application/json", served && (type.equals("1") || type.equals("2"))
						? read(file) : "{\"code\":0,\"msg\":\"ok\",\"data\":{\"ads\":[]}}");
			} else if (path.equals("/universal/device/install") || path.equals("/universal/device/user")
					|| path.equals("/universal/event")) {
				sendText(exchange, "application/json", OK);
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The ad types apps.json lists for this app key (as JSON text), or null for an unknown key */
	private String appAdTypes(String appKey) throws IOException {
		if (appKey == null) {
			return null;
		}
		Matcher m = Pattern.compile("\"" + Pattern.quote(appKey) + "\"\\s*:\\s*(\\[[^\\]]*\\])").matcher(read("apps.json"));
		return m.find() ? m.group(1) : null;
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8).replace("{base}", base);
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new TreeMap<>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void sendText(HttpExchange exchange, String type, String body) throws IOException {
		send(exchange, 200, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
