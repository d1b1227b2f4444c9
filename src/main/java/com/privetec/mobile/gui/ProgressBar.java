package com.privetec.mobile.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ProgressBar implements Runnable {
	private int top;
	private int left;
	private int width;
	private int height;
	private int position;
	private int max;
	private int backColor;
	private int foreColor;
	private Canvas parent;

	private int cubeCount;
	private int gap = 1;
	private int cubeSize;
	private int snakeLength;

	public ProgressBar(Canvas parent) {
		this.parent = parent;
		this.backColor = 0xFFFFFF;
		this.foreColor = 0x000000;

		// The bar takes three quarters of the width, two lines below the middle: under the forms'
		// text, since a repaint blackens all from its corner down and to the right.
		cubeCount = 10;
		cubeSize = parent.getWidth() * 3 / 4 / cubeCount - gap;
		snakeLength = 3;
		width = cubeCount * (cubeSize + gap) + gap;
		height = cubeSize + 2 * gap;
		left = (parent.getWidth() - width) / 2;
		top = parent.getHeight() / 2 + 2 * Font.getDefaultFont().getHeight();
		new Thread(this).start();
	}

	public int getTop() {
		return top;
	}

	public int getLeft() {
		return left;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPosition() {
		return position;
	}

	public int getMax() {
		return max;
	}

	public int getBackColor() {
		return backColor;
	}

	public int getForeColor() {
		return foreColor;
	}

	public void run() {
		while (true) {
			// Once position passes cubeCount it restarts. With cubeCount 10, position first runs
			// 1..11, then cycles 2..11.
			if (position > cubeCount) position = 1;
			position++;

			// With a 50 ms sleep, the bar area is repainted about 20 times per second.
			parent.repaint(left, top, left + width, top + height);

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Draws the snake of snakeLength cubes that ends at cube number position; cubes outside
	 * 1..cubeCount are not drawn. The caller's colour is restored afterwards.
	 */
	public void paint(Graphics g) {
		int oldColor = g.getColor();
		g.setColor(backColor);
		g.fillRect(left, top, width, height);
		g.setColor(foreColor);
		for (int i = position - snakeLength + 1; i <= position; i++) {
			if (i >= 1 && i <= cubeCount) {
				g.fillRect(left + gap + (i - 1) * (cubeSize + gap), top + gap, cubeSize, cubeSize);
			}
		}
		g.setColor(oldColor);
	}

	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	public void setForeColor(int foreColor) {
		this.foreColor = foreColor;
	}
}
