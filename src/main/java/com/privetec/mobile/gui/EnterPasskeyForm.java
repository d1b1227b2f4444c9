/*
 * Form for entering the 13-character key used by the socket connection, prefilled with the key
 * saved in record 1. Select checks the length, saves the key and connects on a new thread while
 * SocketConnectionForm shows, then shows MainForm. Cancel shows MainForm, or the provider choice
 * form when no key was ever saved.
 */
package com.privetec.mobile.gui;

import com.privetec.mobile.Main;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Форма, содержащая в себе поле для ввода ключа.
 */
public class EnterPasskeyForm extends Form implements CommandListener {

	private TextField keyTextField;

	public EnterPasskeyForm() {
		super(Main.resourceBundle.getString("passkeyform.name"));
		// The maximum size of 13 matches the exact length that commandAction requires.
		keyTextField = new TextField(Main.resourceBundle.getString("passkeyform.name"), "", 13,
				TextField.ANY);
		setCommandListener(this);
		addCommand(new Command(Main.resourceBundle.getString("form.select"), Command.ITEM, 1));
		addCommand(new Command(Main.resourceBundle.getString("form.cancel"), Command.CANCEL, 1));

		String oldPasskey = Main.getSavedField(Main.RECORD_FIELD_INIT_INFO); //получаем сохранённое значение
		// getSavedField may return null, and a null string leaves the field empty.
		keyTextField.setString(oldPasskey);
		// This is only an input mode hint; the ANY constraint still accepts letters.
		keyTextField.setInitialInputMode("IS_FULLWIDTH_DIGITS"); //чтобы не вводили буквы

		append(keyTextField);
		append(Main.resourceBundle.getString("passkeyform.comment"));
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.ITEM) {
			// Exactly 13 characters are required. A 12-character key shows a warning alert, after
			// which this form is displayed again.
			if (keyTextField.getString().length() != 13) {
				Alert a = new Alert(Main.resourceBundle.getString("form.warning"), Main.resourceBundle.getString("passkeyform.warning"), null,
						AlertType.WARNING);
				Main.display.setCurrent(a);
			} else {
				// Connecting on a separate thread keeps this command callback from blocking.
				new Thread(new Runnable() {
					public void run() {
						Main.display.setCurrent(new SocketConnectionForm());

						String passKey = keyTextField.getString();
						// The key is saved before connecting, so it stays stored even if connect
						// fails.
						Main.saveField(passKey, Main.RECORD_FIELD_INIT_INFO); //сохраняем выбор
						try {
							Main.getServiceProvider().connect(passKey);
						} catch (IOException e) {
							e.printStackTrace();
						}
						Main.display.setCurrent(new MainForm());
					}
				}).start();
			}
		} else if (c.getCommandType() == Command.CANCEL) {
			String oldPasskey = Main.getSavedField(Main.RECORD_FIELD_INIT_INFO); //получаем сохранённое значение

			// An empty saved key means none was ever entered, so the user goes back to choosing a
			// provider.
			if (oldPasskey == null || oldPasskey.length() == 0) {
				Main.display.setCurrent(new SelectServiceProviderForm()); //если пусто, то выбор протокола
			} else {
				Main.display.setCurrent(new MainForm()); //если что-то сохранено, то показываем главную форму
			}
		}
	}
}
