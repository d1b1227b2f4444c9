package com.privetec.mobile.serviceProvider;

import com.privetec.mobile.Main;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public class SocketServiceProvider extends BasicStreamServiceProvider {
	public static final String RECORD_STORE_NAME = "gprs";

	public SocketServiceProvider() {
	}

	/**
	 * Any existing connection is replaced; on an error what was opened is closed, and the error is
	 * shown as an alert and not passed to the caller.
	 */
	public void connect(String mobileId) throws IOException {
		try {
			if (isConnected()) {
				disconnect();
			}
			connection = (SocketConnection) Connector.open("socket://relay.example:45982");
			((SocketConnection) connection).setSocketOption(SocketConnection.LINGER, 1);
			outputStream = connection.openOutputStream();
			inputStream = connection.openDataInputStream();
			// Bytes use the platform default encoding with no terminator and are not flushed here;
			// the next sendData flushes them.
			outputStream.write(("midletId=" + mobileId).getBytes());
		} catch (IOException ioe) {
			ioe.printStackTrace();
			disconnect();
			Alert alert = new Alert(Main.resourceBundle.getString("form.error"),
					Main.resourceBundle.getString("socketprovider.error"), null, AlertType.ERROR);
			Main.display.setCurrent(alert);
		}
	}
}
