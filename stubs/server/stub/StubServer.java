package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's HTTP server (stubs/server, see README): on 127.0.0.1 it serves the files of
 * one folder (covers, MP3s) and records the query of each /statistics request.
 */
public class StubServer {

	public final List<String> statistics = new CopyOnWriteArrayList<String>();

	public StubServer(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			reply(exchange, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
		});
		server.createContext("/statistics", exchange -> {
			statistics.add(exchange.getRequestURI().getQuery());
			reply(exchange, new byte[0]);
		});
		server.start();
	}

	private static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}
