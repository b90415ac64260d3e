// Stand-in for Tencent's photo upload task: copies a local file into bucket/fileId, refused while
// UploadManager holds no authorization.
package com.tencent.upload.task.impl;

import android.content.Context;

import com.tencent.upload.UploadManager;
import com.tencent.upload.task.CommandTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoUploadTask extends CommandTask {

	private final String filePath;

	public PhotoUploadTask(String filePath, String fileId, String bucket, IListener listener) {
		super(fileId, bucket, listener);
		this.filePath = filePath;
	}

	@Override
	public void execute(Context context) {
		if (!UploadManager.isAuthorized()) {
			listener.onFailure(-1, "not authorized");
			return;
		}
		// Tencent's task uploads to its cloud storage; this copies to a local file, overwriting
		// any with the same id.
		File target = bucketFile(context);
		target.getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(filePath); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			listener.onFailure(-2, e.toString());
			return;
		}
		listener.onSuccess(null);
	}
}
