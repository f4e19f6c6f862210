/*
 * Accepts directory entries whose names end with the history extension, ignoring letter case.
 */
package lorronia.util;

import java.io.File;
import java.io.FilenameFilter;

public class HistoryFilenameFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(CConstants.File.historyExtension.toLowerCase());
    }
}
