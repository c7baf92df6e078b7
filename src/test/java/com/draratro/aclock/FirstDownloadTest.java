/*
 * Walks the first-launch dialogs to the intro, then samples the loading bar's width on each frame
 * until the main screen appears. It checks that the bar grows steadily and ends full. It then
 * checks that the database, index, photo and music files were stored. It launches twice more. A
 * launch with its files in place shows no terms page or dialog. A launch whose current heritage
 * has no files downloads them and keeps that heritage current.
 */
package com.draratro.aclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.db.HeritageOperator;
import com.draratro.aclock.ui.LoadingBars;

import java.util.ArrayList;
import java.util.List;

import jp.zalleza.android.util.FileUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The intro's first download from the server, then later launches. */
@RunWith(RobolectricTestRunner.class)
public class FirstDownloadTest {
	@Test
	public void firstDownloadFillsTheBarAndShowsParisLaterLaunchesGoStraightToTheIntro() throws Exception {
		AppTestSupport.App app = AppTestSupport.launch();
		app.answerTerms(true);
		// Wi-Fi notice, then internal storage, then the wallpaper change turned off.
		app.button(AlertDialog.BUTTON_POSITIVE);
		app.button(AlertDialog.BUTTON_POSITIVE);
		app.button(AlertDialog.BUTTON_NEGATIVE);
		LoadingBars bars = ReflectionHelpers.getField(ResourceManager.getInstance().getIntro(), "bars");
		List<Float> bar = new ArrayList<>();
		// bar.add always returns true, so the condition only waits for the main mode while
		// recording each frame's width.
		assertTrue(app.until(() -> bar.add(bars.getColorBarWidth()) && app.mode().equals("main"), 60));
		// The first sample is below the middle one and the middle one is below full width, so the
		// bar grew rather than jumping.
		assertTrue(bar.toString(), bar.get(0) < bar.get(bar.size() / 2) && bar.get(bar.size() / 2) < bars.getBaseWidth());
		// The last sample equals the full width exactly.
		assertEquals(bars.getBaseWidth(), bar.get(bar.size() - 1), 0);

		PreferenceManager pm = PreferenceManager.getInstance();
		assertEquals(1, pm.getCurrentDBVersion());
		// The first index lists three heritages.
		assertEquals(3, HeritageOperator.getInstance().getAllHeritages().length);
		Heritage paris = HeritageOperator.getInstance().getHeritageById("paris");
		assertTrue(paris.isDownloaded());
		FileUtil files = new FileUtil(app.activity);
		assertTrue(files.isDataExists("v2_index.zip", false));
		assertTrue(files.isDataExists(paris.getDownloadedFileId(), false));
		assertTrue(files.isDataExists(paris.getBgm().getId(), false));
		assertEquals("paris", pm.getCurrentHeritage());
		assertTrue(app.screen(), app.frames(60).texts().contains("Paris"));

		// a later launch, files present: no terms page, no dialogs, the intro and the main screen
		app.activity.finish();
		app.close();
		AppTestSupport.App later = AppTestSupport.launch();
		// No terms web page was opened.
		assertNull(later.web);
		assertNull(later.dialog());
		assertTrue(later.screen(), later.until(() -> later.mode().equals("main"), 60));
		assertTrue(later.screen(), later.frames(60).texts().contains("Paris"));

		// a later launch whose current heritage's files are gone downloads them again and keeps it current
		pm.setCurrentHeritage("kyoto");
		later.activity.finish();
		later.close();
		AppTestSupport.App third = AppTestSupport.launch();
		assertTrue(third.screen(), third.until(() -> third.mode().equals("main"), 60));
		assertEquals("kyoto", pm.getCurrentHeritage());
		assertTrue(HeritageOperator.getInstance().getHeritageById("kyoto").isDownloaded());
		assertTrue(third.screen(), third.frames(60).texts().contains("Kyoto"));
	}
}
