/*
 * Builds and shows a modal dialog that edits the CPreferences singleton. Each control starts from
 * the current preference value, and only the OK action writes the controls back, saves them to
 * file and asks the main screen to add its global hotkey again. Cancel or closing the window
 * leaves the preferences untouched, because nothing is written before OK. The whole lifecycle runs
 * inside the constructor, which blocks at setVisible until the dialog is disposed.
 */
package lorronia.gui;

import lorronia.preference.CPreferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class PreferencesDialog
{
	static Logger log = Logger.getLogger(PreferencesDialog.class);

	public PreferencesDialog(final JFrame mainFrame, final MainScreen mainScreen)
	{
		// add dialog
		final JDialog dialog = new JDialog(mainFrame, "Preferences", true);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Registered on the root pane with WHEN_IN_FOCUSED_WINDOW so Escape reaches
		// EscDisposeListener whichever child control has focus.
		dialog.getRootPane().registerKeyboardAction(new EscDisposeListener(dialog), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		dialog.setLayout(new MigLayout());		

		final JCheckBox startMin = new JCheckBox("Hide main window on start");
		startMin.setMnemonic(KeyEvent.VK_M);
		startMin.setToolTipText("When Lorronia starts hide main window");
		startMin.setSelected(CPreferences.getInstance().getStartMinimized());
		// The wrap constraint ends the MigLayout row, so each of these checkboxes sits on its own
		// line.
		dialog.add(startMin, "wrap");

		final JCheckBox minToTray = new JCheckBox("Minimize to system tray");
		minToTray.setMnemonic(KeyEvent.VK_T);
		minToTray.setToolTipText("Minimize Lorronia to system tray insted of taskbar");
		minToTray.setSelected(CPreferences.getInstance().getMinimizeToTray());
		dialog.add(minToTray, "wrap");

		final JCheckBox moveDuplicateTop = new JCheckBox("Move duplicate entry to the top");
		moveDuplicateTop.setMnemonic(KeyEvent.VK_V);
		moveDuplicateTop.setToolTipText("<html>If clipboard entry exist in history<br> it will not be added again in history.<br> Select this option if you want to<br> duplicated entry become first in the list.</html>");
		moveDuplicateTop.setSelected(CPreferences.getInstance().getMoveDuplicateEntryTop());
		dialog.add(moveDuplicateTop, "wrap");

		JLabel lHistorySize = new JLabel("Number of items in history:");
		dialog.add(lHistorySize);

		// SpinnerNumberModel throws IllegalArgumentException for an initial value outside 1 to
		// 1000, so a stored history size out of that range fails here. The arrows move by 50 and
		// stop at the bounds: from 980 the up arrow has no next value and the spinner stays at
		// 980.
		SpinnerModel historySizeModel = new SpinnerNumberModel(
				CPreferences.getInstance().getHistorySize(), // initial value
				1,   // min
				1000, // max
				50); // step

		final JSpinner historySize = new JSpinner(historySizeModel);
		dialog.add(historySize, "wrap");

		final JPanel hotKeyPanel = new JPanel();
		// The column constraint puts a 10-pixel gap between the first two columns, and span lets
		// the panel cover a whole row of the dialog grid.
		hotKeyPanel.setLayout(new MigLayout("", "[]10[]", ""));
		hotKeyPanel.setBorder(BorderFactory.createTitledBorder("Hot key (AltGr = Ctrl + Alt)"));		
		dialog.add(hotKeyPanel, "span");
		
		final JCheckBox ctrl = new JCheckBox("Ctrl");
		ctrl.setMnemonic(KeyEvent.VK_C);
		ctrl.setSelected(CPreferences.getInstance().getHotKeyCtrl());
		hotKeyPanel.add(ctrl);

		final JCheckBox alt = new JCheckBox("Alt");
		alt.setMnemonic(KeyEvent.VK_A);
		alt.setSelected(CPreferences.getInstance().getHotKeyAlt());
		hotKeyPanel.add(alt);

		final JCheckBox win = new JCheckBox("Win");
		win.setMnemonic(KeyEvent.VK_W);
		win.setSelected(CPreferences.getInstance().getHotKeyWin());
		hotKeyPanel.add(win);

		final JCheckBox shift = new JCheckBox("Shift");
		shift.setMnemonic(KeyEvent.VK_S);
		shift.setSelected(CPreferences.getInstance().getHotKeyShift());
		hotKeyPanel.add(shift);

		JLabel lChar = new JLabel("Char:");
		hotKeyPanel.add(lChar);

		// Offers the 26 letters A to Z plus a period, 27 choices in all.
		Vector<Character> charItems = new Vector<Character>();

		for (int i= 'A'; i<='Z'; i++)
		{
			charItems.add((char)i);
		}
		charItems.add('.');

		final JComboBox hotKeyChar = new JComboBox (charItems);
		hotKeyPanel.add(hotKeyChar);
		// On an uneditable combo box, a stored character that is not among the 27 items leaves the
		// selection unchanged, so the first item, A, stays selected.
		hotKeyChar.setSelectedItem(CPreferences.getInstance().getHotKeyChar());

		JPanel confirmationPanel = new JPanel();
		confirmationPanel.setLayout(new MigLayout("", "", ""));
		confirmationPanel.setBorder(BorderFactory.createTitledBorder("Confirmation"));		
		dialog.add(confirmationPanel, "span, grow");

		final JCheckBox confirmDel = new JCheckBox("Confirm entry delete");
		confirmDel.setMnemonic(KeyEvent.VK_D);
		confirmDel.setSelected(CPreferences.getInstance().getConfirmationDeleteEntry());
		confirmDel.setToolTipText("<html>Select this if you want to be ask<br> are you shure when deleting entry<br> from history. You can delete with<br> Delete key or menu action.</html>");
		confirmationPanel.add(confirmDel);

		JButton ok = new JButton("OK");
		dialog.add(ok, "tag ok");
		// Makes Enter trigger OK from anywhere in the dialog.
		dialog.getRootPane().setDefaultButton(ok);
		ok.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				log.trace("Preferences changed in gui");

				CPreferences.getInstance().setStartMinimized(startMin.isSelected());
				CPreferences.getInstance().setMinimizeToTray(minToTray.isSelected());
				CPreferences.getInstance().setMoveDuplicateEntryTop(moveDuplicateTop.isSelected());
				// The cast holds because the model was built from int arguments, so its values are
				// Integer objects.
				CPreferences.getInstance().setHistorySize(((Integer)historySize.getModel().getValue()).intValue());
				
				CPreferences.getInstance().setHotKeyCtrl(ctrl.isSelected());
				CPreferences.getInstance().setHotKeyAlt(alt.isSelected());
				CPreferences.getInstance().setHotKeyWin(win.isSelected());
				CPreferences.getInstance().setHotKeyShift(shift.isSelected());
				CPreferences.getInstance().setHotKeyChar((Character)hotKeyChar.getSelectedItem());

				CPreferences.getInstance().setConfirmationDeleteEntry(confirmDel.isSelected());
				
				// Saving comes after every setter, and addGlobalHotkey runs only once all new
				// values are set and saved.
				CPreferences.getInstance().saveToFile();
				
				mainScreen.addGlobalHotkey();

				dialog.dispose();
			}
		});

		JButton cancel = new JButton("Cancel");
		dialog.add(cancel, "tag ok");
		cancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispose();
			}
		});

		// pack sizes the dialog to its contents before it is centred on the main frame. setVisible
		// on this modal dialog returns only after dispose.
		dialog.pack();

		dialog.setLocationRelativeTo(mainFrame);
		dialog.setVisible(true);
	}
}
