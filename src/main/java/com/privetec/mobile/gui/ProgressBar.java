package com.privetec.mobile.gui;

import javax.microedition.lcdui.Canvas;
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
	private int pound = 1;
	private int cubeSize;
	private int shlangLength;

	public ProgressBar(Canvas parent) {
		this.parent = parent;
		this.backColor = 0xFFFFFF;
		this.foreColor = 0x000000;
	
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

	public void paint(Graphics g) {
	}

	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	public void setForeColor(int foreColor) {
		this.foreColor = foreColor;
	}
}
