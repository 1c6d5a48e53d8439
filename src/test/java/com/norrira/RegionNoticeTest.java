/*
 * Robolectric tests of RegionNotice through app starts. No toast is shown on the first two starts;
 * the third shows a long toast. The toast text depends on the default locale's country and is
 * compared between countries without being checked word for word.
 */
package com.norrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import com.lanbenex.StrawberryShortcakeBakeShare.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RegionNoticeTest {

	@Test
	public void toastShowsFromTheThirdStartOn() {
		Robolectric.setupActivity(MainActivity.class);
		Robolectric.setupActivity(MainActivity.class);
		// Two starts show no toast, so the count of starts is kept across activity instances.
		assertNull(ShadowToast.getLatestToast());
		Robolectric.setupActivity(MainActivity.class);
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void textDependsOnTheCountry() {
		Locale.setDefault(new Locale("ru", "RU"));
		MainActivity app = null;
		for (int start = 0; start < 3; start++) {
			app = Robolectric.setupActivity(MainActivity.class);
		}
		String russia = ShadowToast.getTextOfLatestToast();
		Locale.setDefault(new Locale("uk", "UA"));
		RegionNotice.showRegionToast(app);
		// Russia and Ukraine get the same text.
		assertEquals(russia, ShadowToast.getTextOfLatestToast());
		Locale.setDefault(Locale.GERMANY);
		RegionNotice.showRegionToast(app);
		// Germany gets a different text from theirs.
		assertNotEquals(russia, ShadowToast.getTextOfLatestToast());
	}
}
