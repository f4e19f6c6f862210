package lorronia.content;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.io.Serializable;

/**
 * Entry in the accessible Clipboard Content of System Clipboard.
 * 
 */
public class ClipboardEntry implements Serializable, Cloneable {
	private static final long serialVersionUID = 6850880647485414677L;

	/** Data available from the System Clipboard in specific Data Flavor. */
	private Object transferData		= null;

	/** Data Flavor. */
	private DataFlavor dataFlavor	= null;

	/** Constructor */
	protected ClipboardEntry(DataFlavor flavor, Object data) {
		// This constructor is protected; entries are created through
		// ClipboardContent.addClipboardEntry.
		dataFlavor = flavor;
		transferData	= data;
	}

	/** Get the Data Flavor of this entry. */
	public DataFlavor getDataFlavor() {
		return dataFlavor;
	}

	@Override
	public boolean equals(Object that) {
		if (that == null) {
			return false;
		}
		if (!(that instanceof ClipboardEntry)) {
			return false;
		}
		ClipboardEntry thatEntry = (ClipboardEntry) that;
		// Now at fields:
		// DataFlavor dataFlavor
		if (!dataFlavor.equals(thatEntry.dataFlavor)) {
			return false;
		}
		// Object transferData
		if (DataFlavor.imageFlavor.equals(dataFlavor)) {
			// Data under imageFlavor must be an Image, or the cast throws ClassCastException.
			Image thisImage = (Image) transferData;
			Image thatImage = (Image) thatEntry.getTransferData();
			if (!thisImage.equals(thatImage)) {
				return false;
			}
		} else {
			// All other objects
			if (!transferData.equals(thatEntry.transferData)) {
				return false;
			}
		}
		return true;
	}

	/** Get the Clipboard entry data available in specific Data Flavor. */
	public Object getTransferData() {
		return transferData;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// This is a shallow copy, so the flavor and the data are shared with the original.
		return super.clone();
	}
}
