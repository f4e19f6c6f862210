package lorronia.gui;

import lorronia.content.CFileTransferable;
import lorronia.content.ClipboardContent;
import lorronia.content.ClipboardEntry;
import lorronia.util.FileUtil;
import lorronia.util.TableUtil;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.plaf.UIResource;

import org.apache.log4j.Logger;

/**
 * Supplies copy-only drag and clipboard data for the selected history row.
 */
public class TableTransferHandler extends TransferHandler implements UIResource
{
	private static final long serialVersionUID = -6091276834273097715L;
	static Logger log = Logger.getLogger(TableTransferHandler.class);
	
    /**
     * Create a Transferable to use as the source for a data transfer.
     *
     * @param c  The component holding the data to be transfered.  This
     *           argument is provided to enable sharing of TransferHandlers by
     *           multiple components.
     * @return  The representation of the data to be transfered.
     *
     */
	@Override
    protected Transferable createTransferable(JComponent c) 
    {
    	// For anything other than a table, or when no row is selected, null is returned and no
    	// transfer starts.
    	if (c instanceof JTable)
    	{
			JTable table = (JTable)c;
			
			int rowIndex = TableUtil.getModelSelectedRow(table);
			
			if (rowIndex > -1)
			{
				ClipboardContent clipboardContent = TableUtil.getClipboardContent(table, rowIndex);

				// Text takes priority over files, and files take priority over images, so only one
				// flavor is exported.
				ClipboardEntry stringEntry = clipboardContent.getClipboardEntry(DataFlavor.stringFlavor);
				if (stringEntry != null)
				{
					String str = (String)stringEntry.getTransferData();

					return new StringSelection(str);
				}
				else
				{
					ClipboardEntry fileEntry = clipboardContent.getClipboardEntry(DataFlavor.javaFileListFlavor);
					if (fileEntry != null)
					{
						List<File> fileList = (List)fileEntry.getTransferData();

						return new CFileTransferable(fileList);
					}
					else
					{
						ClipboardEntry imageEntry = clipboardContent.getClipboardEntry(DataFlavor.imageFlavor);
						if (imageEntry != null)
						{
							// An image is exported as a file reference taken from the history
							// directory and the name stored with the entry, not as image data.
							File histDir = FileUtil.getHistoryDir();
							File f = new File (histDir, clipboardContent.getImageFileName());

							List<File> fileList = new ArrayList<File>();
							fileList.add(f);

							return new CFileTransferable(fileList);
						}
					}
				}
			}
    	}
    	
    	return null;
    }

    /**
     * Return the type of transfer actions supported by the source.
     * @param c  The component holding the data to be transfered.  This
     *           argument is provided to enable sharing of TransferHandlers by
     *           multiple components.
     * @return  always {@code COPY}.
     *
     */
    @Override
    public int getSourceActions(JComponent c) 
    {
    	// The source only copies, so a drag never removes the entry from the history.
    	return COPY;
    }
}
