/*
 * Checks the progress bar of a SocketConnectionForm by painting it offscreen, locating the snake's
 * last foreground pixel on the middle row, and checking that it moves over 120 ms.
 */
package com.privetec.mobile.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.privetec.mobile.Phone;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ProgressBarTest {
	@Test
	public void theSnakeEndsAtPositionAndMoves() throws Exception {
		Phone.start(null, null);
		// Phone.start runs first so that the app's display exists before a form is built.
		ProgressBar bar = new SocketConnectionForm().progressBar;
		int first = paintedPosition(bar);
		Thread.sleep(120);
		assertNotEquals(first, paintedPosition(bar));
	}

	/** Paints the bar while its snake lies wholly inside, and checks it ends at that cube. */
	private int paintedPosition(ProgressBar bar) throws Exception {
		while (true) {
			int position = bar.getPosition();
			Image image = Image.createImage(bar.getLeft() + bar.getWidth(), bar.getTop() + bar.getHeight());
			bar.paint(image.getGraphics());
			// Repaints if the position changed during painting, or if the snake is not wholly
			// inside the bar (positions 3 to 10).
			if (position != bar.getPosition() || position < 3 || position > 10) continue;

			int[] row = new int[bar.getWidth()];
			image.getRGB(row, 0, row.length, bar.getLeft(), bar.getTop() + bar.getHeight() / 2, row.length, 1);
			int last = -1;
			for (int x = 0; x < row.length; x++) {
				if ((row[x] & 0xFFFFFF) == bar.getForeColor()) last = x;
			}
			// cube number 'position' holds the snake's last lit pixel
			assertEquals(position, last * 10 / bar.getWidth() + 1);
			// The rightmost pixel must show the background, so no snake wraps past the end.
			assertEquals(bar.getBackColor(), row[row.length - 1] & 0xFFFFFF);
			return position;
		}
	}
}
