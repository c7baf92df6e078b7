/*
 * Launches the app and declines the terms. After one frame, it expects the shared
 * information-failure toast and a finishing activity.
 */
package com.draratro.aclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Leaving the terms page without agreeing shows the message and closes the app. */
@RunWith(RobolectricTestRunner.class)
public class TermsDeclinedTest {
	@Test
	public void notAgreeingShowsTheMessageAndClosesTheApp() throws Exception {
		AppTestSupport.App app = AppTestSupport.launch();
		app.answerTerms(false);
		// The single frame gives the app a chance to act on the refusal before the checks.
		app.frames(1);
		assertEquals(app.activity.getString(R.string.http_load_fail, app.activity.getString(R.string.information)), app.toast());
		assertTrue(app.activity.isFinishing());
	}
}
