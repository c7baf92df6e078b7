package com.draratro.aclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;

import com.badlogic.gdx.utils.Array;
import com.draratro.aclock.control.ResourceManager;

import java.util.Arrays;

import jp.zalleza.gdx.scene2d.TextTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The main clock screen shows the photo of the time slot, its heritage, info line and clock, and follows the time;
 * a pause runs the wallpaper job, whose alpha_wallpaper_did_changed refreshes the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobDriver.class)
public class MainScreenTest {
	@Test
	public void showsTheSlotsPhotoHeaderInfoAndClockAndATickOrThePausesWallpaperJobShowsTheNextPhoto() throws Exception {
		AppTestSupport.setTimeOfDay(7, 30);
		AppTestSupport.App app = AppTestSupport.mainScreen(true);
		ResourceManager rs = ResourceManager.getInstance();
		assertEquals("paris_04.jpg", rs.getCurrentHeritagePhoto().getId());
		assertTrue(app.texts().toString(), app.texts().get(0).matches("07:3\\d")); // the intro's clock, fading out
		app.frames(120);
		assertTrue(rs.getMainView().isVisible());
		assertEquals(Arrays.asList("Paris", "France", "06:00 - 08:00 [04/12]  Camera One, 24mm F1.4"), app.texts());
		Array<TextTexture> textTextures = rs.getAssetManager().getAll(TextTexture.class, new Array<>());
		assertTrue(textTextures.size > 0);
		for (TextTexture texture : textTextures) { // uploaded, so the pixmap each was drawn into is released
			assertTrue(texture.getTextureData().consumePixmap().isDisposed());
		}

		AppTestSupport.setTimeOfDay(8, 30);
		app.broadcast(new Intent(Intent.ACTION_TIME_TICK));
		assertTrue(app.screen(), app.until(() -> rs.getCurrentHeritagePhoto().getId().equals("paris_05.jpg"), 20));
		app.frames(240); // the "Setting…" cover fades out
		assertEquals(Arrays.asList("Paris", "France", "08:00 - 10:00 [05/12]  Camera One, 24mm F1.4"), app.texts());

		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the job has ended when JobDriver.run returns
		JobDriver.WORK.clear();
		app.pause();
		assertEquals("[" + WallpaperChangeSchedulerService.class.getName() + "]", JobDriver.WORK.keySet().toString());
		AppTestSupport.setTimeOfDay(10, 30);
		JobDriver.run(); // sets the wallpaper and broadcasts alpha_wallpaper_did_changed to the paused app
		assertNotNull(shadowOf(WallpaperManager.getInstance(app.activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		app.resume();
		assertTrue(app.screen(), app.until(() -> rs.getCurrentHeritagePhoto().getId().equals("paris_06.jpg"), 20));
		app.frames(240);
		assertEquals(Arrays.asList("Paris", "France", "10:00 - 12:00 [06/12]  Camera One, 24mm F1.4"), app.texts());
	}
}
