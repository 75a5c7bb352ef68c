// Stand-in for the Mango ad server, an ad service that isn't rebuilt here. It listens on
// 127.0.0.1, answers each request with the file of the same path under the folder it is given
// (404 when there is none), and keeps a line "METHOD path body" for every request it gets.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MangoAdServer {

	private final HttpServer server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Starts serving folder on 127.0.0.1:port; port 0 takes a free one. */
	public MangoAdServer(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(exchange.getRequestMethod() + " " + path + " " + body);
			File file = new File(folder, path);
			byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, answer.length == 0 ? -1 : answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
	}

	/** The address to give the app in the mangoe.server setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public List<String> requests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}
}
