/*
 * Keeps two settings in a record store, each as one UTF string: record 1 holds the init info (a
 * passkey or a Bluetooth address) and record 2 holds the connection type. On construction the
 * MIDlet makes sure both records exist, loads the resources for the device locale, and reads the
 * saved connection type to choose a socket or Bluetooth provider. It then shows the form that
 * matches the provider and the saved info. Forms reach the display and the current provider
 * through the static fields. getSavedField and saveField each reopen the store, then close it
 * through closeRecordStore using the shared static field. Any storage error shows an alert
 * followed by a new MainForm.
 */
package com.privetec.mobile;

import com.privetec.mobile.gui.BluetoothConnectionForm;
import com.privetec.mobile.gui.BluetoothSearchDeviceForm;
import com.privetec.mobile.gui.EnterPasskeyForm;
import com.privetec.mobile.gui.MainForm;
import com.privetec.mobile.gui.SelectServiceProviderForm;
import com.privetec.mobile.gui.SocketConnectionForm;
import com.privetec.mobile.serviceProvider.BasicStreamServiceProvider;
import com.privetec.mobile.serviceProvider.BluetoothServiceProvider;
import com.privetec.mobile.serviceProvider.SocketServiceProvider;
import com.privetec.mobile.utils.ResourceBundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Главный класс приложения.
 */
public class Main extends MIDlet {
	/**
	 * These are record IDs. The first record added to a new store gets ID 1, so they match the two
	 * empty records created in the constructor.
	 */
	public static final int RECORD_FIELD_INIT_INFO = 1;
	public static final int RECORD_FIELD_CONN_TYPE = 2;

	/**
	 * Assigned once in the constructor; the forms reach it as Main.display.
	 */
	public static Display display;
	public static ResourceBundle resourceBundle = new ResourceBundle();

	private static Main main;
	/**
	 * Current connection owner. setServiceProvider disconnects the old one before replacing it.
	 */
	private static BasicStreamServiceProvider serviceProvider;
	private static final String RECORD_STORE_NAME = "irlink.mobile";
	/**
	 * Shared by getSavedField, saveField and closeRecordStore; closeRecordStore closes whatever
	 * store was opened last.
	 */
	private static RecordStore recordStore;

	public static Main getMain() {
		return main;
	}

	public Main() {
		try {
			RecordStore store = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
			// A new store gets two empty records so that getRecord and setRecord with IDs 1 and 2
			// find them. An empty record reads back as null in getSavedField.
			if(store.getNumRecords() == 0) {
				byte[] empty = {};  
				store.addRecord(empty, 0, 0);
				store.addRecord(empty, 0, 0);
			}
			// Closed here because every read and write opens the store again.
			store.closeRecordStore();
			main = this;
			display = Display.getDisplay(this);
			String localeString = System.getProperty("microedition.locale");
			// Only the language part is kept: "ru-RU" becomes "ru" and loads
			// /resources/resources_ru.properties.
			localeString = localeString.substring(0, 2);
			System.out.println("locale " + localeString);
			String fileName = "/resources/resources_" + localeString
					+ ".properties";
			resourceBundle.loadResources(fileName);
			String serviceProviderName = getSavedField(RECORD_FIELD_CONN_TYPE);
			System.out.println("saved serviceProviderName: " + serviceProviderName);
			
			// Record 2 holds "gprs" or "bluetooth". Any other value, including an empty record,
			// leads to the provider choice form.
			if ("gprs".equals(serviceProviderName)) {
				serviceProvider = new SocketServiceProvider();
				String passKey = getSavedField(Main.RECORD_FIELD_INIT_INFO);
				// With no saved passkey, the user is asked for one. Otherwise the connection form
				// shows while connect runs on this thread, and MainForm replaces it afterwards.
				if (passKey == null || passKey.length() == 0) {
					display.setCurrent(new EnterPasskeyForm());
				} else {
					display.setCurrent(new SocketConnectionForm());
					serviceProvider.connect(passKey);
					display.setCurrent(new MainForm());
				}	
			} else if ("bluetooth".equals(serviceProviderName)) {
				serviceProvider = new BluetoothServiceProvider();
				String bluetoothAddress = getSavedField(Main.RECORD_FIELD_INIT_INFO);
				if (bluetoothAddress == null || bluetoothAddress.length() == 0) {
					display.setCurrent(new BluetoothSearchDeviceForm());
				} else {
					// Unlike the socket branch, this branch does not show MainForm after connect.
					display.setCurrent(new BluetoothConnectionForm(bluetoothAddress));
					serviceProvider.connect(bluetoothAddress);
				}
			} else {
				display.setCurrent(new SelectServiceProviderForm());
			}
		} catch (Exception e) {
			// Every failure in the constructor, including one from connect, is only printed.
			e.printStackTrace();
		}
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Reports whether the Bluetooth API is present by trying to load LocalDevice by name.
	 */
	public static boolean isJSR_82supported() {
		try {
			Class.forName("javax.bluetooth.LocalDevice");
		} catch (ClassNotFoundException e) {
			return false;
		}
		
		return true;
	}

	public void startApp() {
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
	
	public static BasicStreamServiceProvider getServiceProvider() {
		return serviceProvider;
	}
	
	public static void setServiceProvider(BasicStreamServiceProvider serviceProvider) {
		// The old provider is disconnected before it is replaced.
		if (Main.serviceProvider != null) Main.serviceProvider.disconnect();
		Main.serviceProvider = serviceProvider;
	}
	
	/**
	 * Returns the UTF string in record index. It returns null when the record is empty or
	 * getRecord fails; for example, on a new store index 2 yields null.
	 */
	public static String getSavedField(int index)	{
		String savedField = null;
		try {
			recordStore = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
		} catch (Exception e) {
			e.printStackTrace();
			
			Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert, new MainForm());
		}
		byte[] saved = null;
		try {
			saved = recordStore.getRecord(index);
		}
		catch (Exception ignored) {
		}

		if (saved == null) {
			closeRecordStore();
			return null;
		}

		ByteArrayInputStream inputStream = new ByteArrayInputStream(saved);
		DataInputStream dataInput = new DataInputStream(inputStream);
		
		try {
			// readUTF expects the two-byte length prefix that saveField's writeUTF writes. If the
			// read fails, savedField stays null.
			savedField = dataInput.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
			
			Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert, new MainForm());
		}
		closeRecordStore();

		return savedField;
	}

	public static void saveField(String field, int index) {
		// A null field is stored as an empty string, so a later read returns "" rather than null.
		if (field == null) field = "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(baos);
		
		try {
			recordStore = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
		} catch (Exception e) {
			e.printStackTrace();
			
			Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert, new MainForm());
		}
		
		try {
			output.writeUTF(field);
		} catch (IOException e) {
			e.printStackTrace();
			
			Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert, new MainForm());
		}
		
		try {
			// Overwrites an existing record, so index must be 1 or 2.
			recordStore.setRecord(index, baos.toByteArray(), 0, baos.toByteArray().length);
		} catch (Exception e) {
			e.printStackTrace();
			
			Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert, new MainForm());	
		}
		closeRecordStore();
	}

	public void exit() {
		// destroyApp runs first because the platform does not call it after notifyDestroyed.
		this.destroyApp(false);
		this.notifyDestroyed();
	}

	/**
	 * Closes the store opened by the last getSavedField or saveField call.
	 */
	public static void closeRecordStore() {
		try {
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			
			Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert, new MainForm());
		}
	}
}
