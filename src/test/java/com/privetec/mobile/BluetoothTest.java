/*
 * Drives the app through its Bluetooth paths on BlueCove's emulated radio inside this JVM. Class
 * setup starts the emulator server and binds the phone's stack. It then runs a second stack on its
 * own thread as a discoverable peer that offers a Serial Port service. Each test starts the app
 * through Phone with chosen saved settings, then checks the screens shown, the saved fields, the
 * alerts and the bytes the peer reads. After each test the provider's connection and inquiry are
 * cancelled, because the radio outlives the app's restart.
 */
package com.privetec.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;
import com.privetec.mobile.gui.BluetoothConnectionForm;
import com.privetec.mobile.gui.BluetoothSearchDeviceForm;
import com.privetec.mobile.gui.BluetoothSearchDeviceResultScreen;
import com.privetec.mobile.gui.MainForm;
import com.privetec.mobile.gui.SelectServiceProviderForm;
import com.privetec.mobile.serviceProvider.BluetoothServiceProvider;

import java.io.InputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Bluetooth, on BlueCove's emulated radio in this JVM, with a second device as the peer. */
public class BluetoothTest {
	/**
	 * Set by the peer's thread during class setup and read by the tests to find the peer in the
	 * search list and to preset a saved address.
	 */
	private static String peerName;
	private static String peerAddress;
	/**
	 * Held open for the whole class and shared by every test; a test lets the phone's connection
	 * complete only by calling acceptAndOpen on it.
	 */
	private static StreamConnectionNotifier peerService;

	@BeforeClass
	public static void startRadioAndPeer() throws Exception {
		EmulatorTestsHelper.startInProcessServer();
		// the phone's device, for every thread of the phone
		EmulatorTestsHelper.useThreadLocalEmulator();
		// Makes the stack just bound to this thread the default, so threads without a stack of
		// their own use the phone's device rather than the peer's.
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		// The peer gets its own device on a fresh thread; join makes the static fields set before
		// any test runs.
		EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
			public void run() {
				try {
					LocalDevice peer = LocalDevice.getLocalDevice();
					peer.setDiscoverable(DiscoveryAgent.GIAC);
					peerName = peer.getFriendlyName();
					peerAddress = peer.getBluetoothAddress();
					// UUID 0x1101 is the Serial Port profile.
					peerService = (StreamConnectionNotifier) Connector.open("btspp://localhost:"
							+ new UUID(0x1101) + ";name=peer");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}).join();
	}

	/** A restart of the phone ends its inquiry; here the radio outlives the restart. */
	@After
	public void endInquiry() {
		BluetoothServiceProvider provider = (BluetoothServiceProvider) Main.getServiceProvider();
		// A NullPointerException from either call is taken to mean that no search or connection
		// was started in this test, so nothing is left to end.
		try {
			provider.cancelConnection();
			provider.cancelSearchDevices();
		} catch (NullPointerException noInquiryYet) {
		}
	}

	@Test
	public void choosingBluetoothSearchesAndPickingThePeerConnects() throws Exception {
		Phone.start(null, null);
		SelectServiceProviderForm select = (SelectServiceProviderForm) Phone.waitFor(SelectServiceProviderForm.class);
		((ChoiceGroup) select.get(0)).setSelectedIndex(0, true);
		// Choice 0 is Bluetooth, as the saved type checked next shows.
		select.commandAction(new Command("", Command.OK, 1), select);
		Phone.waitFor(BluetoothSearchDeviceForm.class);
		assertEquals("bluetooth", Main.getSavedField(Main.RECORD_FIELD_CONN_TYPE));

		// Allows 30 s, because the device inquiry takes longer than the default 10 s.
		BluetoothSearchDeviceResultScreen list = (BluetoothSearchDeviceResultScreen) Phone.waitFor(
				BluetoothSearchDeviceResultScreen.class, 30);
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(peerName)) index = i;
		}
		assertTrue(peerName + " listed", index >= 0);
		// Picking the peer must save its address as the init info before the connection form
		// appears.
		list.setSelectedIndex(index, true);
		list.commandAction(List.SELECT_COMMAND, list);
		assertEquals(peerAddress, Main.getSavedField(Main.RECORD_FIELD_INIT_INFO));
		Phone.waitFor(BluetoothConnectionForm.class);

		// Blocks until the phone opens its connection to the peer's service.
		StreamConnection phone = peerService.acceptAndOpen();
		MainForm main = (MainForm) Phone.waitFor(MainForm.class, 30);
		assertEquals("Connected", Phone.field(main, "lblConnState"));
		main.keyPressed(main.getKeyCode(MainForm.FIRE));
		InputStream in = phone.openInputStream();
		// Only the key code's low byte travels, so a code of -5 would be read as 251.
		assertEquals(main.getKeyCode(MainForm.FIRE) & 0xFF, in.read());
		phone.close();
	}

	@Test
	public void cancelDuringTheSearchReturnsToTheMainScreen() throws Exception {
		// A saved type with no address goes straight to the device search.
		Phone.start("bluetooth", null);
		BluetoothSearchDeviceForm search = (BluetoothSearchDeviceForm) Phone.waitFor(BluetoothSearchDeviceForm.class);
		search.commandAction(new Command("", Command.CANCEL, 1), search);
		Phone.waitFor(MainForm.class);
	}

	@Test
	public void savedAddressConnectsAtStart() throws Exception {
		Phone.start("bluetooth", peerAddress);
		Phone.waitFor(BluetoothConnectionForm.class);
		// Accepting and closing at once is enough for the app to report itself connected.
		peerService.acceptAndOpen().close();
		assertEquals("Connected", Phone.field(Phone.waitFor(MainForm.class, 30), "lblConnState"));
	}

	@Test
	public void savedAddressOfNoDeviceGivesTheErrorAlert() throws Exception {
		// No emulated device holds this address.
		Phone.start("bluetooth", "0B0000000042");
		Alert alert = (Alert) Phone.waitFor(Alert.class, 30);
		assertEquals("Error", alert.getTitle());
		assertEquals("No device found.", alert.getString());
	}

	@Test
	public void deviceThatDoesNotAnswerTheConnectionGivesTheErrorAlert() throws Exception {
		// In this test nothing accepts on the peer's service, so with a 1000 ms connect timeout
		// the phone's attempt fails quickly.
		System.setProperty("bluecove.connect.timeout", "1000");
		try {
			Phone.start("bluetooth", peerAddress);
			Alert alert = (Alert) Phone.waitFor(Alert.class, 30);
			assertEquals("Could not connect to the serial port service of the device.", alert.getString());
		} finally {
			// Cleared so that later tests connect with BlueCove's default timeout.
			System.clearProperty("bluecove.connect.timeout");
		}
	}
}
