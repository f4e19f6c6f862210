package lorronia.content;

import lorronia.Lorronia;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

import org.apache.log4j.Logger;

/**
 * The class which listens the System Clipboard for the changes.
 * 
 */
public class ClipboardListener extends Thread implements ClipboardOwner {
	/** log4j logger instance */
	static Logger log = Logger.getLogger(ClipboardListener.class);

	private final Lorronia clip;

	/** Constructor. */
	public ClipboardListener(Lorronia _clip) {
		clip = _clip;
	}

	/** Start listening. */
	@Override
	public void run() {
		// The current contents are put back with this object as owner, so lostOwnership is called
		// when the clipboard next changes.
		Transferable trans = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
		regainOwnership(trans);
		log.info("Listening to climcomarde...");
	}

	/** Called if Clipboard Content is changed. */
	@Override
	public void lostOwnership(Clipboard c, Transferable t) {
		try {
			// wait shortly before reading the new clipboard content
			Thread.sleep(20);
		} catch (Exception e) {
			log.fatal("Exception: " + e, e);
		}
		// The contents are read before the grab and then set again, which takes back ownership so
		// the following change is reported too.
		Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
		processContents();
		regainOwnership(contents);
	}

	void processContents() {
		clip.grabClipboard();
	}

	void regainOwnership(Transferable t) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, this);
	}
}
