package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas (a device library, not on Maven Central):
 * a Canvas that puts itself in full-screen mode, nothing else.
 */
public abstract class FullCanvas extends Canvas {
	/**
	 * Unlike Nokia's FullCanvas, this stub still takes commands; the real one throws
	 * IllegalStateException from addCommand.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
