// Stand-in for Tencent's photo storage task: what UploadManager.sendCommand runs on its thread.
package com.tencent.upload.task;

import android.content.Context;

import java.io.File;

public abstract class CommandTask {

	public interface IListener {
		void onFailure(int retCode, String msg);

		void onSuccess(Void result);
	}

	protected final String fileId;
	protected final String bucket;
	protected final IListener listener;

	protected CommandTask(String fileId, String bucket, IListener listener) {
		this.fileId = fileId;
		this.bucket = bucket;
		this.listener = listener;
	}

	protected File bucketFile(Context context) {
		return new File(new File(context.getFilesDir(), bucket), fileId);
	}

	public abstract void execute(Context context);
}
