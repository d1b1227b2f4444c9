package com.privetec.mobile.gui;

import com.privetec.mobile.Main;

import java.io.IOException;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Форма, содержащая в себе информацию о найденных удалённых устройствах. Предоставляет пользователю
 * возможность выбрать устройство из списка и установить с ним соединение.
 */
public class BluetoothSearchDeviceResultScreen extends List implements CommandListener {
	private RemoteDevice[] devList;

	/**
	 * devList and arrayNames must be parallel, so list row i connects to devList[i].
	 */
	public BluetoothSearchDeviceResultScreen(RemoteDevice[] devList, String[] arrayNames) {
		super(Main.resourceBundle.getString("btsearchdeviceresultscreen.name"), List.IMPLICIT, arrayNames, null);
		addCommand(new Command(Main.resourceBundle.getString("form.select"), Command.ITEM, 1));
		addCommand(new Command(Main.resourceBundle.getString("form.cancel"), Command.CANCEL, 1));
		setCommandListener(this);
		this.devList = devList;
	}

	public void commandAction(Command c, Displayable d) {
		// SELECT_COMMAND comes from the implicit list's select key, and ITEM comes from the added
		// Select command.
		if (c == List.SELECT_COMMAND || c.getCommandType() == Command.ITEM) {
			int selectedIndex = this.getSelectedIndex();
			String bluetoothAddress = devList[selectedIndex].getBluetoothAddress();

			// The address is saved before connecting, so the next start reconnects to the same
			// device even if this connect fails.
			Main.saveField(bluetoothAddress, Main.RECORD_FIELD_INIT_INFO); //сохраняем выбор

			Main.display.setCurrent(new BluetoothConnectionForm(bluetoothAddress));

			try {
				Main.getServiceProvider().connect(bluetoothAddress);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (c.getCommandType() == Command.CANCEL) {
			// Empty means no device was ever chosen.
			String oldBluetoothAddress = Main.getSavedField(Main.RECORD_FIELD_INIT_INFO); //получаем сохранённое значение

			if (oldBluetoothAddress == null || oldBluetoothAddress.length() == 0) {
				Main.display.setCurrent(new SelectServiceProviderForm()); //если пусто, то выбор протокола
			} else {
				Main.display.setCurrent(new MainForm()); //если что-то сохранено, то показываем главную форму
			}
		}
	}
}
