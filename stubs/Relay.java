/*
 * Stand-in for the relay that the phone reaches over GPRS (socket://relay.example:45982). Not the
 * real server: it listens on port 45982 of this machine, prints the key that each phone sends as
 * "midletId=<13 characters>", then each byte (key press) as it comes, and sends the ping byte 0x67
 * once a second while the phone stays connected. Run: java stubs/Relay.java
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class Relay {
	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(45982);
		System.out.println("relay listening on port 45982");
		while (true) {
			Socket phone = server.accept();
			new Thread(() -> serve(phone)).start();
		}
	}

	static void serve(Socket phone) {
		try (phone) {
			DataInputStream in = new DataInputStream(phone.getInputStream());
			byte[] hello = new byte["midletId=".length() + 13];
			in.readFully(hello);
			System.out.println("phone connected: " + new String(hello, "ISO-8859-1"));
			OutputStream out = phone.getOutputStream();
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
			while (true) {
				int b = in.readByte();
				System.out.println("key byte: " + b + " (0x" + Integer.toHexString(b & 0xFF) + ")");
			}
		} catch (EOFException e) {
			System.out.println("phone disconnected");
		} catch (IOException e) {
			System.out.println("phone gone: " + e.getMessage());
		}
	}
}
