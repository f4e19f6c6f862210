/*
 * Stand-in for the Windows-only JIntellitype library (native DLL), used on other systems: only the
 * members that Lorronia calls. No global keyboard hook exists here, so a registered hotkey is
 * heard only while one of the program's own windows has the keyboard focus; the single-instance
 * check is an exclusive file lock in java.io.tmpdir, held while the process lives.
 */
package com.melloware.jintellitype;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class JIntellitype implements AWTEventListener {
	/** Windows' modifier bits. */
	public static final int MOD_ALT = 1;
	public static final int MOD_CONTROL = 2;
	public static final int MOD_SHIFT = 4;
	public static final int MOD_WIN = 8;

	/** Windows' virtual key of the '.' key; A-Z are the same as in KeyEvent. */
	private static final int VK_OEM_PERIOD = 0xBE;

	private static JIntellitype instance;
	private static FileLock instanceLock;

	/** Registered id to its modifiers (high word) and key code (low word). */
	private final Map<Integer, Integer> hotKeys = new ConcurrentHashMap<Integer, Integer>();
	private final List<HotkeyListener> listeners = new CopyOnWriteArrayList<HotkeyListener>();

	private JIntellitype() {
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
	}

	public static synchronized JIntellitype getInstance() {
		if (instance == null) {
			instance = new JIntellitype();
		}
		return instance;
	}

	/** Where the real library's DLL lies; there is none to load here. */
	public static void setLibraryLocation(String location) {
	}

	/** True when another process holds the lock named after the token. */
	public static synchronized boolean checkInstanceAlreadyRunning(String token) {
		if (instanceLock != null) {
			return false;
		}
		try {
			File file = new File(System.getProperty("java.io.tmpdir"), token + ".lock");
			instanceLock = new RandomAccessFile(file, "rw").getChannel().tryLock();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot lock for " + token, e);
		}
		return instanceLock == null;
	}

	public void registerHotKey(int identifier, int modifier, int keycode) {
		hotKeys.put(identifier, (modifier << 16) | keycode);
	}

	public void unregisterHotKey(int identifier) {
		hotKeys.remove(identifier);
	}

	public void addHotKeyListener(HotkeyListener listener) {
		listeners.add(listener);
	}

	@Override
	public void eventDispatched(AWTEvent event) {
		KeyEvent e = (KeyEvent) event;
		if (e.getID() != KeyEvent.KEY_PRESSED) {
			return;
		}
		int modifier = 0;
		if (e.isAltDown()) {
			modifier |= MOD_ALT;
		}
		if (e.isControlDown()) {
			modifier |= MOD_CONTROL;
		}
		if (e.isShiftDown()) {
			modifier |= MOD_SHIFT;
		}
		if ((e.getModifiersEx() & InputEvent.META_DOWN_MASK) != 0) {
			modifier |= MOD_WIN;
		}
		int keycode = e.getKeyCode() == KeyEvent.VK_PERIOD ? VK_OEM_PERIOD : e.getKeyCode();
		for (Map.Entry<Integer, Integer> hotKey : hotKeys.entrySet()) {
			if (hotKey.getValue() == ((modifier << 16) | keycode)) {
				for (HotkeyListener listener : listeners) {
					listener.onHotKey(hotKey.getKey());
				}
			}
		}
	}
}
