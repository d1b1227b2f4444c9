/*
 * A menu list whose entries are matched by position: refresh, connection settings, connection type
 * and exit. Refresh reconnects with the saved init info, or opens the settings form when none is
 * saved. Settings opens the passkey form for a socket provider and the device search otherwise.
 * Cancel returns to a new MainForm.
 */
package com.privetec.mobile.gui;

import com.privetec.mobile.Main;
import com.privetec.mobile.serviceProvider.BasicStreamServiceProvider;
import com.privetec.mobile.serviceProvider.BluetoothServiceProvider;
import com.privetec.mobile.serviceProvider.SocketServiceProvider;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class ContextMenuForm extends List implements CommandListener {

	public ContextMenuForm() {
		super(Main.resourceBundle.getString("menuform.name"), List.IMPLICIT);
		append(Main.resourceBundle.getString("menuform.refresh"), null);
		append(Main.resourceBundle.getString("menuform.connsettings"), null);
		append(Main.resourceBundle.getString("menuform.conntype"), null);
		append(Main.resourceBundle.getString("menuform.exit"), null);
		addCommand(new Command(Main.resourceBundle.getString("form.select"), Command.ITEM, 1));
		addCommand(new Command(Main.resourceBundle.getString("form.cancel"), Command.CANCEL, 1));
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		// The implicit select and the added ITEM command both arrive here. The index follows the
		// append order in the constructor, so reordering the appends changes which action runs.
		if (c.getCommandType() == Command.ITEM || c == List.SELECT_COMMAND) {
			int index = ((List) d).getSelectedIndex();

			switch (index) {
			case 0: // refresh
				BasicStreamServiceProvider provider = Main.getServiceProvider();
				String initInfo = Main.getSavedField(Main.RECORD_FIELD_INIT_INFO); //получаем сохранённое значение
	
				// A missing or empty record 1 leaves nothing to reconnect with.
				if (initInfo == null || initInfo.length() == 0) {
					createConnectionSettingsForm();
				} else { // переподключаемся
					// The connection form matches the provider type, and connect runs on this
					// event thread.
					if (Main.getServiceProvider() instanceof SocketServiceProvider) {
						Main.display.setCurrent(new SocketConnectionForm());
					} else if (Main.getServiceProvider() instanceof BluetoothServiceProvider) {
						Main.display.setCurrent(new BluetoothConnectionForm(initInfo));
					}

					try {
						provider.connect(initInfo);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Only the socket path returns to MainForm here; the Bluetooth path leaves
					// BluetoothConnectionForm showing.
					if (Main.getServiceProvider() instanceof SocketServiceProvider) {
						Main.display.setCurrent(new MainForm());
					}
				}
				break;
			case 1: // settings
				createConnectionSettingsForm();
				break;
			case 2: // conntype
				Main.display.setCurrent(new SelectServiceProviderForm());
				break;
			case 3: // exit
				// Ends the MIDlet after disconnecting; unlike Main.exit, this path does not call
				// destroyApp.
				if (Main.getServiceProvider() != null) Main.getServiceProvider().disconnect();
				Main.getMain().notifyDestroyed();
				break;
			}
		} else if (c.getCommandType() == Command.CANCEL) {
			Main.display.setCurrent(new MainForm());
		}
	}
	
	/**
	 * Any provider that is not a SocketServiceProvider, including null, gets the Bluetooth device
	 * search.
	 */
	protected void createConnectionSettingsForm() {
		if (Main.getServiceProvider() instanceof SocketServiceProvider) {
			Main.display.setCurrent(new EnterPasskeyForm());
		} else {
			Main.display.setCurrent(new BluetoothSearchDeviceForm());
		}
	}
}
