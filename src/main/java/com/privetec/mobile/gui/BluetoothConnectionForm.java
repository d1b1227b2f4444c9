/*
 * Canvas shown while a Bluetooth connection to a given address is being made. It draws a title and
 * the address centred, with an animated ProgressBar below them. A cancel command is added only
 * when the current provider is a BluetoothServiceProvider; it cancels that connection and shows
 * MainForm.
 */
package com.privetec.mobile.gui;

import com.privetec.mobile.Main;
import com.privetec.mobile.serviceProvider.BluetoothServiceProvider;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Форма, содержащая в себе информацию об установлении соединения с удалённым устройством. Также
 * удерживает нового владельца соединения BluetoothServiceProvider.
 */
public class BluetoothConnectionForm extends BasicCanvas implements CommandListener {
	protected String bluetoothAddress;
	BluetoothServiceProvider provider;
	ProgressBar progressBar;

	/**
	 * The address is drawn as the second line.
	 */
	public BluetoothConnectionForm(String bluetoothAddress) {
		this.bluetoothAddress = bluetoothAddress;

		// For any other provider type, no command or listener is set.
		if (Main.getServiceProvider() instanceof BluetoothServiceProvider) {
			provider = (BluetoothServiceProvider) Main.getServiceProvider();
			addCommand(new Command(Main.resourceBundle.getString("form.cancel"), Command.CANCEL, 1));
			setCommandListener(this);
		}

		// ProgressBar starts its own thread on construction, and that thread keeps repainting this
		// canvas.
		progressBar = new ProgressBar(this);
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(0xFFFFFF);

		String name = Main.resourceBundle.getString("btconnectionform.title");
		Font f = g.getFont();
		int cW = g.getClipWidth();
		int cH = g.getClipHeight();

		g.drawString(name, cW / 2, cH / 2, Graphics.HCENTER | Graphics.BOTTOM);
		// The address sits one baseline lower than the title. For example, with a clip height of
		// 320 and a baseline of 14, the bottoms of the two lines are at 160 and 174.
		g.drawString(bluetoothAddress, cW / 2, cH / 2 + f.getBaselinePosition(), Graphics.HCENTER | Graphics.BOTTOM);

		progressBar.paint(g);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (provider != null) provider.cancelConnection();
		Main.display.setCurrent(new MainForm());
	}
}
