package lorronia.gui;

import lorronia.util.CConstants;
import lorronia.util.DialogUtil;

import com.melloware.jintellitype.HotkeyListener;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * JIntellitype global hotkey listener.
 * 
 */
public class JIntellitypeHotkeyListener implements HotkeyListener {
	/** log4j logger instance. */
	static Logger log = Logger.getLogger(JIntellitypeHotkeyListener.class);

	private final MainScreen mainScreen;
	
	public JIntellitypeHotkeyListener(MainScreen mainScreen) {
		this.mainScreen = mainScreen;
	}

	/** Global hotkey pressed handler. */
	public void onHotKey(int hotkeyId) {
		// Only HOT_KEY_ID is handled; it must equal the id used at registration. Other ids are
		// ignored.
		if (hotkeyId == CConstants.HOT_KEY_ID) {
			// Showing the frame is moved onto the Swing event dispatch thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						mainScreen.setMainFrameVisible();
					} catch (Throwable t) {
						log.fatal(t.getMessage(), t);
						DialogUtil.showInfoAboutError();
						// Any failure ends the application with status 0 after logging and telling
						// the user.
						System.exit(0);
					}
				}
			});
		}
	}

}
