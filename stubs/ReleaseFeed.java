/*
 * Stand-in for the download site's release feed (CConstants.sfDownloadRSS), which can't be
 * reached here. Serves, on 127.0.0.1, an RSS 2.0 feed of the files in FOLDER as they are at each
 * request: newest first by modification time, at most 20. The program reaches it through the
 * JVM's proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 *
 * Run: java stubs/ReleaseFeed.java PORT FOLDER
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ReleaseFeed {
	public static void main(String[] args) throws IOException {
		final int port = Integer.parseInt(args[0]);
		final File folder = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		System.out.println("Release feed of " + folder.getAbsolutePath() + " on 127.0.0.1:" + port);
	}

	private static void answer(HttpExchange exchange, File folder) throws IOException {
		File[] files = folder.listFiles(File::isFile);
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		String site = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n");
		for (int i = 0; i < Math.min(20, files.length); i++) {
			String name = escape(files[i].getName());
			rss.append("<item><title>/").append(name).append("</title>")
					.append("<link>").append(site).append(name).append("/download</link>")
					.append("<pubDate>").append(rfc822.format(new Date(files[i].lastModified()))).append("</pubDate></item>\n");
		}
		rss.append("</channel></rss>\n");
		byte[] body = rss.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
