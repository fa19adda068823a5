/*
 * Stand-in for the Cosmic4 tracking server (an ad service, not reachable here): a local HTTP
 * listener on the port of the cosmic_tracking_url resource that answers every request with the
 * status set (200 unless told otherwise) and records the URLs it was asked.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackingServerStandIn {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public volatile int status = 200;
	private final HttpServer server;

	public TrackingServerStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
