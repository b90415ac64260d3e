/*
 * Crops a camera or gallery picture to its centred square, saves it as a JPEG and uploads it,
 * reporting the outcome to the named game object. onCreate reads gameObjName, fileId and isCamera
 * from the starting intent, builds the layout and requests the picture at once. onActivityResult
 * stores the bitmap in picture and shows it, and the clip button relies on that field being set
 * first. finishWith is the one exit that reports a result and closes the activity.
 */
package com.taldatec.t3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.upload.UploadManager;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Started by ControlPhoto.uploadImage. Asks the camera or the gallery for a picture and shows it
 * with one clip button. The button saves the centred square as path()/assets/<fileId>.jpg, where
 * ControlPhoto.isExit looks, uploads it to SelectPhoto.BUCKET under fileId and tells the game
 * object "onUploadPhotoFinish" with "success" or "fail". A cancelled capture or pick only closes.
 */
public class ClipImageActivity extends Activity {

	private String gameObjName;
	private String fileId;
	private Bitmap picture;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras with gameObjName and fileId; with no extras getExtras
		// returns null and onCreate throws.
		Bundle extras = getIntent().getExtras();
		gameObjName = extras.getString("gameObjName");
		fileId = extras.getString("fileId");

		imageView = new ImageView(this);
		Button clipButton = new Button(this);
		clipButton.setText(SelectPhoto.CLIPTEXT);
		clipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clip();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 lets the image take all the space the content-sized button
		// leaves.
		layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(clipButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		// The request code chosen here decides how onActivityResult reads the answer.
		if (extras.getBoolean("isCamera")) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ControlPhoto.PHOTOHRAPH);
		} else {
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType(ControlPhoto.IMAGE_UNSPECIFIED);
			startActivityForResult(pick, ControlPhoto.PHOTOZOOM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or an empty result closes without messaging the game; HeadImageTest checks that
		// nothing is sent.
		if (resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		if (requestCode == ControlPhoto.PHOTOHRAPH) {
			picture = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == ControlPhoto.PHOTOZOOM) {
			try {
				// If the URI cannot be opened or the data is not an image, picture stays null and
				// the check below reports fail.
				InputStream in = getContentResolver().openInputStream(data.getData());
				picture = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// This also catches an unrecognised request code, which leaves picture unset.
		if (picture == null) {
			finishWith("fail");
			return;
		}
		imageView.setImageBitmap(picture);
	}

	private void clip() {
		// For 40x20 the side is 20 and the crop starts at (10, 0); for 30x50 the side is 30 and it
		// starts at (0, 10).
		int side = Math.min(picture.getWidth(), picture.getHeight());
		Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
				(picture.getHeight() - side) / 2, side, side);
		// ControlPhoto.isExit looks in this folder; mkdirs creates it on first use.
		File file = new File(ControlPhoto.path() + "/assets/" + fileId + ".jpg");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The file is fully written and closed before the upload task is given its path.
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			finishWith("fail");
			return;
		}
		// Both upload outcomes end in finishWith, so the activity stays open until the upload
		// reports.
		new UploadManager(this, null).sendCommand(new PhotoUploadTask(file.getPath(), fileId, SelectPhoto.BUCKET,
				new PhotoUploadTask.IListener() {
					@Override
					public void onFailure(int retCode, String msg) {
						finishWith("fail");
					}

					@Override
					public void onSuccess(Void result) {
						finishWith("success");
					}
				}));
	}

	private void finishWith(final String result) {
		// The message is sent on whatever thread called; runOnUiThread makes finish run on the
		// main thread even when the upload listener fires elsewhere.
		UnityPlayer.UnitySendMessage(gameObjName, "onUploadPhotoFinish", result);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
}
