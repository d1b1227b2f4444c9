/*
 * Checks that starting with no saved settings shows the "Connection type" form, and that keys on a
 * main screen built with no connection type are sent nowhere.
 */
package com.privetec.mobile;

import static org.junit.Assert.assertEquals;

import com.privetec.mobile.gui.MainForm;
import com.privetec.mobile.gui.SelectServiceProviderForm;

import org.junit.Test;

public class MainTest {
	@Test
	public void startWithNothingSavedAsksForTheConnectionType() throws Exception {
		Phone.start(null, null);
		SelectServiceProviderForm form = (SelectServiceProviderForm) Phone.waitFor(SelectServiceProviderForm.class);
		assertEquals("Connection type", form.getTitle());
	}

	@Test
	public void keyOnAMainScreenWithNoConnectionTypeSendsNothing() throws Exception {
		Phone.start(null, null);
		Phone.waitFor(SelectServiceProviderForm.class);
		MainForm main = new MainForm();
		// The test passes if keyPressed throws nothing.
		main.keyPressed(main.getKeyCode(MainForm.FIRE));
	}
}
