package lorronia.gui;

import lorronia.preference.CPreferences;

import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Dialog for confirmation before deleting the selected entry from the clipboard history.
 * 
 */
public class ConfirmDeleteDialog {
	private final JFrame mainFrame;

    /** Constructor */
	public ConfirmDeleteDialog(JFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	/** Show dialog.
	 * @return true, if you decide to delete entry item; false overwise
	 */
	public boolean showDialog() {
		JCheckBox checkbox = new JCheckBox("Do not show this dialog again");
		// Alt+D toggles the checkbox.
		checkbox.setMnemonic(KeyEvent.VK_D);
		String message = "Do you want to delete the selected entry from clipboard history?";
		Object[] params = { message, checkbox };
		int response =
				JOptionPane
						.showConfirmDialog(mainFrame, params, "Delete entry", JOptionPane.YES_NO_OPTION);

		// The choice is saved whatever the answer, including No or closing the dialog.
		boolean dontShow = checkbox.isSelected();
		if (dontShow) {
			CPreferences.getInstance().setConfirmationDeleteEntry(false);
			CPreferences.getInstance().saveToFile();
		}

		// delete clipboard entry
		if (response == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}

}
