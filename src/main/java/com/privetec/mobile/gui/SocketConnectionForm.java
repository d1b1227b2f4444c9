/*
 * A canvas shown while a socket connection is set up; it draws a white localized caption centred
 * on screen, then its progress bar.
 */
package com.privetec.mobile.gui;

import com.privetec.mobile.Main;

import javax.microedition.lcdui.Graphics;

public class SocketConnectionForm extends BasicCanvas {
	ProgressBar progressBar = new ProgressBar(this);

	public void paint(Graphics g) {
		super.paint(g);

		g.setColor(0xffffff);
		String text = Main.resourceBundle.getString("socketconnectionform.name");

		g.drawString(text, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
		progressBar.paint(g);
	}
}
