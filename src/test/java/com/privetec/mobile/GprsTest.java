package com.privetec.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.privetec.mobile.gui.ContextMenuForm;
import com.privetec.mobile.gui.EnterPasskeyForm;
import com.privetec.mobile.gui.MainForm;
import com.privetec.mobile.gui.SelectServiceProviderForm;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** GPRS, with a plain socket on the relay's port as the peer (relay.example: stubs/hosts). */
public class GprsTest {
	/**
	 * Opened before and closed after each test, so each test gets fresh connections.
	 */
	private ServerSocket relay;

	@Before
	public void openRelay() throws Exception {
		relay = new ServerSocket(45982, 5, InetAddress.getByName("127.0.0.1"));
		// Makes accept fail after 10 s instead of hanging when the phone never connects.
		relay.setSoTimeout(10000);
	}

	@After
	public void closeRelay() throws Exception {
		relay.close();
	}

	@Test
	public void choosingGprsAndAGoodKeyConnectsAndSendsKeys() throws Exception {
		Phone.start(null, null);
		// Choosing a connection type must clear this leftover, which the empty value checked below
		// shows.
		Main.saveField("left over", Main.RECORD_FIELD_INIT_INFO);
		SelectServiceProviderForm select = (SelectServiceProviderForm) Phone.waitFor(SelectServiceProviderForm.class);
		((ChoiceGroup) select.get(0)).setSelectedIndex(1, true);
		select.commandAction(new Command("", Command.OK, 1), select);
		EnterPasskeyForm keyForm = (EnterPasskeyForm) Phone.waitFor(EnterPasskeyForm.class);
		assertEquals("gprs", Main.getSavedField(Main.RECORD_FIELD_CONN_TYPE));
		assertEquals("", Main.getSavedField(Main.RECORD_FIELD_INIT_INFO));

		TextField key = (TextField) keyForm.get(0);
		key.setString("123456789012");
		// The ITEM command submits the key; twelve characters are rejected with an alert and
		// nothing is saved.
		keyForm.commandAction(new Command("", Command.ITEM, 1), keyForm);
		assertEquals("The key must be 13 characters long.", ((Alert) Phone.waitFor(Alert.class)).getString());
		assertEquals("", Main.getSavedField(Main.RECORD_FIELD_INIT_INFO));

		// the first connection the relay gets carries the good key: the short one sent nothing
		key.setString("1234567890123");
		keyForm.commandAction(new Command("", Command.ITEM, 1), keyForm);
		Socket phone = relay.accept();
		// Reads exactly 22 bytes (9 for "midletId=", 13 for the key).
		assertEquals("midletId=1234567890123", hello(phone));
		assertEquals("1234567890123", Main.getSavedField(Main.RECORD_FIELD_INIT_INFO));
		MainForm main = (MainForm) Phone.waitFor(MainForm.class);
		assertEquals("Connected", Phone.field(main, "lblConnState"));

		int keyCode = main.getKeyCode(Canvas.DOWN);
		main.keyPressed(keyCode);
		assertEquals(keyCode & 0xFF, phone.getInputStream().read());

		// Sends up to 20 pings, checking up to 10 times 50 ms apart after each, so the wait is at
		// most about 10 s.
		boolean dot = false;
		for (int i = 0; i < 20 && !dot; i++) {
			phone.getOutputStream().write(0x67);
			for (int j = 0; j < 10 && !dot; j++) {
				Thread.sleep(50);
				dot = pingDotLit(main);
			}
		}
		assertEquals("ping dot", true, dot);
		phone.close();
	}

	@Test
	public void savedKeyConnectsAtStartRefreshReconnectsExitDisconnects() throws Exception {
		Phone.start("gprs", "ABCDEFGHIJKLM");
		Socket first = relay.accept();
		assertEquals("midletId=ABCDEFGHIJKLM", hello(first));
		MainForm main = (MainForm) Phone.waitFor(MainForm.class);
		assertEquals("Connected", Phone.field(main, "lblConnState"));

		// A null command opens the context menu.
		main.commandAction(null, main);
		ContextMenuForm menu = (ContextMenuForm) Phone.waitFor(ContextMenuForm.class);
		// Menu item 0 reconnects: the relay gets a second connection, and the first one reads end
		// of stream.
		menu.setSelectedIndex(0, true);
		menu.commandAction(List.SELECT_COMMAND, menu);
		Socket second = relay.accept();
		assertEquals("midletId=ABCDEFGHIJKLM", hello(second));
		assertEquals(-1, first.getInputStream().read());
		// MainForm.mainForm is the screen after the reconnect, not the one held in main.
		assertEquals("Connected", Phone.field(MainForm.mainForm, "lblConnState"));
		// the old screen's threads end, so they take no ping from the new one
		Thread oldPing = (Thread) Phone.field(main, "pingThread");
		Thread oldScreen = (Thread) Phone.field(main, "uiUpdatingThread");
		oldPing.join(5000);
		oldScreen.join(5000);
		assertFalse(oldPing.isAlive() || oldScreen.isAlive());

		// Menu item 3 exits: the phone closes its socket and the provider reports itself
		// disconnected.
		menu.setSelectedIndex(3, true);
		menu.commandAction(List.SELECT_COMMAND, menu);
		assertEquals(-1, second.getInputStream().read());
		assertFalse(Main.getServiceProvider().isConnected());
	}

	private static String hello(Socket phone) throws Exception {
		phone.setSoTimeout(10000);
		byte[] hello = new byte["midletId=".length() + 13];
		new DataInputStream(phone.getInputStream()).readFully(hello);
		// ISO-8859-1 maps each byte to one character, so the 22 bytes give 22 characters.
		return new String(hello, "ISO-8859-1");
	}

	/**
	 * Paints the screen offscreen and reports whether the pixel 5 from the right edge on row 4 is
	 * white, where the ping dot is drawn.
	 */
	private static boolean pingDotLit(MainForm main) {
		Image image = Image.createImage(main.getWidth(), main.getHeight());
		main.paint(image.getGraphics());
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, main.getWidth() - 5, 4, 1, 1);
		return (pixel[0] & 0xFFFFFF) == 0xFFFFFF;
	}
}
