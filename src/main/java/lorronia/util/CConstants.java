/*
 * Gathers the program's fixed values: window title, lock token, hot key id, web addresses, line
 * separator, unknown-version text and update feed address. Nested classes group the log file name,
 * the settings keys, file extensions, and the history table's column indexes and icons.
 * CPreferences writes and reads the settings file with the keys in Property.
 */
package lorronia.util;

import javax.swing.ImageIcon;

public class CConstants {

	public static final String windowTitle = "Lorronia";
	public static final String lockToken = "Clipcomrade2";
	public static final int HOT_KEY_ID = 1;
	
	public static final String webSite = "http://www.app-home.example/";
	public static final String supportSite = "http://sourceforge.net/projects/lorronia/support";
	public static final String featureRequestSite = "http://sourceforge.net/tracker/?group_id=311371&atid=1310811";
	
	/**
	 * Read once, when the class loads, from the running platform, for example "\r\n" on Windows
	 * and "\n" on Unix-like systems.
	 */
	public static final String ls = System.getProperty("line.separator");
	public static final String UNKNOWN_VERSION = "-Unknown version-";
	
	/**
	 * CheckNewVersion reads this RSS feed to look for newer installers.
	 */
	public static final String sfDownloadRSS = "https://sourceforge.net/api/file/index/project-id/311371/mtime/desc/limit/20/rss";

	public static class Log {
		public static final String logFilename = "lorronia.log";
	}

	/**
	 * Changing a key's text means a value saved under the old key is no longer read, and the field
	 * keeps its default.
	 */
	public static class Property {
		public static final String startMinimized = "startMinimized";
		public static final String minimizeToTray = "minimizeToTray";
		public static final String moveDuplicateEntryTop = "duplicateEntry.moveToTheTop";
		public static final String historySize = "keepInHistoryItems";
		public static final String hotKeyCtrl = "hotKeyCtrl";
		public static final String hotKeyAlt = "hotKeyAlt";
		public static final String hotKeyWin = "hotKeyWin";
		public static final String hotKeyShift = "hotKeyShift";
		public static final String hotKeyChar = "hotKeyChar";

		public static class MainWindow {
			public static final String width = "mainWindow.width";
			public static final String height = "mainWindow.height";
			public static final String locationX = "mainWindow.locationX";
			public static final String locationY = "mainWindow.locationY";
			public static final String dividerLocation = "mainWindow.dividerLocation";
		}
		
		public static class Confirmation {
			public static final String deleteEntry = "confirmation.deleteEntryFromHistory";
		}

		public static class Preview {
			public static final String previewWrapLines = "preview.wrapLines";
		}
	}

	public static class File {
		public static final String historyExtension = "dat";
		public static final String imgExtension = "png";
	}

	public static class HistoryTable {
		/**
		 * Column positions in the history table; searchColumn is the same column as the title,
		 * index 2.
		 */
		public static final int columnDataIndex = 0;
		public static final int columnIconIndex = 1;
		public static final int columnTitleIndex = 2;
		public static final int columnDateTimeIndex = 3;
		public static final int searchColumn = columnTitleIndex;

		/**
		 * The icons are made when the class loads, from file names relative to the working
		 * directory.
		 */
		public static final ImageIcon iconImage = new ImageIcon("camera16.png");
		public static final ImageIcon iconFile = new ImageIcon("floppy16.png");
		public static final ImageIcon iconText = new ImageIcon("document16.png");
	}
}
