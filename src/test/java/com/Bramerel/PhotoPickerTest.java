/*
 * Robolectric tests that play the game's side of the photo flow. Each test starts MainActivity and
 * registers the receiving object. The helper choose then asks for a photo, builds the PhotoPicker
 * activity the app started, and answers its chooser. Each check then reads the game's messages
 * from the log, which the UnityPlayer stub writes under its tag. Results are checked through those
 * messages, the static m_CurrentChosenBitmap and whether the picker finishes.
 */
package com.Bramerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.lanbenex.StrawberryShortcakeBakeShare.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

	/**
	 * Opaque ARGB colours, so getPixel on the decoded bitmap returns exactly these values.
	 */
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MainActivity app;

	@Before
	public void startApp() {
		app = Robolectric.setupActivity(MainActivity.class);
		// Names the object every result goes to, so each message starts with "Gallery.".
		PhotoPicker.RegisterPhotoPickerCallbacks("Gallery");
	}

	// A picture whose top half is red and bottom half blue.
	private File picture(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Rows below height / 2 are red: for a height of 2000, rows 0 to 999 are red and
				// 1000 to 1999 blue.
				image.setRGB(x, y, y < height / 2 ? RED : BLUE);
			}
		}
		File file = folder.newFile();
		ImageIO.write(image, "png", file);
		return file;
	}

	// The game asks for a photo, and the chooser answers.
	private PhotoPicker choose(int resultCode, Uri picked) {
		PhotoPicker.ChoosePhoto();
		// ChoosePhoto only starts PhotoPicker from the app, so the started intent is replayed into
		// a real picker activity here.
		PhotoPicker picker = Robolectric.buildActivity(PhotoPicker.class, shadowOf(app).getNextStartedActivity()).setup().get();
		Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
		Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", content.getType());
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		// A cancelled pick passes null data; receiveResult hands this to the picker's
		// onActivityResult.
		shadowOf(picker).receiveResult(chooser, resultCode, new Intent().setData(picked));
		return picker;
	}

	private List<String> received() {
		List<String> messages = new ArrayList<>();
		// Only the log tagged UnityPlayer.TAG holds game messages, kept in the order they were
		// sent.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void largePhotoIsScaledFlippedAndReported() throws IOException {
		PhotoPicker picker = choose(Activity.RESULT_OK, Uri.fromFile(picture(3000, 2000)));
		// The longer side is cut to 1024 and the other scaled with it: 2000 × 1024 / 3000 =
		// 682.67, truncated to 682.
		assertEquals(Arrays.asList("Gallery.ChoosePhotoSucceed(1024;682)"), received());
		assertEquals(1024, PhotoPicker.m_CurrentChosenBitmap.getWidth());
		assertEquals(682, PhotoPicker.m_CurrentChosenBitmap.getHeight());
		// The picture arrives flipped upside down: the red top row ends up at the last row, 681,
		// and blue at row 0.
		assertEquals(RED, PhotoPicker.m_CurrentChosenBitmap.getPixel(500, 681));
		assertEquals(BLUE, PhotoPicker.m_CurrentChosenBitmap.getPixel(500, 0));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void bitmapIsBoundOnceThenDropped() throws IOException {
		choose(Activity.RESULT_OK, Uri.fromFile(picture(1024, 8)));
		// A side of exactly the maximum is kept as it is.
		assertEquals(Arrays.asList("Gallery.ChoosePhotoSucceed(1024;8)"), received());
		// Binding releases the chosen bitmap; the second call, with nothing chosen, must not fail
		// and leaves it null.
		PhotoPicker.PhotoModuleBindTexture(7, 1024, 8);
		assertNull(PhotoPicker.m_CurrentChosenBitmap);
		PhotoPicker.PhotoModuleBindTexture(7, 1024, 8);
		assertNull(PhotoPicker.m_CurrentChosenBitmap);
	}

	@Test
	public void cancelledOrUnreadablePickCancelsOnce() throws IOException {
		assertTrue(choose(Activity.RESULT_CANCELED, null).isFinishing());
		File junk = folder.newFile();
		Files.write(junk.toPath(), new byte[] {1, 2, 3});
		// Three bytes that decode to no image are treated like a cancel, and the picker still
		// finishes.
		assertTrue(choose(Activity.RESULT_OK, Uri.fromFile(junk)).isFinishing());
		assertEquals(Arrays.asList("Gallery.ChoosePhotoCancel()", "Gallery.ChoosePhotoCancel()"), received());
	}

	// A gallery that keeps its pictures in the cloud: no DATA path, and a DISPLAY_NAME when named.
	public static class Cloud extends ContentProvider {
		/**
		 * Set by the test before the provider is queried; every Uri opens this one file.
		 */
		static File picture;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// "/named" answers the asked projection with all values null; any other path gives
			// only a null DATA column.
			boolean named = uri.getPath().equals("/named");
			MatrixCursor cursor = new MatrixCursor(named ? projection : new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(named ? new Object[projection.length] : new Object[1]);
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Whatever Uri is asked for, the stream read is always the same picture file.
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	// Android's own MediaStore.Images.Media.getBitmap decodes the content stream; Robolectric's
	// shadow would answer a blank 100x100 bitmap instead.
	@Implements(MediaStore.Images.Media.class)
	public static class StreamedMedia {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			// Reads through the resolver, so the provider's openFile supplies the bytes.
			try (InputStream stream = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(stream);
			}
		}
	}

	@Test
	@Config(shadows = StreamedMedia.class)
	public void cloudPhotoLoadsOnAWorkerThreadOnlyWhenNamed() throws Exception {
		Cloud.picture = picture(20, 10);
		Robolectric.setupContentProvider(Cloud.class, "cloud");
		choose(Activity.RESULT_OK, Uri.parse("content://cloud/named"));
		// The named photo loads on a worker thread, so this waits up to 100 × 50 ms = 5 s for a
		// message. It then runs anything posted to the main looper.
		for (int wait = 0; wait < 100 && received().isEmpty(); wait++) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Gallery.ChoosePhotoSucceed(20;10)"), received());
		ShadowLog.clear();
		// Without a name the pick is cancelled at once, so no waiting is needed here.
		choose(Activity.RESULT_OK, Uri.parse("content://cloud/unnamed"));
		assertEquals(Arrays.asList("Gallery.ChoosePhotoCancel()"), received());
	}
}
