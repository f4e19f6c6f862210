/*
 * Holds the application's settings as one shared in-memory instance, with defaults from the field
 * initializers, and stores them in a Java Properties file found through FileUtil.getPropertyFile.
 * loadFromFile changes only the fields whose keys are present in the file, so any key not in the
 * file keeps its current value. saveToFile writes every setting field as text. Both read their
 * keys from CConstants.Property, so a field must use the same constant in both methods or a saved
 * value will not be read back.
 */
package lorronia.preference;

import lorronia.util.CConstants.Property;
import lorronia.util.DialogUtil;
import lorronia.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CPreferences {

	static Logger log = Logger.getLogger(CPreferences.class);

	/**
	 * Saved under the key keepInHistoryItems; the default 100 stays until a value is set or
	 * loaded.
	 */
	private int historySize = 100;
	private boolean startMinimized = false;
	private boolean moveDuplicateEntryTop = false;

	/**
	 * Hot key modifier flags and key character; with these defaults the combination is Ctrl+Alt+L.
	 */
	private boolean hotKeyCtrl = true;
	private boolean hotKeyAlt = true;
	private boolean hotKeyWin = false;
	private boolean hotKeyShift = false;
	private char hotKeyChar = 'L';

	private int mainWindowWidth = 600;
	private int mainWindowHeight = 400;
	/**
	 * Both coordinates start at -1 and are saved as -1 until a location is set or loaded.
	 */
	private int mainWindowLocationX = -1;
	private int mainWindowLocationY = -1;
	
	private boolean confirmationDeleteEntry = true;

	private boolean minimizeToTray = true;

	/**
	 * This is computed once, from the height default, when the object is built: 400 / 2 = 200, so
	 * the default window shows both the table and the preview. Later changes to mainWindowHeight
	 * do not move it.
	 */
	private int mainDividerLocation = mainWindowHeight/2;

	private boolean previewWrapLines = true;
	
	/**
	 * The holder class is initialised only on the first getInstance call, and class initialisation
	 * runs once, so every caller, even on concurrent first calls, gets the same instance.
	 */
	private static class SingletonHolder {
		private static final CPreferences INSTANCE = new CPreferences();
	}

	public static CPreferences getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Private so that getInstance is the only way to reach the settings.
	 */
	private CPreferences() {
		// make it single
	}

	/**
	 * Converts each field with "" + value, so booleans become "true" or "false" and the char a
	 * one-character string, then replaces the whole file. A failure is logged and reported in a
	 * dialog instead of being thrown, and the fields stay unchanged.
	 */
	public synchronized void saveToFile() {
		Properties prop = new Properties();

		prop.setProperty(Property.startMinimized, "" + startMinimized);		
		prop.setProperty(Property.minimizeToTray, "" + minimizeToTray);
		prop.setProperty(Property.moveDuplicateEntryTop, "" + moveDuplicateEntryTop);
		prop.setProperty(Property.historySize, "" + historySize);
		
		prop.setProperty(Property.hotKeyCtrl, "" + hotKeyCtrl);
		prop.setProperty(Property.hotKeyAlt, "" + hotKeyAlt);
		prop.setProperty(Property.hotKeyWin, "" + hotKeyWin);
		prop.setProperty(Property.hotKeyShift, "" + hotKeyShift);
		prop.setProperty(Property.hotKeyChar, "" + hotKeyChar);

		prop.setProperty(Property.MainWindow.width, "" + mainWindowWidth);
		prop.setProperty(Property.MainWindow.height, "" + mainWindowHeight);
		prop.setProperty(Property.MainWindow.locationX, "" + mainWindowLocationX);
		prop.setProperty(Property.MainWindow.locationY, "" + mainWindowLocationY);
		prop.setProperty(Property.MainWindow.dividerLocation, "" + mainDividerLocation);
		
		prop.setProperty(Property.Confirmation.deleteEntry, "" + confirmationDeleteEntry);
		
		prop.setProperty(Property.Preview.previewWrapLines, "" + previewWrapLines);
		
		File propFile = FileUtil.getPropertyFile();
		try (FileOutputStream out = new FileOutputStream(propFile)) {
			prop.store(out, null);
		} catch (FileNotFoundException e) {
			log.error("Error while saveing properties: " + e.getMessage(), e);
			DialogUtil.showInfoAboutError();
		} catch (IOException e) {
			log.error("Error while saveing properties: " + e.getMessage(), e);
			DialogUtil.showInfoAboutError();
		}
	}

	/**
	 * A missing file is not an error: every field keeps its value, which on first start is the
	 * initializer default.
	 */
	public synchronized void loadFromFile() {
		File propFile = FileUtil.getPropertyFile();
		if (!propFile.exists()) {
			log.info("Property file (yet) does not exist, using default properties.");
			return;
		}

		// The file is read completely before any field is assigned, so a read failure returns with
		// all fields unchanged.
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(propFile)) {
			prop.load(in);
		} catch (FileNotFoundException e) {
			log.error("Error while loading properties: " + e.getMessage(), e);
			DialogUtil.showInfoAboutError();
			return;
		} catch (IOException e) {
			log.error("Error while loading properties: " + e.getMessage(), e);
			DialogUtil.showInfoAboutError();
			return;
		}
        
		// Boolean.valueOf gives true only for "true", ignoring case; any other text, such as
		// "yes", sets the field to false.
		String sStartMinimized = prop.getProperty(Property.startMinimized);
		if (sStartMinimized != null) {
			startMinimized = Boolean.valueOf(sStartMinimized);
		}

		String sMinimizeToTray = prop.getProperty(Property.minimizeToTray);
		if (sMinimizeToTray != null) {
			minimizeToTray = Boolean.valueOf(sMinimizeToTray);
		}
		
		String sMoveDuplicateEntryTop = prop.getProperty(Property.moveDuplicateEntryTop);
		if (sMoveDuplicateEntryTop != null) {
			moveDuplicateEntryTop = Boolean.valueOf(sMoveDuplicateEntryTop);
		}
		
		String sHistorySize = prop.getProperty(Property.historySize);
		if (sHistorySize != null) {
			// A value such as "abc" keeps the previous size, 100 by default, shows the error
			// dialog, and the loading of the remaining keys goes on.
			try {
				historySize = Integer.valueOf(sHistorySize);
			}
			catch (NumberFormatException nfe) {
				log.error("Error while loading property "+Property.historySize+": "+nfe.getMessage(), nfe);
				DialogUtil.showInfoAboutError();
			}
		}
		
		String sHotKeyCtrl = prop.getProperty(Property.hotKeyCtrl);
		if (sHotKeyCtrl != null)
			hotKeyCtrl = Boolean.valueOf(sHotKeyCtrl);

		String sHotKeyAlt = prop.getProperty(Property.hotKeyAlt);
		if (sHotKeyAlt != null)
			hotKeyAlt = Boolean.valueOf(sHotKeyAlt);

		String sHotKeyWin = prop.getProperty(Property.hotKeyWin);
		if (sHotKeyWin != null)
			hotKeyWin = Boolean.valueOf(sHotKeyWin);

		String sHotKeyShift = prop.getProperty(Property.hotKeyShift);
		if (sHotKeyShift != null)
			hotKeyShift = Boolean.valueOf(sHotKeyShift);

		// Only the first character is used, so "QX" gives 'Q'; an empty value is skipped and the
		// current character is kept.
		String sHotKeyChar = prop.getProperty(Property.hotKeyChar);
		if (sHotKeyChar != null && !"".equals(sHotKeyChar))
			hotKeyChar = sHotKeyChar.charAt(0);

		// From here on, empty values are skipped as well as missing ones, and a value such as
		// "800" is parsed to 800.
		String sMainWindowWidth = prop.getProperty(Property.MainWindow.width);
		if (sMainWindowWidth != null && !"".equals(sMainWindowWidth))
			mainWindowWidth = Integer.valueOf(sMainWindowWidth);

		String sMainWindowHeight = prop.getProperty(Property.MainWindow.height);
		if (sMainWindowHeight != null && !"".equals(sMainWindowHeight))
			mainWindowHeight = Integer.valueOf(sMainWindowHeight);

		String sMainWindowLocationX = prop.getProperty(Property.MainWindow.locationX);
		if (sMainWindowLocationX != null && !"".equals(sMainWindowLocationX))
			mainWindowLocationX = Integer.valueOf(sMainWindowLocationX);

		String sMainWindowLocationY = prop.getProperty(Property.MainWindow.locationY);
		if (sMainWindowLocationY != null && !"".equals(sMainWindowLocationY))
			mainWindowLocationY = Integer.valueOf(sMainWindowLocationY);
		
		String sConfirmationDeleteEntry = prop.getProperty(Property.Confirmation.deleteEntry);
		if (sConfirmationDeleteEntry != null && !"".equals(sConfirmationDeleteEntry))
			confirmationDeleteEntry = Boolean.valueOf(sConfirmationDeleteEntry);
		
		// The divider position is loaded on its own, so a saved value replaces the default of 200
		// no matter which height was loaded.
		String sMainDividerLocation = prop.getProperty(Property.MainWindow.dividerLocation);
		if (sMainDividerLocation != null && !"".equals(sMainDividerLocation))
			mainDividerLocation = Integer.valueOf(sMainDividerLocation);

		String sPreviewWrapLines = prop.getProperty(Property.Preview.previewWrapLines);
		if (sPreviewWrapLines != null && !"".equals(sPreviewWrapLines))
			previewWrapLines = Boolean.valueOf(sPreviewWrapLines);		
	}

	/**
	 * The value is stored as given, with no range check; this and the accessors down to
	 * getHotKeyChar lock the instance like saveToFile and loadFromFile.
	 */
	public synchronized void setHistorySize(int historySize) {
		this.historySize = historySize;
	}

	public synchronized int getHistorySize() {
		return historySize;
	}

	public synchronized void setStartMinimized(boolean startMinimized) {
		this.startMinimized = startMinimized;
	}

	public synchronized boolean getStartMinimized() {
		return startMinimized;
	}

	public synchronized boolean getHotKeyCtrl() {
		return hotKeyCtrl;
	}

	public synchronized void setHotKeyCtrl(boolean hotKeyCtrl) {
		this.hotKeyCtrl = hotKeyCtrl;
	}

	public synchronized void setHotKeyAlt(boolean hotKeyAlt) {
		this.hotKeyAlt = hotKeyAlt;
	}

	public synchronized boolean getHotKeyAlt() {
		return hotKeyAlt;
	}

	public synchronized void setHotKeyWin(boolean hotKeyWin) {
		this.hotKeyWin = hotKeyWin;
	}

	public synchronized boolean getHotKeyWin() {
		return hotKeyWin;
	}

	public synchronized void setHotKeyShift(boolean hotKeyShift) {
		this.hotKeyShift = hotKeyShift;
	}

	public synchronized boolean getHotKeyShift() {
		return hotKeyShift;
	}

	public synchronized void setHotKeyChar(char hotKeyChar) {
		this.hotKeyChar = hotKeyChar;
	}

	public synchronized char getHotKeyChar() {
		return hotKeyChar;
	}

	/**
	 * This accessor and all those below it are not synchronized.
	 */
	public void setMainWindowWidth(int mainWindowWidth) {
		this.mainWindowWidth = mainWindowWidth;
	}

	public int getMainWindowWidth() {
		return mainWindowWidth;
	}

	public void setMainWindowHeight(int mainWindowHeight) {
		this.mainWindowHeight = mainWindowHeight;
	}

	public int getMainWindowHeight() {
		return mainWindowHeight;
	}

	public void setMainWindowLocationX(int mainWindowLocationX) {
		this.mainWindowLocationX = mainWindowLocationX;
	}

	public int getMainWindowLocationX() {
		return mainWindowLocationX;
	}

	public void setMainWindowLocationY(int mainWindowLocationY) {
		this.mainWindowLocationY = mainWindowLocationY;
	}

	public int getMainWindowLocationY() {
		return mainWindowLocationY;
	}

	public void setConfirmationDeleteEntry(boolean confirmationDeleteEntry) {
		this.confirmationDeleteEntry = confirmationDeleteEntry;
	}

	public boolean getConfirmationDeleteEntry() {
		return confirmationDeleteEntry;
	}

	public void setMoveDuplicateEntryTop(boolean moveDuplicateEntryTop) {
		this.moveDuplicateEntryTop = moveDuplicateEntryTop;
	}

	public boolean getMoveDuplicateEntryTop() {
		return moveDuplicateEntryTop;
	}

	public void setMainDividerLocation(int mainDividerLocation) {
		this.mainDividerLocation = mainDividerLocation;
	}

	public int getMainDividerLocation() {
		return mainDividerLocation;
	}

	public void setMinimizeToTray(boolean minimizeToTray) {
		this.minimizeToTray = minimizeToTray;
	}

	public boolean getMinimizeToTray() {
		return minimizeToTray;
	}

	public void setPreviewWrapLines(boolean previewWrapLines) {
		this.previewWrapLines = previewWrapLines;
	}

	public boolean getPreviewWrapLines() {
		return previewWrapLines;
	}
}
