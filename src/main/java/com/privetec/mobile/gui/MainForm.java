package com.privetec.mobile.gui;

import com.privetec.mobile.Main;
import com.privetec.mobile.serviceProvider.BasicStreamServiceProvider;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Every instance starts two threads, which end once a newer instance exists. mainForm always points
 * to the most recently created one.
 */
public class MainForm extends BasicCanvas implements CommandListener {
	private String keyName;
	private String version;
	private boolean pingReceived = false;
	private String lblConnState = "";
	private volatile boolean keyPressedFlag = false;

	public static volatile MainForm mainForm; // последний созданный экземпляр главной формы

	// ping-slave thread
	private Thread pingThread = new Thread(new Runnable() {
		// Each pass blocks in startListeningPing, then shows the result for 400 ms. Any exception
		// other than an interrupt, such as a null provider, ends the ping display for this form.
		public void run() {
			try {
				while (mainForm == MainForm.this) {
					try {
						pingReceived = Main.getServiceProvider().startListeningPing();
						repaint();
						Thread.sleep(400); // показываем 400 ms'ов
						pingReceived = false;
						repaint();
					} catch (InterruptedException e) {
					}
				}
			} catch (Exception e) { // IOException или NullPointerException
				e.printStackTrace();
				return; // выходим из метода
			}
		}
	});

	/**
	 * Waits on its own monitor, and keyInput and keyReleased notify that same object. Each wakeup
	 * gives one repaint.
	 */
	private Thread uiUpdatingThread = new Thread() {
		public void run() {
			synchronized (this) {
				while (mainForm == MainForm.this) {
					repaint();
					try {
						// ждём, пока один из слушателей (KEY_PRESSED или KEY_RELEASED) не сообщат
						// об активности
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	};

	public MainForm() {
		// If the attribute is absent, getAppProperty returns null and the text reads "v null".
		version = "v " + Main.getMain().getAppProperty("MIDlet-Version");
		addCommand(new Command(Main.resourceBundle.getString("mainform.menu"), Command.ITEM, 1));
		setCommandListener(this);
		MainForm previous = mainForm;
		mainForm = this;
		pingThread.start(); // отсчёт пошёл
		if (previous != null) {
			synchronized (previous.uiUpdatingThread) {
				// the previous form's screen thread wakes and ends
				previous.uiUpdatingThread.notifyAll();
			}
		}

		// выставляем статус соединения
		BasicStreamServiceProvider provider = Main.getServiceProvider();
		// The status is read once here, so later changes need a call to setConnectionStatus.
		setConnectionStatus(provider != null && provider.isConnected());
		
		// стартуем поток-"слушатель" ui-actions
		uiUpdatingThread.start();
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(0xFFFFFF);

		Font f = g.getFont();
		int cW = g.getClipWidth();
		int cH = g.getClipHeight();

		if (keyName == null) keyName = "";

		g.drawString(version, 1, 1 + f.getBaselinePosition(), Graphics.LEFT | Graphics.TOP);

		// The key name is drawn in one paint only. Clearing the flag makes the next repaint, after
		// release, erase it.
		if (keyPressedFlag) {
			g.drawString(keyName, cW / 2, cH / 2, Graphics.HCENTER | Graphics.BOTTOM);
			keyPressedFlag = false;
		}

		g.drawString(lblConnState, 1, g.getClipHeight() - f.getBaselinePosition() - 2, Graphics.LEFT
				| Graphics.TOP);

		if (pingReceived == true) {
			// рисуем точку в правом углу холста
			g.fillRect(g.getClipWidth() - 5 - 2, 2, 5, 5);
		}
	}

	public void keyPressed(int keyCode) {
		keyPressedFlag = true;
		keyInput(keyCode);
	}

	protected void keyRepeated(int keyCode) {
		keyPressedFlag = true;
		keyInput(keyCode);
	}

	protected void keyReleased(int keyCode) {
		synchronized (uiUpdatingThread) {
			// разблокируем поток обновления экрана
			uiUpdatingThread.notifyAll();
		}
	}

	protected void keyInput(int keyCode) {
		BasicStreamServiceProvider provider = Main.getServiceProvider();

		if (provider == null || !provider.isConnected()) return; //если не подключено, то не продолжаем

		// Only the low 8 bits are sent: keyCode 300 becomes 44, and -5 becomes 0xFB.
		byte b = (byte) keyCode;
		keyName = getKeyName(keyCode);
		
		synchronized (uiUpdatingThread) {
			// разблокируем поток обновления экрана, т.к. что-то послали
			uiUpdatingThread.notifyAll();
		}

		try {
			provider.sendData(b);
		} catch (IOException e) {
			Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			// The alert stays until dismissed, then this form returns.
			Display.getDisplay(Main.getMain()).setCurrent(alert, this);
		}
	}

	public void commandAction(Command c, Displayable d) {
		Main.display.setCurrent(new ContextMenuForm());
	}
	
	public void setConnectionStatus(boolean flag) {
		lblConnState = Main.resourceBundle.getString(flag ? "mainform.connection.success" : "mainform.connection.fail");
	}
}
