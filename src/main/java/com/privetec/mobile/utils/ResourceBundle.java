package com.privetec.mobile.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Тексты приложения: строки key=value из файла ресурсов в UTF-8.
 */
public class ResourceBundle {
	private Hashtable table = new Hashtable();

	/**
	 * Reads the resource line by line; lines without '=' and lines starting with '#' are skipped.
	 */
	public void loadResources(String fileName) throws IOException {
		InputStream inputStream = getClass().getResourceAsStream(fileName);
		if (inputStream == null) throw new IOException("no resource " + fileName);
		InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
		try {
			StringBuffer line = new StringBuffer();
			int c;
			do {
				c = reader.read();
				if (c == -1 || c == '\n') {
					addLine(line.toString().trim());
					line.setLength(0);
				} else {
					line.append((char) c);
				}
			} while (c != -1);
		} finally {
			reader.close();
		}
	}

	private void addLine(String line) {
		int index = line.indexOf('=');
		if (index > 0 && !line.startsWith("#")) {
			table.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
		}
	}

	public String getString(String key) {
		return (String) table.get(key);
	}
}
