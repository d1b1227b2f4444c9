package com.privetec.mobile;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The phone for the tests: MicroEmulator runs Main in this JVM, its RMS in memory.
 */
public class Phone {
	/** Starts Main as the phone does, after the saved settings are set to these (null: none). */
	public static void start(String connType, String initInfo) throws Exception {
		if (MIDletBridge.getMicroEmulator() == null) {
			System.setProperty("microedition.locale", "en");
			Thread thread = new Thread(new Runnable() {
				public void run() {
					Headless.main(new String[] { "--appclassloader", "system", Main.class.getName() });
				}
			});
			thread.start();
			thread.join();
		}
		Main old = Main.getMain();
		if (old != null) {
			// a new JVM on the phone: the old provider is disconnected and gone
			Main.setServiceProvider(null);
			waitFor(Displayable.class);
			// null is saved as "", which Main reads as nothing saved
			Main.saveField(initInfo, Main.RECORD_FIELD_INIT_INFO);
			Main.saveField(connType, Main.RECORD_FIELD_CONN_TYPE);
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
			for (int i = 0; i < 100 && Main.getMain() == old; i++) Thread.sleep(50);
		}
	}

	/** A private field of the app's object, as the screen shows it. */
	public static Object field(Object object, String name) throws Exception {
		java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** The screen shown, once it is of this class; fails after 10 s. */
	public static Object waitFor(Class screen) throws Exception {
		return waitFor(screen, 10);
	}

	public static Object waitFor(Class screen, int seconds) throws Exception {
		for (int i = 0; i < seconds * 20; i++) {
			Object current = Main.display == null ? null : Main.display.getCurrent();
			if (screen.isInstance(current)) return current;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + screen.getName() + " shown, but " + Main.display.getCurrent());
	}
}
