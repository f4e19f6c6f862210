/*
 * Refreshes a preview panel whenever the selection in the clipboard history table changes. It
 * shows the selected entry as an image, as text with a line-wrap toggle, or as a list of file
 * paths. The selected row's ClipboardContent is read through TableUtil, and each flavor present
 * rebuilds the panel from scratch. When several flavors are present, the last one checked wins, in
 * the order image, text, file list. With no row or none of these flavors, the panel is emptied.
 */
package lorronia.gui;

import lorronia.content.ClipboardContent;
import lorronia.content.ClipboardEntry;
import lorronia.preference.CPreferences;
import lorronia.util.CConstants;
import lorronia.util.TableUtil;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class PreviewTableHistoryListener implements ListSelectionListener
{
	JTable clipboardHistoryTable = null;
	JPanel previewPanel = null;

	static Logger log = Logger.getLogger(PreviewTableHistoryListener.class);
	private final MainScreen mainScreen;


	public PreviewTableHistoryListener(JTable clipboardHistoryTable, JPanel previewPanel, MainScreen mainScreen) 
	{
		this.clipboardHistoryTable = clipboardHistoryTable;
		this.previewPanel = previewPanel;
		this.mainScreen = mainScreen;
	}


	@Override
	public void valueChanged(ListSelectionEvent e) 
	{
		boolean updated = false;

		int rowIndex = TableUtil.getModelSelectedRow(clipboardHistoryTable);
		
		if (rowIndex > -1) //a row is selected
		{
			ClipboardContent clipboardContent = TableUtil.getClipboardContent(clipboardHistoryTable, rowIndex);

			ClipboardEntry imageEntry = clipboardContent.getClipboardEntry(DataFlavor.imageFlavor);
			if (imageEntry!=null)
			{
				updated = true;
				// The image is shown at full size inside a scroll pane, not scaled to the panel.
				Image image = (Image)imageEntry.getTransferData();
				JScrollPane sp = new JScrollPane(new JLabel(new ImageIcon(image)));

				previewPanel.removeAll();
				previewPanel.add(sp, "grow");
				previewPanel.repaint();
			}

			ClipboardEntry stringEntry = clipboardContent.getClipboardEntry(DataFlavor.stringFlavor);
			if (stringEntry != null)
			{
				updated = true;

				String str = (String)stringEntry.getTransferData();

				final JTextArea textArea = new JTextArea(str);
				textArea.setEditable(false);
				textArea.setWrapStyleWord(true);
				JScrollPane sp = new JScrollPane(textArea);

				final JCheckBox cbWrapLine = new JCheckBox("Wrap lines");
				cbWrapLine.setMnemonic(KeyEvent.VK_W);
				// The checkbox and the line wrap both start from the stored preference. The
				// listener below keeps the text area and the preference in step and puts focus
				// back on the history table.
				cbWrapLine.setSelected(CPreferences.getInstance().getPreviewWrapLines());
				textArea.setLineWrap(CPreferences.getInstance().getPreviewWrapLines());
				cbWrapLine.addActionListener(new ActionListener() 
				{
					@Override
					public void actionPerformed(ActionEvent e) 
					{
						if (cbWrapLine.isSelected())
						{
								textArea.setLineWrap(true);
								CPreferences.getInstance().setPreviewWrapLines(true);
						}
						else
						{
								textArea.setLineWrap(false);
								CPreferences.getInstance().setPreviewWrapLines(false);
						}
						mainScreen.setClipboardHistoryTableInFocus();
					}
				});

				
				JPanel textPanel = new JPanel(new MigLayout("fill"));
				textPanel.add(cbWrapLine, "dock north");
				textPanel.add(sp, "grow");
				
				previewPanel.removeAll();
				previewPanel.add(textPanel, "grow");
			}

			ClipboardEntry fileEntry = clipboardContent.getClipboardEntry(DataFlavor.javaFileListFlavor);
			if (fileEntry != null)
			{
				updated = true;
				// Raw List cast, unchecked; the elements are read as File.
				List<File> fileList = (List)fileEntry.getTransferData();

				JTextArea textArea = new JTextArea();
				textArea.setEditable(false);
				JScrollPane sp = new JScrollPane(textArea);

				// Paths are joined by CConstants.ls with no trailing separator; for two files the
				// text is path1, separator, path2.
				for (int i=0; i<fileList.size(); i++)
				{
					if (i>0)
						textArea.append(CConstants.ls);

					File f = fileList.get(i);

					textArea.append(f.toString());
				}

				previewPanel.removeAll();
				previewPanel.add(sp, "grow");
			}
		}

		// Clears the previous preview when nothing is selected or the entry has none of the three
		// flavors.
		if (!updated)
		{
			previewPanel.removeAll();
			previewPanel.repaint();
		}

		// revalidate runs on every path so the layout picks up the added or removed children.
		previewPanel.revalidate();
	}

}
