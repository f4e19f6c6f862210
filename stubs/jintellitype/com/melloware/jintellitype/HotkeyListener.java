/*
 * Stand-in for the Windows-only JIntellitype library (native DLL), used on other systems:
 * only the member that Lorronia calls.
 */
package com.melloware.jintellitype;

/** Told when a registered hotkey is pressed. */
public interface HotkeyListener {
	void onHotKey(int identifier);
}
