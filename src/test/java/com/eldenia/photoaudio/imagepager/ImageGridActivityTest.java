/*
 * Checks that the grid opened for a point lists only media whose file names belong to that point,
 * and that a file is removed only after the user confirms. Photos are real JPEGs written into the
 * job's photo folder so they can be decoded; the audio file is created empty. The static
 * FileFunctions state (activity, job name, Javad folder) is set inside the test and cleared in
 * forget, so later tests don't inherit it.
 */
package com.eldenia.photoaudio.imagepager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The photo and audio notes of one point, as the points list opens them. */
@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {

	@After
	public void forget() {
		FileFunctions._activity = null;
		FileFunctions.setJobName(null);
		FileFunctions.resetJavadFolder();
	}

	private File photo(String name) throws Exception {
		File f = new File(FileFunctions.getPhotoFolder(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 40 by 30 bitmap compressed to JPEG makes the file a decodable image, not just a
			// name.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	@Test
	public void showsOnlyThisPointsNotesAndDeletesOneOnConfirmation() throws Exception {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).setup().get();
		FileFunctions.setStorageLocation(1, null, null);
		FileFunctions.setJobName("Job1");
		File mine = photo("P7_1.jpg");
		// P70_1 starts with "P7". It is here to check that P7's grid leaves out another point
		// whose name begins the same way.
		photo("P70_1.jpg");
		assertTrue(new File(FileFunctions.getAudioFolder(), "P7_2.3gp").createNewFile());

		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class,
				new Intent().putExtra("PointName", "P7")).setup().get();
		PhotoImageAdapter adapter = grid._adapter;
		assertEquals(4, adapter.getCount());
		MediaItem first = (MediaItem) adapter.images.get(0);
		assertEquals(mine, first.filename);
		assertTrue(first.isImage);
		assertTrue(((MediaItem) adapter.images.get(1)).isAudio);

		// deleteFile only asks. The file stays until the positive button is clicked and the main
		// looper runs the posted work.
		adapter.deleteFile(first);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mine.exists());
		// The count drops by exactly one, from 4 to 3.
		assertEquals(3, adapter.getCount());
	}
}
