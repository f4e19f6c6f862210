/*
 * Builds and runs the main window of the clipboard history: a File/Edit/Tools/Help menu, a search
 * toolbar, the history table above a preview panel in a split pane, a tray icon and a global
 * hotkey. Lorronia supplies the entries through the constructor and later through setTableData,
 * and it carries out deletes asked for from the menu or keys. Selecting a row fills the preview
 * panel; double-click or Escape runs UpdateSystemClipboardListener. rowIndex keeps the selected
 * row while the window is hidden so that showing it again reselects that row. Every exit path goes
 * through exitApp, which saves the window geometry before quitting.
 */
package lorronia.gui;

import lorronia.Lorronia;
import lorronia.content.ClipboardContent;
import lorronia.preference.CPreferences;
import lorronia.util.CConstants;
import lorronia.util.CConstants.HistoryTable;
import lorronia.util.DesktopUtil;
import lorronia.util.DialogUtil;
import lorronia.util.FileUtil;
import lorronia.util.ImageUtil;
import lorronia.util.TableUtil;

import com.melloware.jintellitype.JIntellitype;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Owns the frame and every listener attached to it; the listeners reach back into this object for
 * show, hide, focus and table data.
 */
public class MainScreen {
	static Logger log = Logger.getLogger(MainScreen.class);

	/**
	 * One table, shared by the search filter, the delete actions, the preview listener and the
	 * show/hide logic, so they all see the same model and row sorter.
	 */
	private final JTable clipboardHistoryTable = new JTable();

	private final Image icon16 = Toolkit.getDefaultToolkit()
			.getImage("icon16.png");
	/**
	 * Lower half of the split pane; PreviewTableHistoryListener fills it whenever the table
	 * selection changes.
	 */
	private final JPanel previewPanel = new JPanel(new MigLayout("fill"));

	private final JFrame mainFrame;

	private final JSplitPane splitPane;

	private final Lorronia lorronia;
	private final JTextField searchField = new JTextField();
	/**
	 * Holds a row from TableUtil.getModelSelectedRow, taken on hide and reapplied as a view row on
	 * show. The two match because hiding also removes the row sorter, so view rows equal model
	 * rows again.
	 */
	private int rowIndex = 0;
	/** Added to JIntellitype once; a later addGlobalHotkey only registers the key again. */
	private JIntellitypeHotkeyListener hotkeyListener = null;

	public MainScreen(final List<ClipboardContent> clipboardContent,
			final Lorronia lorronia) {
		this.lorronia = lorronia;

		// Changes the dismiss delay for every tooltip in the application, because the manager is
		// shared; a 4000 ms default becomes 12000 ms.
		ToolTipManager.sharedInstance().setDismissDelay(
				3 * ToolTipManager.sharedInstance().getDismissDelay());

		mainFrame = new JFrame(CConstants.windowTitle);
		mainFrame.setIconImage(ImageUtil.icon32);
		// The frame does not close itself, so windowClosing can call exitApp; closing the window
		// therefore saves preferences and ends the process rather than just hiding the frame.
		mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		mainFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				log.trace("Lorronia exit from window close");
				exitApp(mainFrame);
			}

			@Override
			public void windowIconified(WindowEvent e) {
				// When the minimize-to-tray preference is set, iconifying goes through
				// setMainFrameHidden, so the selected row is saved and the filter is cleared just
				// as when hiding from the tray.
				if (CPreferences.getInstance().getMinimizeToTray()) {
					setMainFrameHidden();
				}
			}
		});

		// Escape anywhere in the focused window runs the same listener that a left double-click on
		// a row runs.
		mainFrame.getRootPane().registerKeyboardAction(
				new UpdateSystemClipboardListener(this, clipboardHistoryTable,
						lorronia), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
						0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		mainFrame.setLayout(new MigLayout("fill"));

		mainFrame.setJMenuBar(buildMenu(mainFrame));

		mainFrame.add(buildToolbar(), "dock north");

		// mainFrame must already be assigned here, because the table's delete key listener is
		// built with it.
		buildClipboardHistoryTable(clipboardContent);
		final JScrollPane spHistory = new JScrollPane(clipboardHistoryTable);

		// A small preferred size lets the divider move far down without the preview panel pushing
		// back.
		previewPanel.setPreferredSize(new Dimension(100, 100));

		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, spHistory,
				previewPanel);
		splitPane.setDividerLocation(CPreferences.getInstance()
				.getMainDividerLocation());
		// A weight of 1.0 gives all extra or lost height to the history table when the window is
		// resized; the preview keeps its height.
		splitPane.setResizeWeight(1.0);

		mainFrame.add(splitPane, "grow");

		mainFrame.setSize(CPreferences.getInstance().getMainWindowWidth(),
				CPreferences.getInstance().getMainWindowHeight());
		// A value of -1 marks that no position was saved. Any negative coordinate, even one from a
		// monitor left of the primary one, also falls through to centering on the screen.
		if (CPreferences.getInstance().getMainWindowLocationX() > -1
				&& CPreferences.getInstance().getMainWindowLocationY() > -1) {
			mainFrame.setLocation(
					CPreferences.getInstance().getMainWindowLocationX(),
					CPreferences.getInstance().getMainWindowLocationY());
		} else {
			mainFrame.setLocationRelativeTo(null);
		}

		// Hotkey and tray icon are set up first, so a window that starts minimized can still be
		// reached through them.
		addGlobalHotkey();

		createSystemTray(mainFrame);

		if (!CPreferences.getInstance().getStartMinimized()) {
			setMainFrameVisible();
		}
	}

	private JToolBar buildToolbar() {
		final JCheckBox caseSensitive = new JCheckBox("Case sensitive");
		caseSensitive.setMnemonic(KeyEvent.VK_C);

		final JToolBar toolBar = new JToolBar("Search");
		toolBar.setFloatable(false);
		toolBar.setLayout(new MigLayout("fill"));

		JLabel find = new JLabel("Find:");
		toolBar.add(find, "dock west, gapx 3 3");
		toolBar.add(searchField, "grow 200");
		searchField.getDocument().addDocumentListener(new DocumentListener() {
			// Plain text fields report typing only through insert and remove events, so attribute
			// changes are ignored.
			@Override
			public void changedUpdate(DocumentEvent e) {
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				find();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				find();
			}

			/**
			 * Filters the history table by the search text, or removes the
			 * filter when the text is empty.
			 */
			private void find() {
				String text = searchField.getText();
				if (text.length() == 0) {
					// Removing the sorter shows every row and puts view and model indices back in
					// step.
					clipboardHistoryTable.setRowSorter(null);
				} else {
					ClipboardHistoryTableModel model = (ClipboardHistoryTableModel) clipboardHistoryTable
							.getModel();
					// A new sorter is installed on every keystroke; the filter checks the title
					// column, which sits between the narrow icon column and the date column.
					TableRowSorter<ClipboardHistoryTableModel> sorter = new TableRowSorter<ClipboardHistoryTableModel>(
							model);

					clipboardHistoryTable.setRowSorter(sorter);

					// (text,Sensitive,Column)
					sorter.setRowFilter(new SearchFilterText(text,
							caseSensitive.isSelected(), HistoryTable.searchColumn));
				}
			}
		});
		toolBar.add(caseSensitive, "dock east, gapx 0 3");

		return toolBar;
	}

	/**
	 * Each modifier constant is its own bit, so adding those that are enabled equals OR-ing them;
	 * Ctrl plus Alt gives MOD_CONTROL + MOD_ALT. The hotkey is always registered under HOT_KEY_ID.
	 */
	public void addGlobalHotkey() {
		int hotKey = 0;
		if (CPreferences.getInstance().getHotKeyCtrl()) {
			hotKey += JIntellitype.MOD_CONTROL;
		}
		if (CPreferences.getInstance().getHotKeyAlt()) {
			hotKey += JIntellitype.MOD_ALT;
		}
		if (CPreferences.getInstance().getHotKeyWin()) {
			hotKey += JIntellitype.MOD_WIN;
		}
		if (CPreferences.getInstance().getHotKeyShift()) {
			hotKey += JIntellitype.MOD_SHIFT;
		}

		char c = CPreferences.getInstance().getHotKeyChar();
		if (c == '.') {
			// Windows virtual key code for the period key
			c = '\u00be';
		}
		// Unregistering the id first lets this method be called again after the preferences change,
		// replacing the old key combination instead of failing on a duplicate id.
		JIntellitype.getInstance().unregisterHotKey(CConstants.HOT_KEY_ID);
		JIntellitype.getInstance().registerHotKey(CConstants.HOT_KEY_ID, hotKey, c);
		if (hotkeyListener == null) {
			hotkeyListener = new JIntellitypeHotkeyListener(this);
			JIntellitype.getInstance().addHotKeyListener(hotkeyListener);
		}
	}

	private JMenuBar buildMenu(final JFrame mainFrame) {
		final JMenuBar menuBar = new JMenuBar();

		final JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		menuBar.add(fileMenu);

		JMenuItem preferencesMenuItem = new JMenuItem("Preferences",
				KeyEvent.VK_E);
		fileMenu.add(preferencesMenuItem);

		preferencesMenuItem.addActionListener(new Prefs(mainFrame, this));

		fileMenu.addSeparator();

		final JMenuItem exitMenuItem = new JMenuItem("Exit", KeyEvent.VK_X);
		fileMenu.add(exitMenuItem);
		exitMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				log.trace("Exit from menu");
				exitApp(mainFrame);
			}
		});

		final JMenu editMenu = new JMenu("Edit");
		editMenu.setMnemonic(KeyEvent.VK_E);
		menuBar.add(editMenu);

		final JMenuItem findMenuItem = new JMenuItem("Find", KeyEvent.VK_F);
		findMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
				InputEvent.CTRL_MASK));
		editMenu.add(findMenuItem);
		findMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setSearchFieldInFocus();
			}
		});

		editMenu.addSeparator();

		final JMenuItem deleteMenuItem = new JMenuItem("Delete", KeyEvent.VK_D);
		editMenu.add(deleteMenuItem);

		deleteMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Model index, so the right entry is deleted while a search filter hides or
				// reorders rows; it is negative when nothing is selected.
				final int rowIndex = TableUtil
						.getModelSelectedRow(clipboardHistoryTable);
				if (rowIndex < 0) {
					JOptionPane.showMessageDialog(mainFrame,
							"Please select row that you want to delete.",
							"Information", JOptionPane.INFORMATION_MESSAGE);
				} else {
					boolean deleteEntry = true;

					// The entry is deleted straight away unless the preference asks for a
					// confirmation dialog first.
					if (CPreferences.getInstance()
							.getConfirmationDeleteEntry()) {
						deleteEntry = new ConfirmDeleteDialog(mainFrame)
								.showDialog();
					}
					if (deleteEntry) {
						lorronia.deleteClipboardHistoryEntry(rowIndex);
					}
				}
			}
		});

		final JMenuItem deleteAllEntriesMenuItem = new JMenuItem("Delete All",
				KeyEvent.VK_A);
		editMenu.add(deleteAllEntriesMenuItem);

		deleteAllEntriesMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Clearing the whole history always asks, whatever the single-delete confirmation
				// preference says.
				int choise = JOptionPane.showConfirmDialog(mainFrame,
						"Do you want do delete all from clipboard history?",
						"Remove all", JOptionPane.YES_NO_OPTION);
				if (choise == JOptionPane.YES_OPTION) {
					lorronia.deleteAllClipboardHistoryEntries();
				}
			}
		});

		final JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setMnemonic(KeyEvent.VK_T);
		menuBar.add(toolsMenu);

		JMenuItem dataDirMenuItem = new JMenuItem("Open Data directory",
				KeyEvent.VK_D);
		toolsMenu.add(dataDirMenuItem);
		dataDirMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new DesktopUtil().open(FileUtil.getDataDir());
			}
		});

		final JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic(KeyEvent.VK_H);
		menuBar.add(helpMenu);

		JMenuItem update = new JMenuItem("Check for update");
		helpMenu.add(update);
		try {
			// The Check for update item is active only when a version date can be read; a null
			// date or a ParseException disables it.
			final Date verDate = FileUtil.getLorroniaVersionDate();
			if (verDate == null) {
				update.setEnabled(false);
			} else {
				update.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						new DesktopUtil().checkVersion(verDate, true, false);
					}
				});
			}
		} catch (ParseException e) {
			update.setEnabled(false);
		}

		
		helpMenu.addSeparator();
		JMenuItem helpWeb = new JMenuItem("Help/Website", KeyEvent.VK_W);
		helpMenu.add(helpWeb);
		helpWeb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					// The exception can only come from a malformed constant URI; it is logged and
					// the user gets a generic error dialog.
					new DesktopUtil().browse(new URI(
							"http://project-site.example/"));
				} catch (URISyntaxException e) {
					log.error(e, e);
					DialogUtil.showInfoAboutError();
				}
			}
		});
		JMenuItem support = new JMenuItem("Support", KeyEvent.VK_S);
		helpMenu.add(support);
		support.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					new DesktopUtil()
							.browse(new URI(
									"http://project-site.example/support"));
				} catch (URISyntaxException e) {
					log.error(e, e);
					DialogUtil.showInfoAboutError();
				}
			}
		});
		
		JMenuItem featureRequest = new JMenuItem("Feature Request", KeyEvent.VK_F);
		helpMenu.add(featureRequest);
		featureRequest.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					new DesktopUtil().browse(new URI(
									"http://project-site.example/feature-requests"));
				} catch (URISyntaxException e) {
					log.error(e, e);
					DialogUtil.showInfoAboutError();
				}
			}
		});
		helpMenu.addSeparator();
		JMenuItem history = new JMenuItem("History", KeyEvent.VK_H);
		helpMenu.add(history);
		history.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A relative path, so it resolves against the process working directory.
				new DesktopUtil().open(new File("history.txt"));
			}
		});

		helpMenu.addSeparator();

		final JMenuItem aboutMenuItem = new JMenuItem("About", KeyEvent.VK_A);
		helpMenu.add(aboutMenuItem);
		aboutMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new AboutDialog(mainFrame);
			}
		});

		return menuBar;
	}

	/**
	 * @param clipboardContent
	 *            initial clipboard history shown in the table
	 */
	private void buildClipboardHistoryTable(
			final List<ClipboardContent> clipboardContent) {
		// Columns below are set up by index, so the model must provide at least four columns in
		// this order.
		ClipboardHistoryTableModel model = new ClipboardHistoryTableModel(
				clipboardContent);
		clipboardHistoryTable.setModel(model);
		clipboardHistoryTable.setDragEnabled(true);
		clipboardHistoryTable.setTransferHandler(new TableTransferHandler());

		clipboardHistoryTable
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		clipboardHistoryTable.setRowHeight(20);
		clipboardHistoryTable.setIntercellSpacing(new Dimension(0, 0));

		// Date values are shown as year.month.day hour:minute:second on a 24-hour clock; other
		// values go to the default renderer unchanged.
		final TableCellRenderer dateCellRenderer = new DefaultTableCellRenderer() {
			private static final long serialVersionUID = -6757591023216277366L;
			// One formatter, owned by this renderer, is reused for every date cell it paints.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy.MM.dd HH:mm:ss");

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				if (value instanceof Date) {
					value = dateFormat.format(value);
				}
				return super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
			}
		};

		// Hide first column
		clipboardHistoryTable.getColumnModel().getColumn(HistoryTable.columnDataIndex).setMaxWidth(0);
		// Both a maximum and a minimum width of zero are needed; with the maximum alone the column
		// could still be dragged or laid out wider.
		clipboardHistoryTable.getColumnModel().getColumn(HistoryTable.columnDataIndex).setMinWidth(0);
		clipboardHistoryTable.getTableHeader().getColumnModel().getColumn(HistoryTable.columnDataIndex)
				.setMaxWidth(0);
		clipboardHistoryTable.getTableHeader().getColumnModel().getColumn(HistoryTable.columnDataIndex)
				.setMinWidth(0);

		// Narrow second column
		clipboardHistoryTable.getColumnModel().getColumn(HistoryTable.columnIconIndex)
				.setPreferredWidth(20);
		clipboardHistoryTable.getColumnModel().getColumn(HistoryTable.columnIconIndex).setMaxWidth(20);

		// Date column
		clipboardHistoryTable.getColumnModel().getColumn(HistoryTable.columnDateTimeIndex)
				.setCellRenderer(dateCellRenderer);
		clipboardHistoryTable.getColumnModel().getColumn(HistoryTable.columnDateTimeIndex)
				.setPreferredWidth(130);
		clipboardHistoryTable.getColumnModel().getColumn(HistoryTable.columnDateTimeIndex).setMaxWidth(130);

		// Selection changes, including those made by setTableData and setMainFrameVisible, refresh
		// the preview panel.
		clipboardHistoryTable.getSelectionModel().addListSelectionListener(
				new PreviewTableHistoryListener(clipboardHistoryTable,
						previewPanel, this));

		clipboardHistoryTable.addKeyListener(new DeleteClipboardEntryKeyListener(
				lorronia, mainFrame, clipboardHistoryTable));

		// Inside the anonymous adapter, this would mean the adapter, so the outer instance is
		// captured here.
		final MainScreen mainScreen = this;
		clipboardHistoryTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (e.getClickCount() == 2) {
						// A null event is passed, so the listener must not depend on the event
						// argument.
						new UpdateSystemClipboardListener(mainScreen,
								clipboardHistoryTable, lorronia)
								.actionPerformed(null);
					}
				}
			}
		});
	}

	/**
	 * @param mainFrame
	 *            frame shown and hidden from the tray icon
	 */
	private void createSystemTray(final JFrame mainFrame) {
		// Check the SystemTray is supported
		if (!SystemTray.isSupported()) {
			log.warn("SystemTray is not supported");
			return;
		}

		// Each icon's popup gets its own Hide, Show and Exit items, built after the icon is added
		// to the tray.
		final SystemTray tray = SystemTray.getSystemTray();
		final PopupMenu popup = new PopupMenu();
		// The image is loaded from a path relative to the working directory; auto-size scales it
		// to whatever icon size the tray uses.
		final TrayIcon trayIcon = new TrayIcon(icon16, "Lorronia", popup);
		trayIcon.setImageAutoSize(true);

		trayIcon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Left click toggles the window; other buttons are left to the popup menu.
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (mainFrame.isVisible()) {
						log.trace("Hide from tray icon left click");
						setMainFrameHidden();
					} else {
						log.trace("Show from tray icon left click");
						setMainFrameVisible();
					}
				}
			}
		});

		try {
			tray.add(trayIcon);
		} catch (AWTException e) {
			log.error("Unable to add icon on tray", e);
			DialogUtil.showInfoAboutError();
		}

		final MenuItem menuHide = new MenuItem("Hide");
		popup.add(menuHide);
		final ActionListener menuHideListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (mainFrame.isVisible()) {
					log.trace("Hide from tray icon");
					setMainFrameHidden();
				}
			}
		};
		menuHide.addActionListener(menuHideListener);

		final MenuItem menuShow = new MenuItem("Show");
		popup.add(menuShow);
		final ActionListener menuShowListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!mainFrame.isVisible()) {
					log.trace("Show from tray icon");
					setMainFrameVisible();
				}
				// Raises the window even when it was already visible, for example when it is
				// behind other windows.
				mainFrame.toFront();
			}
		};
		menuShow.addActionListener(menuShowListener);

		popup.addSeparator();

		final MenuItem menuExit = new MenuItem("Exit");
		popup.add(menuExit);
		final ActionListener menuExitListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				log.info("Exit from tray icon");
				exitApp(mainFrame);
			}
		};
		menuExit.addActionListener(menuExitListener);
	}

	/**
	 * @param clipboardContent
	 *            new clipboard history shown in the table
	 */
	public synchronized void setTableData(
			final List<ClipboardContent> clipboardContent) {
		ClipboardHistoryTableModel model = (ClipboardHistoryTableModel) clipboardHistoryTable
				.getModel();
		model.setTableData(clipboardContent);
		rowIndex = 0;
		if (clipboardHistoryTable.getRowCount() > 0) {
			clipboardHistoryTable.setRowSelectionInterval(rowIndex, rowIndex);
		}
	}

	/**
	 * Saves window size, location and divider position, then exits.
	 */
	private final void exitApp(final JFrame mainFrame) {
		if (mainFrame != null) {
			final Dimension size = mainFrame.getSize();
			final Point location = mainFrame.getLocation();
			CPreferences.getInstance().setMainWindowWidth(size.width);
			CPreferences.getInstance().setMainWindowHeight(size.height);
			CPreferences.getInstance().setMainWindowLocationX(location.x);
			CPreferences.getInstance().setMainWindowLocationY(location.y);

			CPreferences.getInstance().setMainDividerLocation(
					splitPane.getDividerLocation());
			CPreferences.getInstance().saveToFile();
		}
		System.exit(0);
	}

	/**
	 * Resetting the extended state to NORMAL also restores a frame that was iconified, and focus
	 * goes to the table so keys act on the reselected row at once.
	 */
	public synchronized void setMainFrameVisible() {
		mainFrame.setVisible(true);
		mainFrame.setExtendedState(JFrame.NORMAL);
		setClipboardHistoryTableInFocus();
		// The hotkey also reaches a window that is showing, where a filter may hold fewer rows.
		if (clipboardHistoryTable.getRowCount() > rowIndex) {
			clipboardHistoryTable.setRowSelectionInterval(rowIndex, rowIndex);
		}
	}

	public synchronized void setMainFrameHidden() {

		// A negative result means no row was selected; 0 is stored instead so a later show can
		// still select a valid row when the table is not empty.
		rowIndex = TableUtil.getModelSelectedRow(clipboardHistoryTable);
		if (rowIndex < 0) {
			rowIndex = 0;
		}
		mainFrame.setVisible(false);
		// The filter is removed before the text is cleared; clearing fires removeUpdate, which
		// finds empty text and removes the sorter again without harm.
		clipboardHistoryTable.setRowSorter(null);
		searchField.setText("");
	}

	private void setSearchFieldInFocus() {
		this.searchField.requestFocusInWindow();
	}

	/**
	 * Public, so code outside this class that is given this screen can move keyboard focus back to
	 * the history table.
	 */
	public void setClipboardHistoryTableInFocus() {
		this.clipboardHistoryTable.requestFocusInWindow();
	}

	/**
	 * Opens a new PreferencesDialog on each click, giving it the frame as owner and this screen to
	 * act on.
	 */
	private final class Prefs implements ActionListener {
		private final JFrame mainFrame;
		private final MainScreen mainScreen;

		private Prefs(final JFrame mainFrame, final MainScreen mainScreen) {
			this.mainFrame = mainFrame;
			this.mainScreen = mainScreen;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			new PreferencesDialog(mainFrame, mainScreen);
		}
	}

}
