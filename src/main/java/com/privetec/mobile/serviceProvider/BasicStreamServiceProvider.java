/*
 * Base class for stream providers. Subclasses implement connect by setting the connection and both
 * streams, and this class sends single bytes, reads pings and closes them. A non-null connection
 * is the only sign of being connected.
 */
package com.privetec.mobile.serviceProvider;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

public abstract class BasicStreamServiceProvider {
	protected StreamConnection connection;
	protected OutputStream outputStream;
	protected DataInputStream inputStream;

	abstract public void connect(String mobileId) throws IOException;
	
	public void sendData(byte data) throws IOException {
		outputStream.write(data);
		outputStream.flush();
	}

	public synchronized boolean isConnected() {
		return connection != null;
	}
	
	public synchronized void disconnect() {
		if (isConnected()) {
			try {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
				try {
					outputStream.close();
				} catch (Exception e) {
				}
				try {
					connection.close();
				} catch (Exception e) {
				}
			} finally {
				// These fields are reset in finally, so isConnected turns false whatever the close
				// calls did.
				connection = null;
				outputStream = null;
				inputStream = null;
			}
		}
	}

	public boolean startListeningPing() {
		try {
			// This blocks until one byte arrives. Any other byte, end of stream or a read error
			// yields false.
			return isConnected() && inputStream.readByte() == 0x67;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
