package lorronia.gui;

import lorronia.content.ClipboardContent;
import lorronia.util.CConstants.HistoryTable;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * Table model for Clipboard History table.
 * 
 */
public class ClipboardHistoryTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 6649774410514895281L;

	/**
	 * Column order must match the cases in getValueAt; the icon column has an empty header.
	 */
	private final String[] columnNames = { "ClipboardContent",
			"",
			"Title",
			"Date/Time" };

	private List<ClipboardContent> vClipboardContent = null;

	/**
	 * Constructor.
	 * 
	 * @param vClipboardContent history list with Clipboard Content objects (shown in this table)
	 */
	public ClipboardHistoryTableModel(List<ClipboardContent> vClipboardContent) {
		super();

		// The list is kept by reference, so later changes to it affect the rows, but the table is
		// only notified through setTableData.
		this.vClipboardContent = vClipboardContent;
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		return vClipboardContent.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// A row or column out of range yields null instead of throwing.
		if (rowIndex < getRowCount()) {
			ClipboardContent clipboardContent = vClipboardContent.get(rowIndex);
			switch (columnIndex) {
				case HistoryTable.columnDataIndex:
					return clipboardContent;
				case HistoryTable.columnIconIndex:
					return clipboardContent.getTableIcon();
				case HistoryTable.columnTitleIndex:
					return clipboardContent.getTitle();
				case HistoryTable.columnDateTimeIndex:
					return clipboardContent.getTimeStamp();
			}
		}
		return null;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/** The icon column is of class ImageIcon, so the table renders it as an icon. */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == HistoryTable.columnIconIndex) {
			return ImageIcon.class;
		}
		// The other columns fall back to the default class, Object.
		return super.getColumnClass(columnIndex);
	}

	/**
	 * Set table data (based on Clipboard Content objects).
	 * 
	 * @param vClipboardContent Clipboard Content objects to fill table data with.
	 */
	public void setTableData(List<ClipboardContent> vClipboardContent) {
		this.vClipboardContent = vClipboardContent;
		fireTableDataChanged();
	}

}
