package lorronia.gui;

import lorronia.Lorronia;
import lorronia.preference.CPreferences;
import lorronia.util.DialogUtil;
import lorronia.util.TableUtil;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * KeyListener that deletes clipboard history table selected entry.
 * 
 */
public class DeleteClipboardEntryKeyListener extends KeyAdapter {
	/** log4j logger instance. */
	static Logger log = Logger.getLogger(DeleteClipboardEntryKeyListener.class);

	/** Parent of ConfirmationDialog. */
	JFrame mainFrame = null;

	/** Clipboard History table where table this listener is set. */
	JTable clipboardHistoryTable = null;
	
	private final Lorronia lorronia;

	/** Constructor. */
	public DeleteClipboardEntryKeyListener(Lorronia lorronia, JFrame mainFrame, JTable clipboardHistoryTable) {
		this.mainFrame = mainFrame;
		this.clipboardHistoryTable = clipboardHistoryTable;
		this.lorronia = lorronia;
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			// delete selected entry in clipboard history table
			final int rowIndex = TableUtil.getModelSelectedRow(clipboardHistoryTable);
			final int viewIndex = clipboardHistoryTable.getSelectedRow();
			if (rowIndex > -1) {
				// With confirmation turned off, the entry is deleted without asking.
				boolean deleteEntry = true;
				// Is confirmation needed
				if (CPreferences.getInstance().getConfirmationDeleteEntry()) {
					// show confirmation dialog
					deleteEntry = new ConfirmDeleteDialog(mainFrame).showDialog();
				}
				// delete clipboard entry
				if (deleteEntry) {
					lorronia.deleteClipboardHistoryEntry(rowIndex);

					// Table data modal is now changed; select new appropriate row on table screen
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try {
								int rc = clipboardHistoryTable.getRowCount();
                                // After the last entry is deleted there is nothing to select.
                                if (rc == 0) {
                                    return;
                                }
								// Here's the trick. 'viewIndex' is the deleted row's place in the table as sorted
								// and filtered. So, go along with that: if 'viewIndex + 1' (this will be the next
								// row shown) is not greater then row count, keep 'viewIndex' select, otherwise
								// select 'rowCount - 1'.
								int ri = (viewIndex + 1 > rc) ? rc - 1 : viewIndex;
								clipboardHistoryTable.setRowSelectionInterval(ri, ri);
							} catch (Throwable t) {
								log.fatal(t.getMessage(), t);
								DialogUtil.showInfoAboutError();
								// Any failure is treated as fatal: it is logged, the user is told,
								// and the application exits with status 0.
								System.exit(0);
							}
						}
					});

				}
			}
		}
	}
};
