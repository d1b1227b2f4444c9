/*
 * Fills the clip area with black and restores the previous colour, so subclasses call super.paint
 * first and then draw over it.
 */
package com.privetec.mobile.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BasicCanvas extends Canvas {

	public void paint(Graphics g) {
		int cX = g.getClipX();
		int cY = g.getClipY();
		int cH = g.getClipHeight();
		int cW = g.getClipWidth();

		int oldColor = g.getColor();
		g.setColor(0);
		g.fillRect(cX, cY, cW, cH); // закрашиваем содержимое прежнего экрана
		g.setColor(oldColor);
	}
}
