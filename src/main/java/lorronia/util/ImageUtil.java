/*
 * Exposes one shared icon image read from icon32.png in the working directory.
 */
package lorronia.util;

import java.awt.Image;
import java.awt.Toolkit;

public class ImageUtil {
    public static final Image icon32  = Toolkit.getDefaultToolkit().getImage("icon32.png");
}
