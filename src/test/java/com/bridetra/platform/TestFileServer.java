package com.bridetra.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * A file server on 127.0.0.1 for the download tests. Paths: /file… honours Range, /whole… ignores it, /redirect…
 * answers 302 to /file, /error… answers 500.
 */
public class TestFileServer implements Closeable {

	private static final int PIECE = 64 * 1024;

	public final byte[] data;
	/** Every request's path and Range header, as "path bytes=a-b". */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** Pause after each 64 KiB sent, to keep a download running. */
	public volatile int delayMs;
	/** The next whole-file answer breaks off after its first 64 KiB. */
	public volatile boolean cutNextWhole;
	private final HttpServer server;

	public TestFileServer(int size) throws IOException {
		data = new byte[size];
		// Seeding with the size gives the same bytes for the same size on every run. Tests still
		// compare against data, never against fixed values.
		new Random(size).nextBytes(data);
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request gets its own thread, so a delayed answer does not hold up parallel range
		// requests from other workers.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Waits up to 20 s for the condition. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// The deadline is checked only between polls, so a slow condition can run past 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String range = exchange.getRequestHeaders().getFirst("Range");
		requests.add(path + " " + range);
		if (path.startsWith("/redirect") || path.startsWith("/error")) {
			// a short body, as servers send with these answers
			exchange.getResponseHeaders().add("Location", url("/file"));
			exchange.sendResponseHeaders(path.startsWith("/error") ? 500 : 302, 2);
			exchange.getResponseBody().write("no".getBytes());
			exchange.close();
			return;
		}
		int from = 0;
		int to = data.length - 1;
		if (range != null && path.startsWith("/file")) {
			// Only the form bytes=a-b, with both bounds present, is understood.
			String[] bounds = range.substring("bytes=".length()).split("-");
			from = Integer.parseInt(bounds[0]);
			// The end is clamped to the last byte. For a 1000-byte file, bytes=0-102399 answers
			// Content-Range bytes 0-999/1000 with 1000 bytes.
			to = Math.min(Integer.parseInt(bounds[1]), data.length - 1);
			exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			exchange.sendResponseHeaders(206, to - from + 1);
		} else {
			exchange.sendResponseHeaders(200, data.length);
			if (cutNextWhole) {
				// The flag is cleared before writing, so only one answer is cut and the retry gets
				// the whole file.
				cutNextWhole = false;
				exchange.getResponseBody().write(data, 0, PIECE);
				exchange.getResponseBody().flush();
				throw new IOException("cut off"); // the server then drops the connection
			}
		}
		try (OutputStream out = exchange.getResponseBody()) {
			// Sends 64 KiB pieces, with a shorter last one. For example, 0-99999 goes out as 65536
			// then 34464 bytes.
			for (int offset = from; offset <= to; offset += PIECE) {
				out.write(data, offset, Math.min(PIECE, to + 1 - offset));
				if (delayMs > 0) {
					Thread.sleep(delayMs);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the client stopped reading
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
