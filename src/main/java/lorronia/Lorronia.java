/*
 * Runs a clipboard history. main checks the JVM's data model and a single-instance lock, loads the
 * preferences and builds a Lorronia, whose constructor reads the saved history files, attaches any
 * image files and sorts the entries newest first. start builds the MainScreen on the event thread
 * and then starts a ClipboardListener with this instance. grabClipboard turns the string,
 * file-list and image flavors into a ClipboardContent, handles duplicates, puts the entry on top,
 * saves it and trims the list to the configured size. Every change to the list ends with
 * MainScreen.setTableData, and queue markers let the program skip clipboard changes it made
 * itself.
 */
package lorronia;

import lorronia.content.ClipboardContent;
import lorronia.content.ClipboardEntry;
import lorronia.content.ClipboardListener;
import lorronia.gui.MainScreen;
import lorronia.preference.CPreferences;
import lorronia.util.CConstants;
import lorronia.util.DialogUtil;
import lorronia.util.FileUtil;
import lorronia.util.HistoryFilenameFilter;

import com.melloware.jintellitype.JIntellitype;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The start of the program. Keeps the clipboard history (newest first), saves each entry under
 * FileUtil.getHistoryDir() and shows the history in the MainScreen.
 */
public class Lorronia {
	/** log4j logger instance */
	static Logger log = Logger.getLogger(Lorronia.class);

	/** Data flavors that are kept in the history. */
	private static final DataFlavor[] flavors = { DataFlavor.stringFlavor, DataFlavor.javaFileListFlavor,
			DataFlavor.imageFlavor };

	/**
	 * Newest entry at index 0. The same list object is handed to MainScreen, so it is shared with
	 * the GUI; Vector makes each single call synchronized.
	 */
	final List<ClipboardContent> history = new Vector<ClipboardContent>();

	/** One marker for each clipboard change that the program makes itself. */
	private final Queue<Object> queue = new ConcurrentLinkedQueue<Object>();

	/**
	 * Set on the event thread by start and null before that, so grabClipboard and the delete
	 * methods need start to have run.
	 */
	MainScreen mainScreen;

	public static void main(String[] args) {
		try {
			// The property is "32" or "64" on JVMs that set it; any other value, null included,
			// shows a dialog and ends the program.
			String arch = System.getProperty("sun.arch.data.model");
			if ("32".equals(arch)) {
				FileUtil.setWin32();
			} else if ("64".equals(arch)) {
				FileUtil.setWin64();
			} else {
				DialogUtil.showUnknownArch();
				System.exit(0);
			}
			// A second copy finds the lock token already held, shows a dialog and exits, so only
			// one instance records the clipboard.
			if (JIntellitype.checkInstanceAlreadyRunning(CConstants.lockToken)) {
				DialogUtil.showAlreadyRunning();
				System.exit(0);
			}
			// Preferences are loaded before anything reads them, such as the history size and
			// duplicate handling in grabClipboard.
			CPreferences.getInstance().loadFromFile();
			new Lorronia().start();
		} catch (Throwable t) {
			// Any failure, errors included, is logged as fatal, the user is told, and the process
			// ends with status 0.
			log.fatal(t.getMessage(), t);
			DialogUtil.showInfoAboutError();
			System.exit(0);
		}
	}

	/** Loads the saved history. */
	Lorronia() {
		// Each matching file holds one serialized ClipboardContent without its image; the image is
		// kept in its own file, found by getImgFile, and added back here.
		for (File file : FileUtil.getHistoryDir().listFiles(new HistoryFilenameFilter())) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				ClipboardContent cc = (ClipboardContent) in.readObject();
				File imgFile = FileUtil.getImgFile(file);
				if (imgFile.exists()) {
					cc.addClipboardEntry(DataFlavor.imageFlavor, ImageIO.read(imgFile));
				}
				history.add(cc);
			} catch (Exception e) {
				// An unreadable file is logged and reported, then skipped, so one bad file does
				// not stop the others from loading.
				log.error("Unable to read history file " + file.getAbsolutePath(), e);
				DialogUtil.showInfoAboutError();
			}
		}
		// Sorts by time stamp descending (cc2 against cc1), so file listing order does not matter;
		// stamps 5 and 9 end up as 9, 5.
		Collections.sort(history, new Comparator<ClipboardContent>() {
			@Override
			public int compare(ClipboardContent cc1, ClipboardContent cc2) {
				return cc2.getTimeStamp().compareTo(cc1.getTimeStamp());
			}
		});
	}

	/** Shows the main window and starts listening to the system clipboard. */
	void start() throws Exception {
		// invokeAndWait returns only after mainScreen is set, so it is ready before the listener
		// can deliver a change to grabClipboard.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				mainScreen = new MainScreen(history, Lorronia.this);
			}
		});
		new ClipboardListener(this).start();
	}

	/** Markers of clipboard changes that are not to be added to the history. */
	public Queue<Object> getQueue() {
		return queue;
	}

	/** Adds the content of the system clipboard to the top of the history. */
	public void grabClipboard() {
		// Each marker stands for one clipboard change the program made itself; one poll uses up
		// one marker, so that change is skipped instead of being recorded again.
		if (queue.poll() != null) {
			return;
		}
		try {
			// getContents may return null; the null check in the loop then adds nothing, and the
			// empty check below returns.
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			ClipboardContent cc = new ClipboardContent();
			for (DataFlavor flavor : flavors) {
				if (t != null && t.isDataFlavorSupported(flavor)) {
					cc.addClipboardEntry(flavor, t.getTransferData(flavor));
				}
			}
			// Contents that offer none of the three flavors are not recorded.
			if (cc.getSize() == 0) {
				return;
			}
			// indexOf matches through ClipboardContent's equals.
			int duplicate = history.indexOf(cc);
			if (duplicate > -1) {
				// With the preference off, the earlier copy stays where it is and the new one is
				// dropped. With it on, the earlier copy and its files are removed before the new
				// one goes on top.
				if (!CPreferences.getInstance().getMoveDuplicateEntryTop()) {
					return;
				}
				FileUtil.deleteHistoryFromDisk(history.remove(duplicate));
			}
			// The new entry goes in at index 0 before the trim, so the trim removes only the
			// oldest entries. With size 2 and entries [2, 1], capturing 3 gives [3, 2, 1], and
			// then 1 and its files are removed.
			history.add(0, cc);
			saveToDisk(cc);
			while (history.size() > CPreferences.getInstance().getHistorySize()) {
				FileUtil.deleteHistoryFromDisk(history.remove(history.size() - 1));
			}
			mainScreen.setTableData(history);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			DialogUtil.showInfoAboutError();
		}
	}

	/** Writes the content without its image, and the image as PNG beside it. */
	private void saveToDisk(ClipboardContent cc) throws CloneNotSupportedException, IOException {
		// The serialized copy is written without its image entry, because the image is saved below
		// as its own file under getImageFileName.
		ClipboardContent data = (ClipboardContent) cc.clone();
		data.removeEntry(DataFlavor.imageFlavor);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(FileUtil.getHistoryDir(), cc.getFileName())))) {
			out.writeObject(data);
		}
		ClipboardEntry imageEntry = cc.getClipboardEntry(DataFlavor.imageFlavor);
		if (imageEntry != null) {
			Image image = (Image) imageEntry.getTransferData();
			// The image is drawn into a BufferedImage of the same size because ImageIO.write needs
			// a RenderedImage, which a plain Image need not be.
			BufferedImage png = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			png.createGraphics().drawImage(image, 0, 0, null);
			ImageIO.write(png, CConstants.File.imgExtension, new File(FileUtil.getHistoryDir(), cc.getImageFileName()));
		}
	}

	/**
	 * modelRow indexes history directly, so a caller must pass a model index, not a filtered or
	 * sorted view row; the entry and its files are removed together.
	 */
	public void deleteClipboardHistoryEntry(int modelRow) {
		FileUtil.deleteHistoryFromDisk(history.remove(modelRow));
		mainScreen.setTableData(history);
	}

	/**
	 * The files of every entry are deleted first, then the list is cleared and the table is
	 * refreshed with the empty list.
	 */
	public void deleteAllClipboardHistoryEntries() {
		for (ClipboardContent cc : history) {
			FileUtil.deleteHistoryFromDisk(cc);
		}
		history.clear();
		mainScreen.setTableData(history);
	}
}
