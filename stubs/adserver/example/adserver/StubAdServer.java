/*
 * Stand-in for the house-ad server behind adserver.example, which can't be had here (an ad service is not rebuilt).
 * It listens on 127.0.0.1:80, answers /ad in MyAdView's "key:value" parts split by "-||-" with an image of its own
 * and a market link, and serves that image. The tests' hosts file points adserver.example at it.
 */
package example.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StubAdServer implements AutoCloseable {

	public static final String MARKET_URL = "https://market.android.com/details?id=rennetec.simple.stopwatchpro";

	private final HttpServer server;

	public StubAdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/ad", exchange -> send(exchange, "text/plain",
				("img:http://adserver.example/house_ad.png-||-market:" + MARKET_URL).getBytes(StandardCharsets.UTF_8)));
		server.createContext("/house_ad.png", exchange -> send(exchange, "image/png",
				Files.readAllBytes(Paths.get("stubs/adserver/house_ad.png"))));
		server.start();
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
