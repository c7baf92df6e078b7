package com.draratro.aclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the server down on a first launch, the intro shows the information message and the app closes. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {
	@Test
	public void serverDownOnFirstLaunchShowsTheMessageAndCloses() throws Exception {
		AppTestSupport.App app = AppTestSupport.launch();
		AppTestSupport.server().stop();
		app.answerTerms(true);
		app.button(AlertDialog.BUTTON_POSITIVE);
		app.button(AlertDialog.BUTTON_POSITIVE);
		app.button(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(app.until(() -> app.activity.isFinishing(), 30));
		assertEquals(app.activity.getString(R.string.http_load_fail, app.activity.getString(R.string.information)), app.toast());
	}
}
