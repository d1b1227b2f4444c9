/*
 * Canvas shown while the Bluetooth provider searches for devices. Construction drops any open
 * connection and starts the search; paint then draws a title and the progress bar. Cancel asks the
 * provider to stop searching and does not change the screen itself.
 */
package com.privetec.mobile.gui;

import com.privetec.mobile.Main;
import com.privetec.mobile.serviceProvider.BluetoothServiceProvider;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Форма, содержащая в себе информацию об осуществлении поиска удалённых устройств. Также удерживает
 * нового владельца соединения BluetoothServiceProvider.
 */
public class BluetoothSearchDeviceForm extends BasicCanvas implements CommandListener {
	BluetoothServiceProvider provider;
	ProgressBar progressBar;

	public BluetoothSearchDeviceForm() {
		if (Main.getServiceProvider() instanceof BluetoothServiceProvider) {
			provider = (BluetoothServiceProvider) Main.getServiceProvider();
			addCommand(new Command(Main.resourceBundle.getString("form.cancel"), Command.CANCEL, 1));
			setCommandListener(this);
		}

		// Any existing connection is dropped before searching. An IOException from either call is
		// only printed.
		try { // на всякий случай закрываем уже имеющиеся соединения
			if (provider.isConnected()) provider.disconnect();
			provider.searchDevices();
		} catch (IOException e) {
			e.printStackTrace();
		}

		progressBar = new ProgressBar(this);
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(0xFFFFFF);

		String name = Main.resourceBundle.getString("btsearchdeviceform.name");
		int cW = g.getClipWidth();
		int cH = g.getClipHeight();

		g.drawString(name, cW / 2, cH / 2, Graphics.HCENTER | Graphics.BOTTOM);

		progressBar.paint(g);
	}

	public void commandAction(Command c, Displayable d) {
		// Only stops the search; no screen is set here.
		provider.cancelSearchDevices();
	}
}
