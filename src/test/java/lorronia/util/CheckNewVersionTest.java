/*
 * Checks CheckNewVersion against a local HTTPS release feed run from stubs/ReleaseFeed.java in a
 * child JVM. Setup files dated by their version go into a temp folder, and the proxy and trust
 * store properties point the JVM at the feed. Three checks follow. With releases newer than
 * verDate, the newest one's download link is expected; with only older releases, no link and no
 * error; with the feed stopped, an error and no link. stopFeed ends the feed and clears the proxy
 * properties after the test.
 */
package lorronia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

/** Help > Check for update against the HTTPS release feed of stubs/, reached through the proxy and trust settings. */
public class CheckNewVersionTest {
	/**
	 * Destroyed in stopFeed, even when an assertion fails first.
	 */
	private Process feed;

	@After
	public void stopFeed() {
		if (feed != null) {
			feed.destroy();
		}
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	@Test
	public void newestNewerReleaseIsOfferedElseNoneOrAnError() throws Exception {
		File folder = Files.createTempDirectory("feed").toFile();
		// verDate is 20.01.01, so 19.05.01 is older, while 21.06.01 and 22.06.01 are newer.
		Date verDate = new SimpleDateFormat("yy.MM.dd").parse("20.01.01");
		release(folder, "19.05.01");
		release(folder, "21.06.01");
		File newest = new File(folder, "lorronia_22.06.01_setup.exe");
		release(folder, "22.06.01");

		int port = freePort();
		feed = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/ReleaseFeed.java", "" + port, folder.getPath(), folder.getPath() + ".p12").redirectErrorStream(true).start();
		// Lines are read until the feed's start-up message, so the checks run only once it
		// listens.
		BufferedReader out = new BufferedReader(new InputStreamReader(feed.getInputStream()));
		while (!out.readLine().startsWith("Release feed")) {
			// keytool's lines, as it makes the feed's certificate
		}
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + port);
		System.setProperty("javax.net.ssl.trustStore", folder.getPath() + ".p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

		CheckNewVersion check = new CheckNewVersion(verDate, false);
		check.start();
		assertFalse(check.getHasError());
		URI uri = check.getUri();
		assertTrue(uri.toString(), uri.toString().endsWith("/" + newest.getName() + "/download"));

		// With both newer releases gone, only 19.05.01 remains; it is older than verDate, so no
		// link is offered.
		new File(folder, "lorronia_21.06.01_setup.exe").delete();
		newest.delete();
		check = new CheckNewVersion(verDate, false);
		check.start();
		assertNull(check.getUri());
		assertFalse(check.getHasError());

		// With the feed stopped, the check cannot connect, so it reports an error and no link.
		feed.destroy();
		feed.waitFor();
		check = new CheckNewVersion(verDate, false);
		check.start();
		assertTrue(check.getHasError());
		assertNull(check.getUri());
	}

	/** A setup file modified on the day of its version (the feed's release date). */
	private static void release(File folder, String version) throws Exception {
		File file = new File(folder, "lorronia_" + version + "_setup.exe");
		assertTrue(file.createNewFile());
		// Midnight of the version's day plus 12 hours gives noon local time on that day.
		assertTrue(file.setLastModified(new SimpleDateFormat("yy.MM.dd").parse(version).getTime() + 12 * 3600 * 1000L));
	}

	/**
	 * Binds port 0 so the system picks a free port, then closes the socket so the feed can bind
	 * that port.
	 */
	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
