/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no registry serves: a plain MIDP 2.0
 * Canvas that takes the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, this accepts commands.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
