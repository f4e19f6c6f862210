package lorronia.util;

import lorronia.content.ClipboardContent;

import javax.swing.JTable;

public class TableUtil {

    /**
     *
     * @param jt
     * @return the selected row index in {@code jt}, already converted to the model-index,
     * or -1 when no row is selected
     */
    public static int getModelSelectedRow(JTable jt) {
        // This is a view index that may differ from the model index once the table is sorted or
        // filtered.
        int rowIndex = jt.getSelectedRow();
        if (rowIndex > -1) {
            rowIndex = jt.convertRowIndexToModel(rowIndex);
        }
        return rowIndex;
    }
    
    
    /**
     * Retrieves a clipboardcontent from the model of given jtable {@code jt} at model row {@code rowIndex}, the data column.
     * @param jt
     * @param rowIndex
     * @return the clipboard content stored in that row
     */
    public static ClipboardContent getClipboardContent(JTable jt, int rowIndex) {
        // rowIndex must be a model index, such as one from getModelSelectedRow, and the data column
        // must hold a ClipboardContent or the cast throws.
        return (ClipboardContent) jt.getModel().getValueAt(rowIndex, CConstants.HistoryTable.columnDataIndex);
    }

        
    
}
