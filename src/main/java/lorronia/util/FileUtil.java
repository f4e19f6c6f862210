package lorronia.util;

import lorronia.content.ClipboardContent;

import com.melloware.jintellitype.JIntellitype;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class FileUtil {
    static Logger log = Logger.getLogger(FileUtil.class);
    /**
     * Data lives under "Application Data" inside the user's home folder, so paths resolve as on
     * Windows whatever the platform.
     */
    private static File userHome = new File(System.getProperty("user.home"), "Application Data");
    /**
     * Working directory at class load, used to find the native hotkey library folders.
     */
    private static File userDir = new File(System.getProperty("user.dir"));

    public static File getHistoryDir() {
        // Each call creates the data and history folders if missing, so callers can write into
        // them without checking.
        File histDir = new File(FileUtil.getDataDir(), "history");
        if(! histDir.exists()) {
            histDir.mkdirs();
        }
        return histDir;
    }

    /**
     *
     * @return User's Application data folder for Lorronia, example:
     * C:\Documents and Settings\&lt;user&gt;\Application Data\Clipcomrade
     */
    public static File getDataDir() {
            File dataDir = new File(userHome, "Lorronia");
            if(!dataDir.exists()) {
                    dataDir.mkdirs();
            }
            return dataDir;
    }

    /**
     *
     * @return Absolute path to lorronia.cfg in user's Application Data\Clipcomrade-folder.
     */
    public static File getPropertyFile() {
            return new File(getDataDir(), "lorronia.cfg");
    }
    
    /**
     * Creates the image file belonging to a history file entry.
     * Ex: 30_GMT_Octubre_12_2009_7.dat => 30_GMT_Octubre_12_2009_7.png
     * @param histFile
     * @return the image file in the same folder as {@code histFile}
     */
    public static File getImgFile(File histFile) {
        File dir = histFile.getParentFile();
        String name = histFile.getName();
        // With no dot lastIndexOf gives -1, so the whole name is dropped and the result is just
        // "png".
        int lastDot = name.lastIndexOf(".");
        String newName = name.substring(0, lastDot+1) + CConstants.File.imgExtension;
        return new File(dir, newName);
    }

    /**
     * Deletes a history item from disk.
     * @param cc
     */
    public static void deleteHistoryFromDisk(ClipboardContent cc) {
        // Both the data file and its image are resolved in the history folder; a missing image is
        // silent, a missing data file only logs a warning.
        File file = new File(FileUtil.getHistoryDir(), cc.getFileName());
        if(file.exists()) {
            log.trace("Deleting history file " + file.getAbsolutePath());
            file.delete();
        } else {
            log.warn("Unable to delete history file, does not exist, " + file.getAbsolutePath());
        }
        file = new File(FileUtil.getHistoryDir(), cc.getImageFileName());
        if(file.exists()) {
            log.trace("Deleting image history file " + file.getAbsolutePath());
            file.delete();
        }
    }

    /**
     * 
     * @return the first line of ver.txt in the working directory (a date string with format yy.MM.dd),
     * CConstants.UNKNOWN_VERSION if the file does not exist, null if it is empty or could not be read
     */
    public static String getLorroniaVersion() {
        // Stays null when the file is empty, which getLorroniaVersionDate then returns as no date.
        String strLine = null;
        // Resolved against the working directory, not the data folder.
        File verFile = new File("ver.txt");
        if(!verFile.exists()) {
            return CConstants.UNKNOWN_VERSION;
        }

        FileInputStream fstream = null;
        BufferedReader br = null;
        try {
             //Open the file
            fstream = new FileInputStream(verFile);
            br = new BufferedReader(new InputStreamReader(fstream));
            //Read the first line
            if ((strLine = br.readLine()) != null) {
              return strLine;
            }
        } catch (FileNotFoundException e) {
            log.error(e.getMessage(), e);
            DialogUtil.showInfoAboutError();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            DialogUtil.showInfoAboutError();
        } finally {
            try {
                // The reader is closed before the stream it wraps; closing the stream again
                // afterwards is harmless.
                if(br != null)
                    br.close();
                if(fstream != null)
                    fstream.close();
            } catch (IOException e) {
                log.error("Exception ignored: " + e.getMessage(), e);
            }
        }
        return null;
    } //getLorroniaVersion

    public static Date getLorroniaVersionDate() throws ParseException {
        String datum = getLorroniaVersion();
        if(datum == null || CConstants.UNKNOWN_VERSION.equals(datum)) {
            return null;
        } else {
            // Two-digit year, month and day with dots, e.g. "09.10.12" parses to 12 October 2009.
            SimpleDateFormat sdf = new SimpleDateFormat("yy.MM.dd", Locale.ENGLISH);
            return sdf.parse(datum);
        }
    }

    
    public static void setWin32() throws IOException {
        log.info("Setting Win32 environment.");
        File win32 = new File(FileUtil.userDir, "win32");
        File jIntellitypeDll32 = new File(win32, "JIntellitype.dll");
        // The library location is set from the canonical path, so a relative working directory
        // still gives an absolute path.
        JIntellitype.setLibraryLocation(jIntellitypeDll32.getCanonicalPath());
    }
    
    public static void setWin64() throws IOException {
        log.info("Setting Win64 environment.");
        File win64 = new File(FileUtil.userDir, "win64");
        File jIntellitypeDll64 = new File(win64, "JIntellitype64.dll");
        JIntellitype.setLibraryLocation(jIntellitypeDll64.getCanonicalPath());
    }
    
} //class FileUtil
