// Stand-in for Tencent's delete task: removes bucket/fileId, refused without a request sign or
// when the file is absent.
package com.tencent.upload.task.impl;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.upload.Const;
import com.tencent.upload.task.CommandTask;

import java.io.File;

public class FileDeleteTask extends CommandTask {

	private String requestSign;

	public FileDeleteTask(String fileId, Const.FileType type, String bucket, IListener listener) {
		super(fileId, bucket, listener);
	}

	public void setRequestSign(String sign) {
		this.requestSign = sign;
	}

	@Override
	public void execute(Context context) {
		File file = bucketFile(context);
		if (TextUtils.isEmpty(requestSign)) {
			listener.onFailure(-1, "no request sign");
		} else if (!file.isFile() || !file.delete()) {
			listener.onFailure(-2, "no such file: " + fileId);
		} else {
			listener.onSuccess(null);
		}
	}
}
