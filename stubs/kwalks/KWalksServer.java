package kwalks;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the kWalks server (outside service that can't be had), as called by KWalksWrapper
 * with local=false: an HTTP server on the loopback address answering a POST of the kWalks input
 * text on /kWalks with the relevances text the kWalks program prints (see KWalks).
 * Usage: KWalksServer [port] (default 8095; 0 picks a free port, printed on start).
 */
public class KWalksServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
		System.out.println("kWalks server listening on http://127.0.0.1:" + server.getAddress().getPort() + "/kWalks");
	}

	/**
	 * Starts the server on 127.0.0.1.
	 * @param port port, 0 for a free one
	 * @return the running server
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/kWalks", exchange -> {
			byte[] answer;
			int status = 200;
			try {
				answer = KWalks.compute(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			} catch (RuntimeException e) {
				status = 400;
				answer = ("bad kWalks input: " + e).getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return server;
	}
}
