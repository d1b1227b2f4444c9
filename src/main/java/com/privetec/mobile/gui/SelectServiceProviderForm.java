/*
 * Lets the user pick Bluetooth or GPRS as the connection type. It preselects the saved type, and
 * on confirmation it stores the choice, installs the matching service provider in Main and moves
 * to the next screen. The saved type decides both the preselected entry and whether a cancel
 * command exists, so with nothing saved the user must pick a provider. Switching to a different
 * provider clears the saved init info field before the new type is written.
 */
package com.privetec.mobile.gui;

import com.privetec.mobile.Main;
import com.privetec.mobile.serviceProvider.BluetoothServiceProvider;
import com.privetec.mobile.serviceProvider.SocketServiceProvider;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class SelectServiceProviderForm extends Form implements CommandListener {
	/**
	 * The group is exclusive, so exactly one entry is selected. Index 0 is Bluetooth and index 1
	 * is GPRS, matching the cases in commandAction.
	 */
	private ChoiceGroup serviceProviderChoiceGroup = new ChoiceGroup(Main.resourceBundle
			.getString("selectserviceproviderform.serviceProviderChoiceGroup"),
			ChoiceGroup.EXCLUSIVE);

	public SelectServiceProviderForm() {
		super(Main.resourceBundle.getString("selectserviceproviderform.name"));
		serviceProviderChoiceGroup.append("Bluetooth", null);
		serviceProviderChoiceGroup.append("GPRS", null);
		append(serviceProviderChoiceGroup);

		String serviceProvider = Main.getSavedField(Main.RECORD_FIELD_CONN_TYPE);
		// Any saved value other than "gprs", including null, preselects Bluetooth.
		if ("gprs".equals(serviceProvider)) {
			serviceProviderChoiceGroup.setSelectedIndex(1, true);
		} else {
			serviceProviderChoiceGroup.setSelectedIndex(0, true);
		}

		// Cancel returns to MainForm, so it is only offered once a connection type has been saved.
		// With null or an empty value there is no cancel command.
		if (serviceProvider != null && serviceProvider.length() != 0) {
			addCommand(new Command(Main.resourceBundle.getString("form.cancel"), Command.CANCEL, 1));
		}
		addCommand(new Command(Main.resourceBundle.getString("form.select"), Command.OK, 1));
		setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable displayable) {
		if (cmd.getCommandType() == Command.OK) {
			switch (serviceProviderChoiceGroup.getSelectedIndex()) {
			case 0:
				// Without JSR-82 support nothing is saved, and the warning alert waits for
				// dismissal before returning to this form.
				if (Main.isJSR_82supported()) {
					String oldServiceProviderName = Main.getSavedField(Main.RECORD_FIELD_CONN_TYPE);
					// The saved key or address is cleared when the provider changes, so a value
					// stored under the other provider is not kept.
					if (!"bluetooth".equals(oldServiceProviderName)) {
						Main.saveField(null, Main.RECORD_FIELD_INIT_INFO);
					}
					Main.saveField("bluetooth", Main.RECORD_FIELD_CONN_TYPE);

					Main.setServiceProvider(new BluetoothServiceProvider());
					Main.display.setCurrent(new BluetoothSearchDeviceForm());
				} else {
					Alert alert = new Alert(Main.resourceBundle.getString("form.warning"),
							Main.resourceBundle.getString("selectserviceproviderform.jsr82error"),
							null, AlertType.WARNING);
					alert.setTimeout(Alert.FOREVER);
					Main.display.setCurrent(alert);
				}
				break;
			case 1:
				String oldServiceProviderName = Main.getSavedField(Main.RECORD_FIELD_CONN_TYPE);
				// As in the Bluetooth branch, init info is cleared only when the previous type
				// differs, for example when switching from "bluetooth" to "gprs".
				if (!"gprs".equals(oldServiceProviderName)) {
					Main.saveField(null, Main.RECORD_FIELD_INIT_INFO);
				}
				Main.saveField("gprs", Main.RECORD_FIELD_CONN_TYPE);

				Main.setServiceProvider(new SocketServiceProvider());
				Main.display.setCurrent(new EnterPasskeyForm());
				break;
			}
		} else if (cmd.getCommandType() == Command.CANCEL) {
			Main.display.setCurrent(new MainForm());
		}
	}
}
