/*
 * STAND-IN for the log server (see README). The parts' Loggers POST their logs to fixed URLs
 * (http://logs.example:8080/log/log, http://logserver.example:8080/log/log) that cannot be reached here.
 * This small HTTP server on 127.0.0.1 takes that POST, prints it, appends it to a file and answers 200.
 * The emulator is pointed at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * Usage: java -cp stubs.jar fi.bridarex.j2me.stubs.LogServer [port [file]]   (defaults: 8080, logserver.log)
 */
package fi.bridarex.j2me.stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class LogServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String file = args.length > 1 ? args[1] : "logserver.log";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/log/log", exchange -> receive(exchange, file));
		server.start();
		System.out.println("log server on 127.0.0.1:" + server.getAddress().getPort() + ", keeping logs in " + file);
	}

	private static synchronized void receive(HttpExchange exchange, String file) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
		}
		String head = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " (" + body.size() + " bytes)\n";
		String text = head + printable(body.toByteArray()) + "\n";
		System.out.print(text);
		System.out.flush();
		try (OutputStream out = new FileOutputStream(file, true)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		byte[] answer = "OK".getBytes(StandardCharsets.US_ASCII);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** The body as text: the Loggers write it with DataOutputStream, so length prefixes show as '.'. */
	private static String printable(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length);
		for (char c : new String(data, StandardCharsets.UTF_8).toCharArray()) {
			sb.append(c == '\n' || c == '\t' || c >= ' ' && c != 0x7f ? c : '.');
		}
		return sb.toString();
	}
}
