/*
 * Copies the selected history entry back onto the system clipboard and then hides the main window.
 * Only the first flavor found is copied, checked in the order text, image, file list. Before each
 * setContents a BigDecimal zero is put on the Lorronia queue, so the marker is queued ahead of the
 * clipboard change. The window is hidden even when no row is selected or copying throws.
 */
package lorronia.gui;

import lorronia.Lorronia;
import lorronia.content.CFileTransferable;
import lorronia.content.ClipboardContent;
import lorronia.content.ClipboardEntry;
import lorronia.util.DialogUtil;
import lorronia.util.ImageTransferable;
import lorronia.util.TableUtil;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class UpdateSystemClipboardListener implements ActionListener
{
	static Logger log = Logger.getLogger(UpdateSystemClipboardListener.class);
	JTable clipboardHistoryTable = null;
	private final Lorronia lorronia;
	private final MainScreen mainScreen;

	public UpdateSystemClipboardListener(MainScreen mainScreen, JTable clipboardHistoryTable, Lorronia lorronia) 
	{
		this.clipboardHistoryTable = clipboardHistoryTable;
		this.lorronia = lorronia;
		this.mainScreen = mainScreen;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			int rowIndex = TableUtil.getModelSelectedRow(clipboardHistoryTable);
			// With no selection nothing is copied, but the finally block still hides the window.
			if (rowIndex > -1)
			{
				log.trace("Updating system clipboard");

				ClipboardContent clipboardContent = TableUtil.getClipboardContent(clipboardHistoryTable, rowIndex);

				ClipboardEntry stringEntry = clipboardContent.getClipboardEntry(DataFlavor.stringFlavor);
				if (stringEntry != null)
				{
					String str = (String)stringEntry.getTransferData();
					StringSelection ss = new StringSelection(str);

					// indicate this is internal event, do not put value in history
					lorronia.getQueue().add(BigDecimal.ZERO);

					// A null owner means no lostOwnership notice when another program later takes
					// the clipboard.
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);

					log.trace("New system clipboard value: "+ss);
				}
				else
				{
					ClipboardEntry imageEntry = clipboardContent.getClipboardEntry(DataFlavor.imageFlavor);
					if (imageEntry != null)
					{
						// update content of system clipboard
						Image image = (Image)imageEntry.getTransferData();
						ImageTransferable imageTransferable = new ImageTransferable(image);

						// indicate this is internal event, do not put value in history
						lorronia.getQueue().add(BigDecimal.ZERO);

						Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imageTransferable, null);

						log.trace("New system clipboard value: "+imageTransferable);
					}
					else
					{
						ClipboardEntry fileEntry = clipboardContent.getClipboardEntry(DataFlavor.javaFileListFlavor);
						if (fileEntry != null)
						{
							List<File> fileList = (List)fileEntry.getTransferData();

							// indicate this is internal event, do not put value in history
							lorronia.getQueue().add(BigDecimal.ZERO);

							Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new CFileTransferable(fileList), null);

							log.trace("New system clipboard value: "+fileList);
						}
					}
				}
			}

		}
		finally
		{
			Runnable doRun = new Runnable()
			{
				@Override
				public void run() 
				{
					try
					{
						mainScreen.setMainFrameHidden();
					}
					catch(Throwable ex)
					{
						// Any failure while hiding is logged as fatal and reported to the user,
						// and then the application exits with status 0.
						log.fatal(ex.getMessage(), ex);
						DialogUtil.showInfoAboutError();
						System.exit(0);
					}
				}
			};

			// Hiding is posted to the event dispatch thread with invokeLater, so it runs after
			// this action handler returns.
			SwingUtilities.invokeLater(doRun);
		}
	}
}
