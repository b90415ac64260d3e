/*
 * Prepares image upload for a Unity object. The constructor reads upload.cfg from the assets to
 * override the static upload settings, then starts a background fetch of a signature that
 * authorizes UploadManager. QCloudInit creates the ControlPhoto helper for objName, and
 * DeleteHeadImage and StartUploadHeadImage forward to it, so QCloudInit must be called first or
 * they hit a null controlPhoto. The settings are static, so each new instance's config overwrites
 * them for all instances.
 */
package com.taldatec.t3;

import android.app.Activity;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.upload.UploadManager;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPhoto {

	/**
	 * Defaults used when upload.cfg lacks a key or can't be read; getParams assigns over them in
	 * place.
	 */
	public static String SIGNURL = "https://picsign.example/sign/getsign.php";
	public static String APPID = "YOUR_APP_ID";
	public static String USERID = "0";
	public static String BUCKET = "YOUR_BUCKET";
	public static String CLIPTEXT = "裁 剪";
	
	private String objName;
	private ControlPhoto controlPhoto;
	private String uploadCfg = "upload.cfg";
	
	public SelectPhoto(String objName) {
		this.objName = objName;
		// getParams runs first so that getSign requests the signUrl from the config rather than
		// the default.
		getParams();
		getSign();
	}
	
	private void getParams() 
	{
		try 
		{
			Activity mActivity = UnityPlayer.currentActivity;
			
			// Without a current activity the method returns before the logging below, and the
			// defaults stay.
			if(mActivity == null)
				return;
				
			AssetManager assetManager = mActivity.getAssets();
			
			InputStreamReader reader = new InputStreamReader(assetManager.open(uploadCfg));
				
			BufferedReader br = new BufferedReader(reader);
			
			String line;
			while (true) 
			{
				try 
				{
					line = br.readLine();
					if (line == null) 
						break;
				
					// Only lines with exactly one '=' are used, trimmed on both sides: "appid =
					// 123" sets APPID to "123". A value containing '=', such as a URL query,
					// splits into three or more parts and the line is ignored, as are unknown
					// keys.
					String[] array = line.split("=");
					if(array.length == 2)
					{
						for(int i=0; i<array.length; ++i)
						{
							array[i] = array[i].trim();
						}
						
						if(array[0].equals("signUrl"))
							SIGNURL = array[1];
						else if(array[0].equals("appid"))
							APPID = array[1];
						else if(array[0].equals("spaceName"))
							BUCKET = array[1];
						else if(array[0].equals("clipText"))
							CLIPTEXT = array[1];
					}
				}
				catch (IOException e) 
				{
					// A read error stops the loop but keeps any settings already applied.
					e.printStackTrace();
					break;
				}
			}
			
			br.close();
			reader.close();
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		
		Log.d("updater", "SIGNURL: " + SIGNURL);
		Log.d("updater", "APPID: " + APPID);
		Log.d("updater", "BUCKET: " + BUCKET);
		Log.d("updater", "CLIPTEXT: " + CLIPTEXT);
	}
	
	/**
	 * Runs on its own thread because network calls can't be made on the main thread. The
	 * constructor returns before the signature arrives, so authorization happens later.
	 */
	private void getSign() {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				HttpGet httpGet = new HttpGet(SIGNURL);
				DefaultHttpClient httpClient = new DefaultHttpClient();

				try {
					HttpResponse response = httpClient.execute(httpGet);
					HttpEntity entity = response.getEntity();
					BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));

					// Concatenates the body lines without separators, then parses the result as a
					// JSON object with a sign member. A missing sign raises JSONException and
					// skips authorization.
					String content = reader.readLine();
	                while(content != null) {
	                	sb.append(content);
	                    content = reader.readLine();
	                }
	                
	                JSONObject jObj = new JSONObject(sb.toString());
	                String result = (String)jObj.get("sign");
	                
	                Log.d("updater", "result: " + (TextUtils.isEmpty(result) ? "empty" : "received"));
	                
	                if(!TextUtils.isEmpty(result)) {
	                	init(result);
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
				
			}
		});
		thread.start();
	}
	
	private void init(String sign) {
		// getParams never sets USERID, so the config can't change it; the returned error code is
		// only logged.
		int errCode = UploadManager.authorize(APPID, USERID, sign);
		Log.d("updater", "init: " + errCode);
	}
	
	public void DeleteHeadImage(String url) 
	{
		controlPhoto.deletePhoto(url);
	}
	
	public void QCloudInit() 
	{
		controlPhoto = new ControlPhoto(objName);
	}
	
	public void StartUploadHeadImage(boolean addIcon, String callBackName)
	{
		controlPhoto.uploadImage(addIcon, callBackName);
	}

}
