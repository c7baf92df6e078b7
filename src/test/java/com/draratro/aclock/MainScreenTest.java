package com.draratro.aclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draratro.aclock.control.ResourceManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3: the main clock screen shows the photo of the time slot, its heritage, info line and clock, and follows the time. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void showsTheSlotsPhotoHeaderInfoAndClockAndATickIntoTheNextSlotShowsTheNextPhoto() throws Exception {
		AppTestSupport.setTimeOfDay(7, 30);
		AppTestSupport.App app = AppTestSupport.mainScreen(false);
		ResourceManager rs = ResourceManager.getInstance();
		assertEquals("paris_04.jpg", rs.getCurrentHeritagePhoto().getId());
		assertTrue(app.texts().toString(), app.texts().get(0).matches("07:3\\d")); // the intro's clock, fading out
		app.frames(120);
		assertTrue(rs.getMainView().isVisible());
		assertEquals(Arrays.asList("Paris", "France", "06:00 - 08:00 [04/12]  Camera One, 24mm F1.4"), app.texts());

		AppTestSupport.setTimeOfDay(8, 30);
		app.broadcast(new Intent(Intent.ACTION_TIME_TICK));
		assertTrue(app.screen(), app.until(() -> rs.getCurrentHeritagePhoto().getId().equals("paris_05.jpg"), 20));
		app.frames(240); // the "Setting…" cover fades out
		assertEquals(Arrays.asList("Paris", "France", "08:00 - 10:00 [05/12]  Camera One, 24mm F1.4"), app.texts());
	}
}
