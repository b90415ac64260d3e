/*
 * Gives a Unity scene native photo handling: it starts the clipping activity for camera or gallery
 * input, checks whether a photo file for an id exists under app storage, and deletes an uploaded
 * photo. Deletion runs in stages: deletePhoto creates the upload manager, getSign fetches a delete
 * signature over HTTP on a worker thread, and delete sends the signed task through that manager.
 * Delete outcomes go to onDeletePhotoFinish on the game object named at construction, as "success"
 * or "fail".
 */
package com.taldatec.t3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.impl.FileDeleteTask;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlPhoto {
	/**
	 * 直接拍照
	 */
	public static final int PHOTOHRAPH = 1;
	/**
	 * 剪切照片
	 */
	public static final int PHOTOZOOM = 2;
	public static final int NONE = 0;
	/* 头像名称 */
	protected String filename;
	private Activity context;
	private String dirname = "/photo";

	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	private String gameObjName = "";
	
	/**
	 * Binds to the activity Unity reports at this moment and creates the "/photo" folder under
	 * external storage if absent; the same dirname later goes to the clipping activity.
	 */
	public ControlPhoto(String gameObjName) {
		this.gameObjName = gameObjName;
		context = UnityPlayer.currentActivity;

		File fileDir = new File(Environment.getExternalStorageDirectory(),
				dirname);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

	}
	
	/**
	 * Set by deletePhoto before the signature thread starts, then read by delete on that thread.
	 */
	private UploadManager uploadManager;

	/**
	 * Queues a photo delete task for vid in the shared bucket with the fetched signature; the
	 * listener, not this method, reports the outcome to Unity.
	 */
	private void delete(final String vid, String sign) {
		Log.d("updater", "delete: " + vid);

        FileDeleteTask task = new FileDeleteTask(
        		vid, Const.FileType.Photo, SelectPhoto.BUCKET,
                new FileDeleteTask.IListener() {
                    @Override
                    public void onFailure(int retCode, String msg) {
                        Log.d("updater", "ControlPhoto delete fail error code: " + retCode + " errorInfo: " + msg);
                        UnityPlayer.UnitySendMessage(gameObjName, "onDeletePhotoFinish", "fail");
                    }

                    @Override
                    public void onSuccess(Void results) {
                        Log.d("updater", "ControlPhoto delete success");
                        UnityPlayer.UnitySendMessage(gameObjName, "onDeletePhotoFinish", "success");
                    }
                }
                );
        
        task.setRequestSign(sign);
        
        if(uploadManager != null){
            uploadManager.sendCommand(task);
        }else {
            Log.e("updater", "uploadManager is null"); 
        }
		
		
	}
	/**
	 * The signature request runs on its own thread because Android rejects network calls on the
	 * main thread. Network and JSON errors and an empty signature tell Unity "fail".
	 */
	private void getSign(String vID) {
		final String fileId = vID;
		// For vID "p1" the request is SIGNURL followed by "?type=del&fileid=p1".
		final String url =SelectPhoto.SIGNURL+"?type=del"+"&fileid="+vID;
		Thread mythread = new Thread(new Runnable(){
			@Override
			public void run() {
				String result = null;
				StringBuilder builder = new StringBuilder();
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpEntity entity;
				try {
					entity = httpClient.execute(httpGet).getEntity();
					BufferedReader bufReader = new BufferedReader(
							new InputStreamReader(entity.getContent()));
					String line = bufReader.readLine();
					while (line != null) {
						builder.append(line);
						line = bufReader.readLine();
					}
					// Body lines are joined without separators before parsing; a missing "sign"
					// key throws JSONException and leaves result null.
					JSONObject obj = new JSONObject(builder.toString());
					result = (String) obj.get("sign");
					// the signature itself is a credential and is not written to the log
					Log.d("updater", "result: " + (TextUtils.isEmpty(result) ? "empty" : "received"));
					// An empty signature skips the deletion, and Unity hears "fail" below.
					if(!TextUtils.isEmpty(result)){
						Log.d("updater", "delete get sign");
						delete(fileId,result);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				// A non-empty signature hands reporting to the delete listener, so this check
				// covers only the failure paths.
				if(TextUtils.isEmpty(result)){
					UnityPlayer.UnitySendMessage(gameObjName, "onDeletePhotoFinish", "fail");
				}
			}
		});
		mythread.start();
	}
	/**
	 * Returns the parent of the app's external files folder with "/files" appended, or "" when
	 * that folder is not an existing directory.
	 */
	static String path(){
		Activity activity = UnityPlayer.currentActivity;
		File file = activity.getExternalFilesDir(null);
		if(!file.exists() || !file.isDirectory()) return "";
		return file.getParent() + "/files";
	}
	public void deletePhoto(String vId){
		// A new manager is made on each call, and it must exist before getSign's thread reaches
		// delete.
		uploadManager = new UploadManager(context, null);
		getSign(vId);
	}
	/**
	 * For id "42" it checks path() + "/assets/42.jpg" and returns "42.jpg" when that is a regular
	 * file, otherwise "".
	 */
	public String isExit(String id){
		StringBuilder builder = new StringBuilder(path());
		builder.append("/assets/");
		builder.append(id);
		builder.append(".jpg");
		
		File file = new File(builder.toString());
		if(file.exists() && !file.isDirectory()){
			return id + ".jpg";
		}
		
		return "";
	}
	/* 从相机或者拍摄照片 */
	public void uploadImage(boolean isFromCamera, String json) {
		if (context == null) {
			Log.e("ControlPhoto,uploadFromCamera", "context is null");
			return;
		}

		// The clipping activity receives the callback object, folder, current filename and the
		// caller's json under "fileId"; context is the activity captured at construction.
		Intent intent = new Intent(context, ClipImageActivity.class);

		Bundle mBundle = new Bundle();
		mBundle.putString("gameObjName", gameObjName);
		mBundle.putString("dirname", dirname);
		mBundle.putString("filename", filename);
		mBundle.putString("fileId", json);
		mBundle.putBoolean("isCamera", isFromCamera);

		intent.putExtras(mBundle);
		context.startActivity(intent);
	}
}
