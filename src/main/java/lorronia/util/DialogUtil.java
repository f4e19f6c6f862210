/*
 * Static helpers that show fixed modal message dialogs through JOptionPane; each call blocks until
 * the user closes the dialog.
 */
package lorronia.util;

import javax.swing.JOptionPane;

public class DialogUtil {

	public static void showInfoAboutError() {
		// The text names the log file from CConstants.Log, so the user attaches the file the
		// loggers write to.
		showMessageDialog("Error occured. Please submit bug report and attach '" + CConstants.Log.logFilename + "' file."
				, "Error", 
				JOptionPane.ERROR_MESSAGE);
	}
	
	public static void showAlreadyRunning() {
		showMessageDialog("Another instance is running. Close first instance first."
				, "Already running"
				, JOptionPane.ERROR_MESSAGE);
	}
	
	public static void showUnknownArch() {
		showMessageDialog("Sorry, unknown arch type, contact me."
				, "sun.arch.data.model="+System.getProperty("sun.arch.data.model")
				, JOptionPane.INFORMATION_MESSAGE);
	}
	
	// shows the dialog without a parent component
	private static void showMessageDialog(Object message, String title, int messageType) {
		JOptionPane.showMessageDialog(null, message, title, messageType);
	}
}
