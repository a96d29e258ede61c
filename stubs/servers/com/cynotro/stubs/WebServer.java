// Small working replacement for the university's web sites (the notice boards' pages and the
// files their notices link), which can't be had here. It is the JVM's http proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8118): the request line carries the absolute
// address, served from stubs/web/<host>/<path>; a query is a further folder (path/query) and a
// folder gives its index.html. Anything else is 404.
package com.cynotro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class WebServer {

	private static final Path RADICE = Paths.get("stubs", "web").toAbsolutePath().normalize();
	private static HttpServer server;

	public static synchronized void avvia() {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8118), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", WebServer::rispondi);
		server.start();
	}

	private static void rispondi(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		String percorso = uri.getPath() + (uri.getQuery() != null ? "/" + uri.getQuery() : "");
		Path file = RADICE.resolve(host + "/" + percorso).normalize();
		if (Files.isDirectory(file))
			file = file.resolve("index.html");
		byte[] corpo = file.startsWith(RADICE) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		ex.sendResponseHeaders(corpo != null ? 200 : 404, corpo != null ? corpo.length : -1);
		try (OutputStream out = ex.getResponseBody()) {
			if (corpo != null)
				out.write(corpo);
		}
	}
}
