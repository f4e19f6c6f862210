/*
 * Runs on its own thread to fetch the release RSS feed and pick the link of an installer published
 * after verDate. Callers start the thread and then call getUri or getHasError, and both join
 * first, so they block until run has finished before they read its results. Every failure sets
 * hasError and is logged. It shows a dialog only when showErrorInfo is true, and it may leave an
 * already found uri in place.
 */
package lorronia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class CheckNewVersion extends Thread {

	static Logger log = Logger.getLogger(CheckNewVersion.class);

	/**
	 * A matching item counts as newer only when its date is strictly after this one.
	 */
	private final Date verDate;
	private URI uri = null;
	private boolean hasError = false;
	private final boolean showErrorInfo;

	public CheckNewVersion(Date verDate, boolean showErrorInfo) {
		this.verDate = verDate;
		this.showErrorInfo = showErrorInfo;
	}

	@Override
	public void run() {
		uri = null;
		hasError = false;
		BufferedReader in = null;
		try {
			URL sf = new URL(CConstants.sfDownloadRSS);
			URLConnection conn = sf.openConnection();

			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			SAXBuilder builder = new SAXBuilder();
			// the feed comes from the network, so external entities and DTDs are not resolved
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = builder.build(in);
			Element root = doc.getRootElement();
			Element channel = root.getChild("channel");

			List<Element> lItem = channel.getChildren("item");
			for (Element item : lItem) {
				Element title = item.getChild("title");
				String text = title.getText();
				// Only titles shaped like "/lorronia_<anything>_setup.exe" count; any other
				// download in the feed is skipped.
				if (text.startsWith("/lorronia_") && text.endsWith("_setup.exe")) {
					Element pubDate = item.getChild("pubDate");
					String date = pubDate.getText();

					// The pattern covers only the weekday, day, month and year, and parse ignores
					// the time and zone after them, so the result is midnight local time of that
					// day; text in another shape throws ParseException.
					Date sfDate = new SimpleDateFormat("E, dd MMM yyyy", Locale.ENGLISH).parse(date);
					// The feed is newest first, so the first newer matching item is kept.
					if (uri == null && verDate.before(sfDate)) {
						Element link = item.getChild("link");
						uri = new URI(link.getText());
					}
				}
			}
		} catch (MalformedURLException e) {
			log.error(e, e);
			hasError = true;
			if (showErrorInfo) {
				DialogUtil.showInfoAboutError();
			}
		} catch (IOException e) {
			log.error(e, e);
			hasError = true;
			if (showErrorInfo) {
				JOptionPane.showMessageDialog(null, "Unable to connect to server. Check Internet connection.", "Lorronia update", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (JDOMException | NullPointerException e) {
			// also a feed without its channel, or an item without its title, date or link
			log.error(e, e);
			hasError = true;
			if (showErrorInfo) {
				DialogUtil.showInfoAboutError();
			}
		} catch (ParseException e) {
			log.error(e, e);
			hasError = true;
			if (showErrorInfo) {
				DialogUtil.showInfoAboutError();
			}
		} catch (URISyntaxException e) {
			log.error(e, e);
			hasError = true;
			if (showErrorInfo) {
				DialogUtil.showInfoAboutError();
			}
		} finally {
			// Closing runs on every path, and a failure while closing is only logged.
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				log.error("Exception ignored: " + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Blocks until run ends; null means no newer matching installer was found or the check failed
	 * before it found one.
	 */
	public URI getUri() {
		joinThread();
		return uri;
	}
	
	/**
	 * If the waiting thread is interrupted, this logs and returns without waiting, so the getters
	 * can read fields while run is still going.
	 */
	private void joinThread() {
		try {
			join();
		} catch (InterruptedException e) {
			log.error(e, e);
			if (showErrorInfo) {
				DialogUtil.showInfoAboutError();
			}
		}
	}
	
	/**
	 * Blocks until run ends; callers check this before getUri, because an error may happen after a
	 * URI is already set.
	 */
	public boolean getHasError() {
		joinThread();
		return hasError;
	}

}
