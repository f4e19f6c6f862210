/*
 * Drives the whole program end to end. startWithSavedHistory writes two serialized entries, one
 * with a PNG, into the history folder. It then builds and starts one Lorronia, finds its frame and
 * table and records what was loaded. Finally it copies until the listener answers, then empties
 * the history. Each test puts content on the system clipboard through copy, which waits on the
 * event thread, and checks the table, the history list and the files on disk. emptyHistory resets
 * the preferences, deletes every entry and shows the frame again after each test. The helpers find
 * components by type and text, click through invokeLater so that modal dialogs do not block the
 * test, and poll for dialogs by title.
 */
package lorronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import lorronia.content.CFileTransferable;
import lorronia.content.ClipboardContent;
import lorronia.preference.CPreferences;
import lorronia.util.FileUtil;
import lorronia.util.ImageTransferable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the program, run through one Lorronia started as main starts it (one clipboard
 * listener per process), with user.home under target/.
 */
public class LorroniaTest {
	private static Lorronia lorronia;
	private static JFrame frame;
	private static JTable table;
	/**
	 * Read before the ready loop adds a row, so it holds only what was loaded from disk.
	 */
	private static List<String> titlesAtStart;
	/**
	 * Whether the saved PNG was attached to the older entry at load time.
	 */
	private static boolean imageLoadedAtStart;

	@BeforeClass
	public static void startWithSavedHistory() throws Exception {
		File dataDir = FileUtil.getDataDir();
		// Removes what an earlier run saved in the config file and the history folder, so the run
		// starts from a known state.
		new File(dataDir, "lorronia.cfg").delete();
		for (File f : FileUtil.getHistoryDir().listFiles()) {
			f.delete();
		}
		// a history left by an earlier run: an image (with its PNG) older than a text
		ClipboardContent older = new ClipboardContent();
		older.addClipboardEntry(DataFlavor.stringFlavor, "older");
		save(older);
		// The PNG carries older's image file name, so the constructor attaches it to older; only
		// its presence is checked later.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", new File(FileUtil.getHistoryDir(), older.getImageFileName()));
		// The pause gives newer a later time stamp, so the newest-first sort lists newer, older.
		Thread.sleep(5);
		ClipboardContent newer = new ClipboardContent();
		newer.addClipboardEntry(DataFlavor.stringFlavor, "newer");
		save(newer);

		lorronia = new Lorronia();
		lorronia.start();
		// The frame is found by its title, since Lorronia keeps it inside MainScreen.
		for (Frame f : Frame.getFrames()) {
			if ("Lorronia".equals(f.getTitle())) {
				frame = (JFrame) f;
			}
		}
		table = find(frame, JTable.class, null);
		titlesAtStart = titles();
		// After the sort, index 1 is older; a non-null image entry shows the PNG was read back.
		imageLoadedAtStart = lorronia.history.get(1).getClipboardEntry(DataFlavor.imageFlavor) != null;

		// the listener takes the clipboard on its own thread: copy until it is heard
		for (int i = 0; i < 50 && table.getModel().getRowCount() == 2; i++) {
			copy(new StringSelection("ready"));
			Thread.sleep(100);
		}
		// The ready entry and both saved entries are deleted, so every test starts from an empty
		// history.
		edt(new Runnable() {
			public void run() {
				lorronia.deleteAllClipboardHistoryEntries();
			}
		});
	}

	/**
	 * Writes cc into the history folder under its own file name, where the constructor looks for
	 * it.
	 */
	private static void save(ClipboardContent cc) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(FileUtil.getHistoryDir(), cc.getFileName())));
		out.writeObject(cc);
		out.close();
	}

	@After
	public void emptyHistory() throws Exception {
		CPreferences.getInstance().setHistorySize(100);
		CPreferences.getInstance().setMoveDuplicateEntryTop(false);
		CPreferences.getInstance().setConfirmationDeleteEntry(true);
		edt(new Runnable() {
			public void run() {
				lorronia.deleteAllClipboardHistoryEntries();
				lorronia.mainScreen.setMainFrameVisible();
			}
		});
	}

	@Test
	public void startShowsWindowWithSavedHistoryNewestFirst() {
		assertTrue(frame.isVisible());
		JMenuBar bar = frame.getJMenuBar();
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			menus.add(bar.getMenu(i).getText());
		}
		assertEquals(Arrays.asList("File", "Edit", "Tools", "Help"), menus);
		// Columns 2 and 3 of the table, by model position.
		assertEquals(Arrays.asList("Title", "Date/Time"), Arrays.asList(table.getColumnName(2), table.getColumnName(3)));
		assertEquals(Arrays.asList("newer", "older"), titlesAtStart);
		assertTrue(imageLoadedAtStart);
	}

	@Test
	public void previewPanelIsVisibleAtFirstStart() {
		JSplitPane split = find(frame, JSplitPane.class, null);
		// Both halves taller than 50 pixels show that the preview pane is not collapsed when no
		// saved divider location exists.
		assertTrue(split.getBottomComponent().getHeight() > 50);
		assertTrue(split.getTopComponent().getHeight() > 50);
	}

	@Test
	public void captureSavesTextFilesAndImageAndReloadsThem() throws Exception {
		List<File> files = Arrays.asList(new File("pom.xml"), new File("ver.txt"));
		copy(new StringSelection("some text"));
		copy(new CFileTransferable(files));
		copy(new ImageTransferable(new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB)));

		// Newest first: the image, then the file list, then the text. The image title reports its
		// 4 by 3 size.
		assertEquals(Arrays.asList("Image: width = 4 height = 3", files.toString(), "some text"), titles());
		ClipboardContent image = lorronia.history.get(0);
		assertTrue(new File(FileUtil.getHistoryDir(), image.getFileName()).exists());
		assertEquals(3, ImageIO.read(new File(FileUtil.getHistoryDir(), image.getImageFileName())).getHeight());
		// Four files: one per entry, plus the image's PNG.
		assertEquals(4, FileUtil.getHistoryDir().list().length);

		// A second Lorronia reloads from disk. The two entries without an image must equal the
		// originals, and the image must come back from its PNG with width 4.
		List<ClipboardContent> reloaded = new Lorronia().history;
		assertEquals(lorronia.history.subList(1, 3), reloaded.subList(1, 3));
		assertEquals(4, ((BufferedImage) reloaded.get(0).getClipboardEntry(DataFlavor.imageFlavor).getTransferData()).getWidth());
	}

	@Test
	public void duplicateIsIgnoredOrMovedToTop() throws Exception {
		copy(new StringSelection("a"));
		// Kept so the test can check later that moving a duplicate to the top deletes the earlier
		// copy's file.
		File firstA = new File(FileUtil.getHistoryDir(), lorronia.history.get(0).getFileName());
		copy(new StringSelection("b"));
		copy(new StringSelection("a"));
		// With moving off, the second a is dropped, so the order stays b, a.
		assertEquals(Arrays.asList("b", "a"), titles());

		CPreferences.getInstance().setMoveDuplicateEntryTop(true);
		// The pause gives the new a a time stamp, and so a file name, that differs from the first
		// one's.
		Thread.sleep(2);
		copy(new StringSelection("a"));
		assertEquals(Arrays.asList("a", "b"), titles());
		assertFalse(firstA.exists());
		// Only the files of the new a and of b remain.
		assertEquals(2, FileUtil.getHistoryDir().list().length);
	}

	@Test
	public void historySizeDropsOldestEntriesFromDisk() throws Exception {
		CPreferences.getInstance().setHistorySize(2);
		copy(new StringSelection("1"));
		copy(new StringSelection("2"));
		copy(new StringSelection("3"));
		// With size 2, the third copy pushes 1 off the end, and its file is deleted with it.
		assertEquals(Arrays.asList("3", "2"), titles());
		assertEquals(2, FileUtil.getHistoryDir().list().length);
	}

	@Test
	public void previewShowsSelectedTextAndRemembersWrap() throws Exception {
		copy(new StringSelection("preview me"));
		copy(new StringSelection("other"));
		// View row 1 is preview me, the older of the two.
		select(1);
		JSplitPane split = find(frame, JSplitPane.class, null);
		final JTextArea text = find((Container) split.getBottomComponent(), JTextArea.class, null);
		assertEquals("preview me", text.getText());
		final AbstractButton wrap = find(frame, AbstractButton.class, "Wrap lines");
		// Wrap is on before the click, so one click turns it off in both the text area and the
		// preferences; the last line turns it on again for later tests.
		edt(new Runnable() {
			public void run() {
				wrap.doClick();
			}
		});
		assertFalse(text.getLineWrap());
		assertFalse(CPreferences.getInstance().getPreviewWrapLines());
		CPreferences.getInstance().setPreviewWrapLines(true);
	}

	@Test
	public void searchFiltersTitlesWithAndWithoutCase() throws Exception {
		copy(new StringSelection("Hello world"));
		copy(new StringSelection("goodbye"));
		final JTextField find = find(frame, JTextField.class, null);
		final AbstractButton caseSensitive = find(frame, AbstractButton.class, "Case sensitive");
		type(find, "HELLO");
		// Without case sensitivity, HELLO matches Hello world.
		assertEquals(1, table.getRowCount());
		assertEquals("Hello world", table.getValueAt(0, 2));
		edt(new Runnable() {
			public void run() {
				caseSensitive.doClick();
			}
		});
		type(find, "HELLO");
		// With case sensitivity on, nothing matches; an empty filter then shows both rows again.
		assertEquals(0, table.getRowCount());
		type(find, "");
		assertEquals(2, table.getRowCount());
		// A second click turns case sensitivity off again for later tests.
		edt(new Runnable() {
			public void run() {
				caseSensitive.doClick();
			}
		});
	}

	@Test
	public void escapePutsEntryBackWithoutAddingAndHides() throws Exception {
		copy(new StringSelection("put me back"));
		copy(new StringSelection("latest"));
		select(1);
		// The escape action is taken from the root pane's key bindings and run directly, with a
		// null event.
		final Object escape = frame.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		edt(new Runnable() {
			public void run() {
				((java.awt.event.ActionListener) escape).actionPerformed(null);
			}
		});
		// The flushes let the event-thread work that the action queued finish before the checks.
		flush();
		flush();
		assertEquals("put me back", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		// The selected entry is back on the clipboard, yet the row count stays 2, so the program's
		// own change was not recorded.
		assertEquals(2, table.getModel().getRowCount());
		assertFalse(frame.isVisible());
	}

	@Test
	public void copyOutGivesTextOrTheImageFile() throws Exception {
		copy(new ImageTransferable(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB)));
		copy(new StringSelection("text out"));
		// A private clipboard, so the export leaves the system clipboard alone and the listener
		// adds nothing.
		Clipboard target = new Clipboard("target");
		select(0);
		table.getTransferHandler().exportToClipboard(table, target, TransferHandler.COPY);
		assertEquals("text out", target.getData(DataFlavor.stringFlavor));
		select(1);
		table.getTransferHandler().exportToClipboard(table, target, TransferHandler.COPY);
		File png = new File(FileUtil.getHistoryDir(), lorronia.history.get(1).getImageFileName());
		// An exported image entry is a file list holding its PNG from the history folder; an
		// exported text entry is its string.
		assertEquals(Arrays.asList(png), target.getData(DataFlavor.javaFileListFlavor));
		assertTrue(png.exists());
	}

	@Test
	public void deleteAsksFirstAndRemovesRowAndFiles() throws Exception {
		copy(new StringSelection("keep"));
		copy(new StringSelection("delete me"));
		edt(new Runnable() {
			public void run() {
				// With no selection, Delete shows an information dialog instead of deleting.
				table.clearSelection();
			}
		});
		clickMenu("Edit", "Delete");
		JDialog info = dialog("Information");
		assertNotNull(find(info, JLabel.class, "Please select row that you want to delete."));
		click(info, UIManager.getString("OptionPane.okButtonText"));

		select(0);
		File file = new File(FileUtil.getHistoryDir(), lorronia.history.get(0).getFileName());
		clickMenu("Edit", "Delete");
		JDialog confirm = dialog("Delete entry");
		// Ticking the box turns off later confirmations; the last assertion checks that this
		// reached the property file.
		click(confirm, "Do not show this dialog again");
		click(confirm, UIManager.getString("OptionPane.yesButtonText"));
		flush();
		assertEquals(Arrays.asList("keep"), titles());
		assertFalse(file.exists());
		assertFalse(CPreferences.getInstance().getConfirmationDeleteEntry());
		assertTrue(new String(Files.readAllBytes(FileUtil.getPropertyFile().toPath())).contains("confirmation.deleteEntryFromHistory=false"));
	}

	@Test
	public void deleteAllEmptiesTableAndFolder() throws Exception {
		copy(new StringSelection("x"));
		copy(new ImageTransferable(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB)));
		clickMenu("Edit", "Delete All");
		click(dialog("Remove all"), UIManager.getString("OptionPane.yesButtonText"));
		flush();
		// The image entry had two files, so an empty folder shows that both the serialized file
		// and the PNG were removed.
		assertEquals(0, table.getModel().getRowCount());
		assertEquals(0, FileUtil.getHistoryDir().list().length);
	}

	@Test
	public void preferencesOkSavesAndCancelChangesNothing() throws Exception {
		clickMenu("File", "Preferences");
		JDialog prefs = dialog("Preferences");
		click(prefs, "Move duplicate entry to the top");
		// Cancel must discard the ticked box.
		click(prefs, "Cancel");
		assertFalse(CPreferences.getInstance().getMoveDuplicateEntryTop());

		clickMenu("File", "Preferences");
		prefs = dialog("Preferences");
		click(prefs, "Move duplicate entry to the top");
		click(prefs, "OK");
		flush();
		assertTrue(CPreferences.getInstance().getMoveDuplicateEntryTop());
		// Setting false in memory and then reloading from the file proves that OK wrote true to
		// the config file.
		CPreferences.getInstance().setMoveDuplicateEntryTop(false);
		CPreferences.getInstance().loadFromFile();
		assertTrue(CPreferences.getInstance().getMoveDuplicateEntryTop());
	}

	@Test
	public void hotkeyShowsTheHiddenWindowOnTheLastRow() throws Exception {
		copy(new StringSelection("first"));
		copy(new StringSelection("second"));
		// View row 1 is first. The hotkey must show the window again with that row still selected.
		select(1);
		edt(new Runnable() {
			public void run() {
				lorronia.mainScreen.setMainFrameHidden();
			}
		});
		assertFalse(frame.isVisible());
		// the stand-in hears keys only in a window of the program that is showing
		clickMenu("Help", "About");
		JDialog about = dialog("About Lorronia");
		pressHotkey(about);
		assertTrue(frame.isVisible());
		assertEquals(1, table.getSelectedRow());
		click(about, "OK");

		// again while the showing window filters to fewer rows than that
		JTextField find = find(frame, JTextField.class, null);
		// Filtering to second leaves one view row while row 1 is remembered, and the hotkey must
		// then show no Error dialog.
		type(find, "second");
		pressHotkey(table);
		for (Window w : Window.getWindows()) {
			assertFalse(w.isShowing() && w instanceof JDialog && "Error".equals(((JDialog) w).getTitle()));
		}
		assertEquals(1, table.getRowCount());
		type(find, "");
	}

	/**
	 * Sends Ctrl+Alt+L to c as a key press on the event thread, then flushes so the handlers
	 * finish.
	 */
	private static void pressHotkey(final Component c) throws Exception {
		edt(new Runnable() {
			public void run() {
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
						InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK, KeyEvent.VK_L, 'L'));
			}
		});
		flush();
	}

	@Test
	public void aboutShowsTheVersionOfVerTxt() throws Exception {
		clickMenu("Help", "About");
		JDialog about = dialog("About Lorronia");
		// The expected label is "Lorronia " plus the first line of ver.txt, read from the working
		// directory.
		String version = Files.readAllLines(new File("ver.txt").toPath()).get(0);
		assertNotNull(find(about, JLabel.class, "Lorronia " + version));
		click(about, "OK");
		assertFalse(about.isVisible());
	}

	@Test
	public void errorIsLoggedAndTheUserAskedForTheLog() throws Exception {
		File cfg = FileUtil.getPropertyFile();
		// A value that is not a number for keepInHistoryItems makes loading that key fail, which
		// is logged and reported.
		Files.write(cfg.toPath(), "keepInHistoryItems=many\n".getBytes());
		// Loads on its own thread so the test thread stays free to find and close the error
		// dialog.
		Thread load = new Thread() {
			public void run() {
				CPreferences.getInstance().loadFromFile();
			}
		};
		load.start();
		JDialog error = dialog("Error");
		JOptionPane pane = find(error, JOptionPane.class, null);
		assertTrue(pane.getMessage().toString().contains("'lorronia.log'"));
		click(error, UIManager.getString("OptionPane.okButtonText"));
		load.join();
		// The bad config file is removed so later tests load normal preferences.
		cfg.delete();
		String log = new String(Files.readAllBytes(new File(FileUtil.getDataDir(), "lorronia.log").toPath()));
		assertTrue(log.contains("Error while loading property keepInHistoryItems"));
	}

	@Test
	public void exitSavesTheWindowGeometry() throws Exception {
		// Allows everything except System.exit, which it refuses with an exception. Closing the
		// window then runs the save path without ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			edt(new Runnable() {
				public void run() {
					frame.setSize(640, 380);
					frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				}
			});
		} catch (Exception expected) {
			// System.exit refused
		} finally {
			// Removed in finally, so no later code runs under it.
			System.setSecurityManager(null);
		}
		String cfg = new String(Files.readAllBytes(FileUtil.getPropertyFile().toPath()));
		assertTrue(cfg.contains("mainWindow.width=640"));
		assertTrue(cfg.contains("mainWindow.height=380"));
		assertTrue(cfg.contains("mainWindow.dividerLocation="));
	}

	/** Copies as another program does, and waits until the listener has handled it. */
	private static void copy(Transferable t) throws Exception {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);
		flush();
		// distinct time stamps, so distinct file names
		Thread.sleep(2);
	}

	/**
	 * An empty invokeAndWait returns only after everything queued earlier on the event thread has
	 * run.
	 */
	private static void flush() throws Exception {
		edt(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Runs r on the event thread and waits; an exception thrown by r arrives wrapped in
	 * InvocationTargetException.
	 */
	private static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Reads column 2 of the model, not the view, so a search filter does not change the result.
	 */
	private static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < table.getModel().getRowCount(); i++) {
			titles.add((String) table.getModel().getValueAt(i, 2));
		}
		return titles;
	}

	/**
	 * row is a view index.
	 */
	private static void select(final int row) throws Exception {
		edt(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(row, row);
			}
		});
	}

	private static void type(final JTextField field, final String text) throws Exception {
		edt(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}

	/** Clicks a menu item without waiting, as it may open a modal dialog. */
	private static void clickMenu(String menu, String item) {
		JMenuBar bar = frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			if (m.getText().equals(menu)) {
				// Searches the menu's popup, where its items are; menus with another text are
				// passed over.
				final AbstractButton b = find(m.getPopupMenu(), AbstractButton.class, item);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						b.doClick();
					}
				});
			}
		}
	}

	private static void click(JDialog dialog, String text) throws Exception {
		// Clicks later and then flushes; a modal dialog opened by the click pumps events itself,
		// so the flush still returns.
		final AbstractButton b = find(dialog, AbstractButton.class, text);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
		flush();
	}

	/**
	 * Polls every 50 ms, up to 100 times (about 5 seconds), for a showing JDialog with exactly
	 * this title, then fails.
	 */
	private static JDialog dialog(String title) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Depth-first search. With text null the first component of the type wins; otherwise a
	 * button's or label's text must match exactly. Returns null when nothing matches.
	 */
	private static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (text == null
					|| c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())
					|| c instanceof JLabel && text.equals(((JLabel) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
