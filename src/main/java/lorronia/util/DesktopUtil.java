/*
 * Opens URIs and files with the platform's desktop handler and runs the update check, each on a
 * new background thread so the caller never waits. checkVersion runs CheckNewVersion, waits for it
 * on its own thread, then tells the user the result. It hands a chosen download link to browse,
 * which opens it on yet another thread.
 */
package lorronia.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Date;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class DesktopUtil {
	
	static Logger log = Logger.getLogger(DesktopUtil.class);
	
	public synchronized void browse(final URI uri) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Desktop.getDesktop().browse(uri);
				} catch (IOException e) {
					log.error(e, e);
					DialogUtil.showInfoAboutError();
				}
			}
		};
		
		thread.start();
	}
	
	public synchronized void open(final File file) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Desktop.getDesktop().open(file);
				} catch (IOException e) {
					log.error(e, e);
					DialogUtil.showInfoAboutError();
				}
			}
		};
		
		thread.start();
	}
	
	/**
	 * With notifyNewVersionOnly true, the "most recent version" message is suppressed and only a
	 * new version is announced.
	 */
	public synchronized void checkVersion(final Date verDate, final boolean showErrorInfo, final boolean notifyNewVersionOnly) {
		
		log.debug("Checking for a new version");
		Thread thread = new Thread() {
			@Override
			public void run() {
				CheckNewVersion newVersion = new CheckNewVersion(verDate, showErrorInfo);
				newVersion.start();
				// Errors end the check here with no dialog of its own; any error dialog comes from
				// CheckNewVersion when showErrorInfo is true.
				if(newVersion.getHasError())
					return;
				
				URI uri = newVersion.getUri();
				if (uri == null) {
					if (notifyNewVersionOnly) {
						return;
					} else {
						JOptionPane.showMessageDialog(null, "You are using the most recent version of Lorronia. Please check again in future.", "Lorronia update", JOptionPane.INFORMATION_MESSAGE);
					}
				} else {
					int ret = JOptionPane.showConfirmDialog(null, "New version is available. Do you want to download now?", "Lorronia update", JOptionPane.YES_NO_OPTION);
					if (ret == JOptionPane.YES_OPTION)
						browse(uri);
				}
			}
		};
		
		thread.start();
	}
}
