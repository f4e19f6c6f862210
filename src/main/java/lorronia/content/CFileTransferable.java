/*
 * Wraps a list of files as a Transferable that offers only javaFileListFlavor; getTransferData
 * returns the list it was given and throws for any other flavor.
 */
package lorronia.content;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.List;

/**
 * Offers a list of files as Java file list.
 * 
 */
public class CFileTransferable implements Transferable {
	/**
	 * Kept as given, without a copy, so later changes to the caller's list show through.
	 */
	private final List<File> fileList;

	public CFileTransferable(List<File> fileList) {
		this.fileList = fileList;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.javaFileListFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.javaFileListFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return fileList;
	}
}
