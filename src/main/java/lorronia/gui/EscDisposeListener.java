package lorronia.gui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action Listener for ESC key press to close the dialog. */
public class EscDisposeListener implements ActionListener {
	private final Window w;

	/**
	 * Constructor
	 * @param w window whom ESC keystroke press is interested
	 */
	public EscDisposeListener(Window w) {
		this.w = w;
	}

	public void actionPerformed(ActionEvent e) {
		// The window is disposed, not just hidden, so it must be built again to be shown.
		w.dispose();
	}
}
