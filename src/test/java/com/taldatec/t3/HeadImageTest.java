/*
 * Runs the head image upload through SelectPhoto and ClipImageActivity with real bitmaps and
 * checks the saved JPEG, the copy in the bucket and the game messages. Before each test it
 * authorizes, waits for UploadManager to report authorized and calls QCloudInit. upload then plays
 * the launcher and the camera or gallery, and pressClip clicks the crop button. Uploaded files are
 * looked for under the app's files directory as <bucket>/<fileId>.
 */
package com.taldatec.t3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;

import com.taldatec.GameTestBase;
import com.tencent.upload.UploadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HeadImageTest extends GameTestBase {

	private SelectPhoto select;

	@Before
	public void signIn() throws Exception {
		// Called with empty values before SelectPhoto is created; the wait below then expects
		// UploadManager to report authorized.
		UploadManager.authorize("", "", "");
		// Before anything is saved, isExit returns an empty string for 77.
		assertEquals("", new ControlPhoto("Head").isExit("77"));
		select = new SelectPhoto("Head");
		assertEquals("headimage", SelectPhoto.BUCKET);
		assertEquals("10000001", SelectPhoto.APPID);
		assertTrue(waitFor(UploadManager::isAuthorized));
		select.QCloudInit();
	}

	/** Starts the upload and answers the camera or the gallery with the picture in the result. */
	private ClipImageActivity upload(boolean fromCamera, String fileId, int resultCode, Intent result) {
		select.StartUploadHeadImage(fromCamera, fileId);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The launcher must have started ClipImageActivity; that same intent is then used to build
		// it.
		assertEquals(ClipImageActivity.class.getName(), started.getComponent().getClassName());
		ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, started).setup().get();
		ShadowActivity.IntentForResult asked = shadowOf(clip).getNextStartedActivityForResult();
		// The camera flag decides both the action and the request code, and onActivityResult uses
		// the request code to read the answer.
		assertEquals(fromCamera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.intent.getAction());
		assertEquals(fromCamera ? ControlPhoto.PHOTOHRAPH : ControlPhoto.PHOTOZOOM, asked.requestCode);
		// Delivers the answer as if the camera or gallery had returned it.
		shadowOf(clip).receiveResult(asked.intent, resultCode, result);
		return clip;
	}

	private static void pressClip(Activity clip) {
		// The content view holds the single layout set by setContentView; index 1 is the button,
		// after the image view.
		ViewGroup layout = (ViewGroup) ((ViewGroup) clip.findViewById(android.R.id.content)).getChildAt(0);
		Button button = (Button) layout.getChildAt(1);
		// The label comes from SelectPhoto.CLIPTEXT.
		assertEquals("裁 剪", button.getText().toString());
		button.performClick();
	}

	/** The saved head image's size and type. */
	private static BitmapFactory.Options saved(String fileId) throws Exception {
		// decodeByteArray fills outWidth, outHeight and outMimeType on the options it is given.
		byte[] jpeg = Files.readAllBytes(new File(ControlPhoto.path(), "assets/" + fileId + ".jpg").toPath());
		BitmapFactory.Options options = new BitmapFactory.Options();
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
		return options;
	}

	@Test
	public void galleryPictureIsClippedSavedAndUploadedThenDeleted() throws Exception {
		File picture = new File(sdcard, "wide.png");
		FileOutputStream out = new FileOutputStream(picture);
		// A 40x20 picture crops to its centred 20x20, which the size checks below expect.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ClipImageActivity clip = upload(false, "77", Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		pressClip(clip);
		assertTrue(unityGot("Head.onUploadPhotoFinish(success)"));
		assertTrue(waitFor(clip::isFinishing));
		BitmapFactory.Options jpeg = saved("77");
		assertEquals("image/jpeg", jpeg.outMimeType);
		assertEquals(20, jpeg.outWidth);
		assertEquals(20, jpeg.outHeight);
		assertEquals("77.jpg", new ControlPhoto("Head").isExit("77"));
		// The upload is stored as headimage/77 under the files directory, named by fileId with no
		// extension.
		File inBucket = new File(activity.getFilesDir(), "headimage/77");
		assertTrue(inBucket.isFile());

		select.DeleteHeadImage("77");
		assertTrue(unityGot("Head.onDeletePhotoFinish(success)"));
		assertFalse(inBucket.exists());
		// Deleting again reports fail, since the file is already gone.
		select.DeleteHeadImage("77");
		assertTrue(unityGot("Head.onDeletePhotoFinish(fail)"));
	}

	@Test
	public void cameraPictureIsClippedAndUploaded() throws Exception {
		// 30x50 crops to 30x30, so the saved height is 30, the shorter side.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888));
		pressClip(upload(true, "78", Activity.RESULT_OK, photo));
		assertTrue(unityGot("Head.onUploadPhotoFinish(success)"));
		assertEquals(30, saved("78").outHeight);
	}

	@Test
	public void uploadWithoutAuthorizationFails() throws Exception {
		// With an empty third value the upload fails: the game is told fail and no bucket file
		// appears, though clip has already saved the JPEG locally.
		UploadManager.authorize(SelectPhoto.APPID, SelectPhoto.USERID, "");
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888));
		pressClip(upload(true, "79", Activity.RESULT_OK, photo));
		assertTrue(unityGot("Head.onUploadPhotoFinish(fail)"));
		assertFalse(new File(activity.getFilesDir(), "headimage/79").exists());
	}

	@Test
	public void cancelledPickClosesAndTellsNothing() throws Exception {
		// A cancelled pick with null data finishes at once, and neither upload message is sent.
		ClipImageActivity clip = upload(false, "80", Activity.RESULT_CANCELED, null);
		assertTrue(clip.isFinishing());
		assertFalse(unitySent("Head.onUploadPhotoFinish(fail)"));
		assertFalse(unitySent("Head.onUploadPhotoFinish(success)"));
	}
}
