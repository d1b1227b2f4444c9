/*
 * Runs a general Bluetooth inquiry for one of two purposes. One lists nearby devices for the user.
 * The other finds the device whose address equals the given id and opens a stream to its serial
 * port service. searchDevices and connect each create a listener and hand it to doDiscovery. That
 * listener's callbacks then drive the UI, showing results, MainForm or error alerts. The agent
 * from the latest doDiscovery call is the one the cancel methods use.
 */
package com.privetec.mobile.serviceProvider;

import com.privetec.mobile.Main;
import com.privetec.mobile.gui.BluetoothSearchDeviceResultScreen;
import com.privetec.mobile.gui.MainForm;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public class BluetoothServiceProvider extends BasicStreamServiceProvider {
	public static final String RECORD_STORE_NAME = "bluetooth";

	private DiscoveryAgent discoveryAgent;

	private DiscoveryListener searchDiscoveryListener;
	private DiscoveryListener connectionDiscoveryListener;

	/**
	 * cancelSearchDevices sets this flag, so the inquiryCompleted that follows a cancel returns to
	 * MainForm instead of showing results or an error.
	 */
	private boolean searchCanceled = false;

	public void connect(String mobileId) throws IOException {
		if (isConnected()) {
			disconnect();
		}
		// connect returns as soon as the inquiry starts. The connection itself is opened later, in
		// ConnectionDiscoveryListener.servicesDiscovered.
		connectionDiscoveryListener = new ConnectionDiscoveryListener(mobileId);
		doDiscovery(connectionDiscoveryListener);

	}

	public synchronized void doDiscovery(DiscoveryListener discoveryListener) throws IOException {
		try {
			discoveryAgent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			discoveryAgent.startInquiry(DiscoveryAgent.GIAC, discoveryListener);
		} catch (BluetoothStateException e) {
			e.printStackTrace();
			Alert alert = new Alert(Main.resourceBundle.getString("form.error"),
					Main.resourceBundle.getString("btprovider.bterror"), null, AlertType.INFO);
			Main.display.setCurrent(alert);
		}
	}

	public void searchDevices() throws IOException {
		searchCanceled = false;
		searchDiscoveryListener = new SearchDiscoveryListener();
		doDiscovery(searchDiscoveryListener);
	}

	public void cancelDiscovery(DiscoveryListener discoveryListener){
		discoveryAgent.cancelInquiry(discoveryListener);
	}
	
	public void cancelSearchDevices() {
		searchCanceled = true;
		discoveryAgent.cancelInquiry(searchDiscoveryListener);
	}
	
	public void cancelConnection() {
		discoveryAgent.cancelInquiry(connectionDiscoveryListener);
	}

	class SearchDiscoveryListener implements DiscoveryListener {
		/**
		 * This vector collects each device reported during the inquiry, in discovery order.
		 */
		private Vector remoteDeviceVector = new Vector();

		public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
			remoteDeviceVector.addElement(remoteDevice);
		}

		public void inquiryCompleted(int discType) {
			RemoteDevice[] devices = new RemoteDevice[remoteDeviceVector.size()];
			remoteDeviceVector.copyInto(devices);

			String[] devicesName = new String[devices.length];
			for (int i = 0; i < devices.length; i++) {

				try {
					// Passing true asks the remote device for its name. If that fails, the
					// Bluetooth address is used, so every entry has a label.
					devicesName[i] = devices[i].getFriendlyName(true);
				} catch (IOException e) {
					devicesName[i] = devices[i].getBluetoothAddress();
				}
			}

			// The cancel check comes after the name lookups, so a cancelled search still queries
			// each found device before returning to MainForm.
			if (searchCanceled) {
				Main.display.setCurrent(new MainForm());
			} else if (devices.length == 0) {
				Alert alert = new Alert(Main.resourceBundle.getString("form.warning"),
						Main.resourceBundle.getString("btprovider.serviceSearchCompletedError"),
						null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				Main.display.setCurrent(alert, new MainForm());
			} else {
				Main.display.setCurrent(new BluetoothSearchDeviceResultScreen(devices, devicesName));
			}
		}

		public void servicesDiscovered(int transID, ServiceRecord[] records) {
		}

		public void serviceSearchCompleted(int transID, int response) {
		}
	}

	private class ConnectionDiscoveryListener implements DiscoveryListener {
		private boolean isDeviceFound = false;
		private String mobileId;

		public ConnectionDiscoveryListener(String mobileId) {
			this.mobileId = mobileId;
		}

		public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
			System.out.println("Device discovered");
			String remoteDeviceAddress = remoteDevice.getBluetoothAddress();
			// Only the device whose address matches mobileId gets a service search; other devices
			// are ignored.
			if (remoteDeviceAddress.equals(mobileId)) {
				isDeviceFound = true;
				UUID[] uuidSet = new UUID[1];
				// Serial Port service class
				uuidSet[0] = new UUID(0x1101);
				try {
					// A null attribute set requests the default attributes. Results arrive in
					// servicesDiscovered and serviceSearchCompleted on this same listener.
					discoveryAgent.searchServices(null, uuidSet, remoteDevice, this);
				} catch (BluetoothStateException e) {
					e.printStackTrace();
				}
			}
		}

		public void inquiryCompleted(int discType) {
			// Once the target has been found, errors come from the service search callbacks, so
			// this alert covers only a device that never showed up.
			if (!isDeviceFound) {
				Alert alert = new Alert(Main.resourceBundle.getString("form.error"),
						Main.resourceBundle.getString("btprovider.serviceSearchCompletedError"),
						null, AlertType.ERROR);
				Main.display.setCurrent(alert, new MainForm());
			}
		}

		public void servicesDiscovered(int transID, ServiceRecord[] serviceRecord) {
			System.out.println("Service discovered");
			try {
				// Only the first record is used. The URL asks for no authentication or encryption
				// and does not require this device to be master.
				connection = (StreamConnection) Connector.open(serviceRecord[0].getConnectionURL(
						ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
				outputStream = connection.openOutputStream();
				inputStream = connection.openDataInputStream();
				Main.display.setCurrent(new MainForm());
			} catch (IOException e) {
				e.printStackTrace();
				// This closes whatever was opened before the failure, so isConnected reports false
				// again.
				disconnect();
				Alert alert = new Alert(Main.resourceBundle.getString("form.error"),
						Main.resourceBundle.getString("btprovider.servicesDiscoveredError"), null,
						AlertType.ERROR);
				Main.display.setCurrent(alert, new MainForm());
			}
		}

		public void serviceSearchCompleted(int transID, int respCode) {
			System.out.println("Service search complite");
			switch (respCode) {
			// A completed search was already handled in servicesDiscovered, and a terminated one
			// was cancelled, so neither shows anything.
			case SERVICE_SEARCH_COMPLETED:
				break;
			case SERVICE_SEARCH_TERMINATED:
				break;
			case SERVICE_SEARCH_NO_RECORDS:
			case SERVICE_SEARCH_ERROR:
			case SERVICE_SEARCH_DEVICE_NOT_REACHABLE:
				Alert alert = new Alert(Main.resourceBundle.getString("form.error"),
						Main.resourceBundle.getString("btprovider.servicesDiscoveredError"), null,
						AlertType.ERROR);
				Main.display.setCurrent(alert, new MainForm());
			}
		}
	}
}
