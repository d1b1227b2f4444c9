/*
 * Stand-in for the receiving Bluetooth device. Not the real device: a JVM on BlueCove's emulated
 * radio (run with -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost, beside
 * com.intel.bluetooth.emu.EmuServer) that is discoverable and offers a Serial Port service (UUID
 * 0x1101). It prints each byte that the phone sends, sends the ping byte 0x67 once a second while
 * the phone is connected, and accepts again after the phone goes. Run: see run.sh.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class Receiver {
	public static void main(String[] args) throws IOException {
		LocalDevice device = LocalDevice.getLocalDevice();
		device.setDiscoverable(DiscoveryAgent.GIAC);
		String url = "btspp://localhost:" + new UUID(0x1101) + ";name=IRLink receiver";
		StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(url);
		System.out.println("receiver " + device.getFriendlyName() + " (" + device.getBluetoothAddress()
				+ ") offers the Serial Port service");
		while (true) {
			StreamConnection phone = notifier.acceptAndOpen();
			System.out.println("phone connected");
			serve(phone);
		}
	}

	static void serve(StreamConnection phone) throws IOException {
		InputStream in = phone.openInputStream();
		OutputStream out = phone.openOutputStream();
		Thread ping = new Thread(() -> {
			try {
				while (true) {
					out.write(0x67);
					out.flush();
					Thread.sleep(1000);
				}
			} catch (Exception e) {
			}
		});
		ping.setDaemon(true);
		ping.start();
		try {
			int b;
			while ((b = in.read()) != -1) {
				System.out.println("key byte: " + (byte) b + " (0x" + Integer.toHexString(b) + ")");
			}
			System.out.println("phone disconnected");
		} catch (IOException e) {
			System.out.println("phone gone: " + e.getMessage());
		} finally {
			ping.interrupt();
			phone.close();
		}
	}
}
