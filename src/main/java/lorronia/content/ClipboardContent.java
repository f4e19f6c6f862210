package lorronia.content;

import lorronia.util.CConstants;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.io.Serializable;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Content which is accessible from System Clipboard.
 * 
 */
public class ClipboardContent implements Cloneable, Serializable {
	private static final long serialVersionUID = 7643770409552544159L;

	/** List of content (data) accessible from System Clipboard in different Data Flavors. */
	private List<ClipboardEntry> entries = new Vector<ClipboardEntry>();

	/** Time stamp when the Clipboard Content is stored in Clipboard History. */
	private Date timeStamp = null;

	/** Used for formatting time stamp. */
	private Format formatter = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");

	public ClipboardContent() {
		// The time stamp is fixed when the object is created, so the history date and both file
		// names reflect creation time; clone keeps the same time stamp.
		timeStamp = new Date();
	}

	/** Add data available to System Clipboard in specific Data Flavor. */
	public void addClipboardEntry(DataFlavor flavor, Object data) {
		// An existing entry with the same flavor is not replaced; a duplicate is appended, and
		// lookups return the first one.
		entries.add(new ClipboardEntry(flavor, data));
	}

	@Override
	public boolean equals(Object that) {
		if (that == null) {
			return false;
		}
		if (!(that instanceof ClipboardContent)) {
			return false;
		}
		ClipboardContent thatCC = (ClipboardContent) that;
		// Entry order and time stamp do not affect equality; each flavor is looked up in 'that' by
		// value.
		if (thatCC.getSize() != getSize()) {
			return false;
		}
		// compare each entry with the entry of the same data flavor in 'that'
		Iterator<ClipboardEntry> iterator = entries.iterator();
		while (iterator.hasNext()) {
			ClipboardEntry entry = iterator.next();
			ClipboardEntry thatEntry = thatCC.getClipboardEntry(entry.getDataFlavor());
			// A flavor missing in 'that' gives null here, and ClipboardEntry.equals returns false
			// for null.
			if (!entry.equals(thatEntry)) {
				return false;
			}
		}
		// so, if each entry for this data flavor has an equal in 'that'
		return true;
	}

	/** Get number of data flavors from where content can be grabbed. */
	public int getSize() {
		return entries.size();
	}

	/** Get ClipboardEntry with specific Data Flavor. */
	public ClipboardEntry getClipboardEntry(DataFlavor flavor) {
		Iterator<ClipboardEntry> iterator = entries.iterator();
		while (iterator.hasNext()) {
			ClipboardEntry ce = iterator.next();
			// Linear scan where the first match wins; null is returned when no entry has the
			// flavor.
			if (ce.getDataFlavor().equals(flavor)) {
				return ce;
			}
		}
		// Nothing was found
		return null;
	}

	/** Remove Clipboard Entry with specific Data Flavor. */
	public void removeEntry(DataFlavor flavor) {
		// Matches are collected first and removed afterwards, because removing inside the for-each
		// would make the iterator throw ConcurrentModificationException. Every entry with the
		// flavor is removed.
		List<ClipboardEntry> l = new Vector<ClipboardEntry>();
		for (ClipboardEntry ce : entries) {
			if (ce.getDataFlavor().equals(flavor)) {
				l.add(ce);
			}
		}
		entries.removeAll(l);
	}

	/** Dispatcher for method that returns Clipboard entry title (to show who the icon represents). */
	public String getTitle() {
		// Priority is string, then file list, then image; content with none of these has a null
		// title.
		ClipboardEntry entry = null;

		// String
		entry = getClipboardEntry(DataFlavor.stringFlavor);
		if (entry != null) {
			return entry.getTransferData().toString();
		}

		// JavaFileList
		entry = getClipboardEntry(DataFlavor.javaFileListFlavor);
		if (entry != null) {
			return entry.getTransferData().toString();
		}

		// Image
		entry = getClipboardEntry(DataFlavor.imageFlavor);
		if (entry != null) {
			Image image = (Image) entry.getTransferData();
			// getWidth and getHeight return -1 while the size is not yet known.
			return "Image: width = " + image.getWidth(null) + " height = " + image.getHeight(null);
		}

		// all others
		return null;
	}

	/** Get time stamp when the ClipboardContent is added to Clipboard History list. */
	public Date getTimeStamp() {
		return timeStamp;
	}
	
	/** Get filename of Generic Clipboard Data object. */
	public String getFileName() {
		// The name is the time stamp formatted as yyyyMMdd_HHmmss_SSS, so two contents created in
		// the same millisecond get the same name.
		return formatter.format(timeStamp) + "." + CConstants.File.historyExtension;
	}

	/** Get filename of Image data object stored in the Clipboard. */
	public String getImageFileName() {
		return formatter.format(timeStamp) + "." + CConstants.File.imgExtension;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// List<ClipboardEntry> entries
		ClipboardContent cc = (ClipboardContent) super.clone();
		// super.clone shares the entries list, so the clone needs its own list. The transfer data
		// objects stay shared.
		cc.entries = new Vector<ClipboardEntry>();
		for (ClipboardEntry ce : entries) {
			cc.addClipboardEntry(ce.getDataFlavor(), ce.getTransferData());
		}
		return cc;
	}

	/**
	 * Get the icon for a History table according to ClipboardContent type - String, Image, File.
	 */
	public ImageIcon getTableIcon() {
		// The same priority as getTitle, so the icon and the title describe the same entry.
		ClipboardEntry entry = null;

		// String
		entry = getClipboardEntry(DataFlavor.stringFlavor);
		if (entry != null) {
			return CConstants.HistoryTable.iconText;
		}

		// JavaFileList
		entry = getClipboardEntry(DataFlavor.javaFileListFlavor);
		if (entry != null) {
			return CConstants.HistoryTable.iconFile;
		}

		// Image
		entry = getClipboardEntry(DataFlavor.imageFlavor);
		if (entry != null) {
			return CConstants.HistoryTable.iconImage;
		}

		// all others
		return null;
	}

}
