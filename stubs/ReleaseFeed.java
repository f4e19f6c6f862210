/*
 * Stand-in for the download site's release feed (CConstants.sfDownloadRSS, an https address),
 * which can't be reached here. Listens on 127.0.0.1 as an HTTPS proxy: it takes the CONNECT for
 * the feed's host, answers TLS itself with a certificate for that host, and serves an RSS 2.0
 * feed of the files in FOLDER as they are at each request: newest first by modification time, at
 * most 20. The key and certificate are made with the JDK's keytool into KEYSTORE (PKCS12,
 * password "changeit") when that file does not exist; the program trusts it as its trust store.
 * The program reaches it through the JVM's settings:
 *   -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT
 *   -Djavax.net.ssl.trustStore=KEYSTORE -Djavax.net.ssl.trustStorePassword=changeit
 *
 * Run: java stubs/ReleaseFeed.java PORT FOLDER KEYSTORE
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class ReleaseFeed {
	/** The host of the feed's address. */
	private static final String HOST = "sourceforge.net";
	private static final char[] PASSWORD = "changeit".toCharArray();

	public static void main(String[] args) throws Exception {
		final int port = Integer.parseInt(args[0]);
		final File folder = new File(args[1]);
		File keystore = new File(args[2]);
		if (!keystore.exists() && new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", new String(PASSWORD),
				"-alias", "feed", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST)
				.inheritIO().start().waitFor() != 0) {
			throw new IOException("keytool could not make " + keystore);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);

		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("Release feed of " + folder.getAbsolutePath() + " on 127.0.0.1:" + port);
		while (true) {
			try (Socket client = server.accept()) {
				String connect = head(client.getInputStream());
				OutputStream out = client.getOutputStream();
				if (!connect.startsWith("CONNECT " + HOST + ":443 ")) {
					out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					continue;
				}
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(client, HOST, 443, false)) {
					ssl.setUseClientMode(false);
					head(ssl.getInputStream());
					answer(ssl.getOutputStream(), folder);
				}
			} catch (IOException e) {
				System.err.println("Release feed: " + e);
			}
		}
	}

	/** Reads a request's line and headers, up to the empty line. */
	private static String head(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			head.write(b);
			String text = head.toString("US-ASCII");
			if (text.endsWith("\r\n\r\n")) {
				return text;
			}
		}
		throw new IOException("request cut short");
	}

	private static void answer(OutputStream out, File folder) throws IOException {
		File[] files = folder.listFiles(File::isFile);
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		String site = "https://" + HOST + "/files/";
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n");
		for (int i = 0; i < Math.min(20, files.length); i++) {
			String name = escape(files[i].getName());
			rss.append("<item><title>/").append(name).append("</title>")
					.append("<link>").append(site).append(name).append("/download</link>")
					.append("<pubDate>").append(rfc822.format(new Date(files[i].lastModified()))).append("</pubDate></item>\n");
		}
		rss.append("</channel></rss>\n");
		byte[] body = rss.toString().getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/rss+xml; charset=UTF-8\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
