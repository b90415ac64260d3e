/*
 * Gives a Unity game native helpers on one instance whose fields hold the activity, the vibrator
 * and the state of an asset copy. Copying is staged: BeginCopyDataFiles walks an asset folder and
 * fills the file and folder lists, each CopyAFile(String) call copies the entry at mCurrCopy, or a
 * run of split pieces, and advances that cursor, and EndCopyDataFile drops the lists. Init gets
 * the vibrator and rebuilds a font file on external storage through CheckFont. Dialog methods post
 * to the UI thread and answer taps with UnitySendMessage targets written as
 * "object:method[:argument]".
 */
package com.taldatec.t3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Unity-facing helpers for asset copying, the font install, dialogs and vibration. Several methods
 * take UnityPlayer.currentActivity lazily. DataExist, FileExist, InstallApk, ShowProgressDialog
 * and IsTaldatec use mActivity as it is, so Init or a lazy method must run first.
 */
public class PluginTool {

	private Activity mActivity;

	 private Vibrator m_Vibrator;
	 /**
	  * Code from Init's CheckFont call: 0 success, 1 storage not mounted, 2 file not found, 3
	  * folder not created, 4 read or write error, 5 under 8 MiB free; it is also the index into
	  * errorInfoStrings.
	  */
	 private int m_FontResult = 0;
	
	String mMessageInfo;
	String mTitleInfo;
	String mPositiveButton;
	
	/**
	 * Indexed by those font codes; slot 0 stays empty because 0 means success and Init shows no
	 * dialog for it.
	 */
	String errorInfoStrings[] = { 
		"",
		"SD卡无法访问，游戏将退出!",
		"拷贝字体文件失败!",
		"创建文件夹失败!",
		"创建游戏数据异常!",
		"您的手机SD卡至少需要20M空间才能进行游戏!"};
	/**
	 * Stack trace text of the last exception CheckFont caught, set for codes 2 and 4.
	 */
	String errorString;
	/**
	 * Multiplies block size by available blocks in long arithmetic: 4096-byte blocks times 2048
	 * free blocks give 8,388,608 bytes, exactly the font check's threshold, which passes because
	 * that check is a strict less-than.
	 */
	private long GetSDFreeSize(String localPath) {
		StatFs fs = new StatFs(localPath);
		long blockSize = fs.getBlockSize();
		long availableBlocks = fs.getAvailableBlocks();
		return blockSize * availableBlocks; //可用字节  
	}
	
	private String GetErrorStack(Exception e) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		return writer.toString();
	}
	
	/**
	 * Each recorded folder starts with a separator, so destPath "/s/g" and folder "/data" give
	 * "/s/g/data"; folders that already exist are left alone.
	 */
	private void MakeDestFolder(String destPath){
		for(int i=0; i<mCopyFolders.size(); ++i){
			String folderPath = mCopyFolders.get(i);
			String dirs = destPath + folderPath;
			File f = new File(dirs);
		    if(!f.exists()){
		    	f.mkdirs();
		    }
		}
	}

	//移动字体
	public int CheckFont(String path){
		if( !Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ){
			return 1;
		}
		
		// Returns a code from the list at m_FontResult. path must contain a separator: for
		// "/a/b/msyh" the folder made is <sdcard>/a/b and the font file is <sdcard>/a/b/msyh.
		try {
			// 获取SDCard的路径
			File sdcard = Environment.getExternalStorageDirectory();
			// 当SDCard下不存在目标文件夹时，则会在SDCard的对应文件夹中建立目录
			String dirPath = sdcard + path.substring(0, path.lastIndexOf(File.separator));
			File posPath = new File(dirPath);
			if (!posPath.exists()) { 
				if (!posPath.mkdirs()) {
					return 3;
				}
			}
			
			// 当不存在msyh字体文件时
			String filePath = sdcard + path;
			File posFile = new File(filePath);
			// An existing file is taken as complete and left as it is, so the space check and the
			// copy run only when it is missing.
			if (!posFile.exists()){ 
				if (GetSDFreeSize(sdcard.getPath()) < 8 * 1024 * 1024) {
					return 5;
				}
				// 获取要写入的字体文件对象
				// The pieces go to "msyh.tmp", which takes the font's name only once complete, so a
				// copy that stops midway is made again on the next run.
				FileOutputStream localfileOutputStream = new FileOutputStream(filePath + ".tmp");
				// 记录拷贝字体文件的字节数
				int readsize = 0;
				// 拷贝字体文件
				// 声明输入流对象
				InputStream mInputStream;
				// 声明最大缓存字节数
				byte[] buffer = new byte[1024 * 1024];
				// The font is stored as seven asset pieces "msyh0" to "msyh6", appended in that
				// order through a 1 MiB buffer.
				for (int i=0; i<7; ++i){
					// 获得asserts目录下的msyh字体文件的输入流
					mInputStream = mActivity.getResources().getAssets().open("msyh" + i);
					while ((readsize = mInputStream.read(buffer)) > 0) { 
						// 将缓存数据的字节输出到目标文件中
						localfileOutputStream.write(buffer, 0, readsize); 
					}
					// 关闭字体文件输入流
					mInputStream.close();
				}
				// 关闭字体文件输出流
				localfileOutputStream.close();
				new File(filePath + ".tmp").renameTo(posFile);
			}
		} catch (FileNotFoundException e) {
			errorString = GetErrorStack(e);
			return 2;
		} catch (IOException e) {
			errorString = GetErrorStack(e);
			return 4;
		}
		return 0;
	}

	/**
	 * Failures are logged and return false.
	 */
	private boolean CopyFile(String filePath, String targetPath) {
		// 拷贝文件
		FileOutputStream localfileOutputStream = null;
		InputStream mInputStream;
		try {
			// 获取要写入的文件对象
			localfileOutputStream = new FileOutputStream(targetPath);
			// 声明最大缓存字节数
			byte[] buffer = new byte[1024 * 1024];
			// 记录每次读取的字节数
			int readsize = 0;
			// 获得assets目录下文件的输入流
			mInputStream = mActivity.getResources().getAssets().open(filePath);
			while ((readsize = mInputStream.read(buffer)) > 0) { 
				// 将缓存数据的字节输出到目标文件中
				localfileOutputStream.write(buffer, 0, readsize); 
			}
			// 关闭输入流
			mInputStream.close();
			// 关闭输出流
			localfileOutputStream.close();
		} catch (Exception e) {
			Log.d("cm", e.toString());
			return false;
		}
		return true;
	}
	
	/**
	 * Appends one asset to a stream the caller opened. The caller owns the stream and closes it.
	 * Returns false when the asset could not be read or written.
	 */
	private boolean CopyIntoFile(String filePath, FileOutputStream file) {
		try {
			// 声明最大缓存字节数
			byte[] buffer = new byte[1024 * 1024];
			// 记录每次读取的字节数
			int readsize = 0;
			// 获得assets目录下文件的输入流
			InputStream mInputStream = mActivity.getResources().getAssets().open(filePath);
			while ((readsize = mInputStream.read(buffer)) > 0) { 
				// 将缓存数据的字节输出到目标文件中
				file.write(buffer, 0, readsize); 
			}
			// 关闭输入流
			mInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	List<String> mCopyFiles = new ArrayList<String>(128);
	List<String> mCopyFolders = new ArrayList<String>(128);
	int mCurrCopy = 0;
	
	/**
	 * Recursively records every asset under dataPath and returns how many files it found. Names
	 * containing "." count as files, others as folders to descend into; a folder is recorded only
	 * when it lists entries. For "data" holding "a.bin" and "sub" with "b.0" and "b.1", folders
	 * become "/data" and "/data/sub", files "data/a.bin", "data/sub/b.0" and "data/sub/b.1", and
	 * the result is 3.
	 */
	public int GetDataFiles(String dataPath){
		if(mActivity == null) {
			mActivity = UnityPlayer.currentActivity;
		}
		int nSize = 0;
		try{
			String[] stringlist = mActivity.getResources().getAssets().list(dataPath);
			if (stringlist.length > 0) {
				mCopyFolders.add(File.separator + dataPath);
			}
			for(int i=0; i<stringlist.length; ++i) {
				String fileName = stringlist[i];
				if(fileName.contains(".")) {
					mCopyFiles.add(dataPath + "/" + fileName);
					++nSize;
				}else {
					// At the root the child name is used alone, so no leading slash enters asset
					// paths.
					if(dataPath.length() == 0) {
						nSize += GetDataFiles(fileName);
					}else {
						nSize += GetDataFiles(dataPath + "/" + fileName);
					}
				}
			}
		}catch(IOException ex){
			// A listing failure shows a dialog and returns the count gathered so far.
			Mess("错误", "assetDir检测失败", "确定", null);
		}
		return nSize;
	}
	
	/**
	 * Only the file list is cleared here; the folder list and mCurrCopy keep their contents. Each
	 * piece of a split file counts once, matching what CopyAFile returns.
	 */
	public int BeginCopyDataFiles(String aimFolder) {
		mCopyFiles.clear();
		return GetDataFiles(aimFolder);
	}
	
	/**
	 * Releases both lists and rewinds the cursor at the end of a copy run.
	 */
	public void EndCopyDataFile() {
		mCopyFiles = null;
		mCopyFolders = null;
		mCurrCopy = 0;
	}
	
	/**
	 * Copies the entry at mCurrCopy and returns how many list entries it consumed, or -1 on
	 * failure. aimFolder is prefixed straight to the asset path, so it needs a trailing separator:
	 * "/s/g/" plus "data/a.bin". The first call also creates every recorded folder.
	 */
	public int CopyAFile(String aimFolder) {
		String fileName = mCopyFiles.get(mCurrCopy);
		if (mCurrCopy == 0) {
			MakeDestFolder(aimFolder);
		}
		int nFiles = 0;
		if(fileName.endsWith(".0")) {
			// 分片文件 name.0, name.1 ... 依次合并到同一个目标文件
			String packFile = fileName.substring(0, fileName.length() - 2);
			try {
				int nNext = 1;
				FileOutputStream file = new FileOutputStream(aimFolder + packFile);
				while(true){
					if (!CopyIntoFile(fileName, file)) {
						throw new IOException(fileName);
					}
					++mCurrCopy;
					++nFiles;
					
					// Probes for the next piece by opening it; a missing piece is the normal end,
					// which closes the file and returns the number of pieces copied. When it
					// exists, the next list entry is taken as that piece, so the pieces must sit
					// in order in mCopyFiles.
					try{
						InputStream mInputStream = mActivity.getResources().getAssets().open(packFile + "." + nNext);
						mInputStream.close();
					}catch(IOException ex){
						ex.printStackTrace();
						file.close();
						return nFiles;
					}
					fileName = mCopyFiles.get(mCurrCopy);
					++nNext;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				nFiles = -1;
			}
		}else {
			// The cursor advances even when the copy fails, so the next call moves on to the
			// following entry.
			nFiles = CopyFile(mCopyFiles.get(mCurrCopy), aimFolder + mCopyFiles.get(mCurrCopy)) ? 1 : -1;
			mCurrCopy++;
		}
		return nFiles;
	}
	
	/**
	 * Returns "" for an index past the end of the list instead of throwing.
	 */
	public String GetNeedCopyFileName(int nIndex) {
		if(mCopyFiles.size() <= nIndex) {
			return "";
		}else {
			return mCopyFiles.get(nIndex);
		}
	}
	
	public int GetFontResult() {
		return m_FontResult;
	}
	
	//文件操作
	public void CopyAssets(String aimFolder, String dest){
		// Copies the asset folder aimFolder into dest, replacing files that exist there; names
		// with "." are files and others are folders copied recursively. At the root dest must end
		// with a separator: CopyAssets("", "/s/g/") sends folder "data" to "/s/g/data/".
		if(mActivity == null) {
			mActivity = UnityPlayer.currentActivity;
		}
		String[] stringlist;
		try{
			stringlist = mActivity.getResources().getAssets().list(aimFolder);
		}catch(IOException ex){
			Mess("错误", "assetDir检测失败", "确定", null);
			return;
		}
		File dir = new File(dest);
		//如果目录不存在则创建之
	    if(!dir.exists()){
	    	dir.mkdirs();
	    }
		for(int i=0; i<stringlist.length; ++i) {
			try{
				InputStream mInputStream;
				String fileName = stringlist[i];
				if(fileName.contains(".")) {
					File file = new File(dir,fileName);
					//如果文档存在则删除之
					if(file.exists()){
						file.delete();
					}
					if(aimFolder.length() != 0) {
						mInputStream = mActivity.getResources().getAssets().open(aimFolder + "/" + fileName);
					}else {
						mInputStream = mActivity.getResources().getAssets().open(fileName);
					}
					
					FileOutputStream outputStream = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int readsize = 0;
					while((readsize = mInputStream.read(buffer)) > 0){
						outputStream.write(buffer,0,readsize);
					}
					mInputStream.close();
					outputStream.close();
				}else {
					if(aimFolder.length() == 0) {
						CopyAssets(fileName, dest + fileName + "/");
					}else {
						// Below the root a separator is added again, so "data/sub" goes to
						// "/s/g/data//sub/"; files are placed with new File(dir, name) and need no
						// separator.
						CopyAssets(aimFolder + "/" + fileName, dest + "/" + fileName + "/");
					}
					
				}
			}catch(IOException ex){
				// An error on one entry shows a dialog, and the loop goes on with the next entry.
				Mess("错误", ex.toString(), "确定", null);
				ex.printStackTrace();
		    }
		}
	}
	
	/**
	 * Copies a single asset to the exact path destFile, replacing an existing file and creating
	 * missing parent folders; an IOException is only logged, so the caller gets no result.
	 */
	public void CopyAFile(String fileName, String destFile){
		if(mActivity == null) {
			mActivity = UnityPlayer.currentActivity;
		}
        try {   
        	//如果文档存在则删除之
        	File file = new File(destFile);
			if(file.exists()){
				file.delete();
			}
			
			File dir = file.getParentFile();
			if(!dir.exists()) {
				dir.mkdirs();
			}
       	
            InputStream mInputStream = mActivity.getResources().getAssets().open(fileName);
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
			int readsize = 0;
			while((readsize = mInputStream.read(buffer)) > 0){
				fos.write(buffer,0,readsize);
			}
            mInputStream.close();
            fos.close();
        } catch (IOException ex) {
        	Log.d("Unity", ex.toString());
        }
	}
	
	/**
	 * True only when the asset path lists at least one entry; a listing error also gives false.
	 */
	public boolean DataExist(String assetDir){
		Log.d("cm", "check data" + assetDir);
		String[] stringlist;
		try {
			stringlist = mActivity.getResources().getAssets().list(assetDir);
			if (stringlist.length == 0) {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Opening the asset is the test, and the stream is closed at once.
	 */
	public boolean FileExist(String filePath){
		boolean exists = true;
		try{
			InputStream mInputStream = mActivity.getResources().getAssets().open(filePath);
			mInputStream.close();
		}catch(IOException ex){
			exists = false;
	    }
		return exists;
	}
	
	public String GetBundleId(){
		if(mActivity == null) {
			mActivity = UnityPlayer.currentActivity;
		}
		return mActivity.getPackageName();
	}
	
	/**
	 * Returns "" when external storage is not mounted.
	 */
	public String GetSDCardPath(){
		if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ){
			return Environment.getExternalStorageDirectory().getPath();
		}else {
			return "";
		}
	}
	
	/**
	 * Returns 0 when external storage is not mounted, otherwise the free bytes from GetSDFreeSize.
	 */
	public long GetInstallAssetsSDCardSize() {
		if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ){
			return GetSDFreeSize(Environment.getExternalStorageDirectory().getPath());
		}else {
			return 0;
		}
	}
	
	public String GetBundleVersion(){
		if(mActivity == null) {
			mActivity = UnityPlayer.currentActivity;
		}
		// Returns the manifest versionName, or "" when the lookup throws.
		try {  
			PackageInfo pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);  
			return pi.versionName;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public void InstallApk(String szPath){
		File file = new File(szPath);
		Intent intent = new Intent();
		// NEW_TASK lets the installer start as its own task; InstallApp below sets no flags but
		// takes the current activity when none is stored.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mActivity.startActivity(intent);
	}
	
	public void InstallApp(String szPath){
		if(mActivity == null) {
			mActivity = UnityPlayer.currentActivity;
		}
		File file = new File(szPath);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mActivity.startActivity(intent);
	}

	public void Mess(String titleInfo, String messageInfo, String positiveButton, String cancelDelegate) {
		// Replaces the stored activity with Unity's current one on every call, so later methods
		// use it too.
		mActivity = UnityPlayer.currentActivity;
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {

				public void run() {

					AlertDialog.Builder alert_builder = new AlertDialog.Builder(mActivity);

					if (alert_builder != null) {

						DialogInterface.OnClickListener dialog_click_listener = new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								// cancelDelegate 格式: "对象名:方法名[:参数]"
								if (cancelDelegate != null) {
									String[] parts = cancelDelegate.split(":");
									// With "Obj:Run" Unity gets Run on Obj with ""; "Obj:Run:x:y"
									// sends x and drops y; a single part sends nothing.
									if(parts.length == 2){
										UnityPlayer.UnitySendMessage(parts[0], parts[1], "");
									}else if (parts.length >= 3) {
										UnityPlayer.UnitySendMessage(parts[0], parts[1], parts[2]);
									}
									
								}
							}
						};

						if(dialog_click_listener != null) {
	                           
	                        android.app.AlertDialog.Builder alert_dialog = alert_builder
	                                                               .setTitle(titleInfo)
	                                                                .setMessage(messageInfo)
	                                                               .setPositiveButton(positiveButton, dialog_click_listener);
	                           
	                           
	                        if (alert_dialog != null) {
	                               
	                            Dialog dialog = alert_dialog.show();

	                            if (dialog != null) {

	                                   dialog.setCanceledOnTouchOutside(false);
	                               }
	                           }
	                        }

					}

				}

			});
		}
		
	}

    public void MessDoubleButton(String titleInfo, String messageInfo, String positiveButton,String negativeButton,String delFun,String otherFun) {
        mActivity = UnityPlayer.currentActivity;
        if(mActivity != null){
            mActivity.runOnUiThread(new Runnable() {

                public void run() {

                      // Each button parses its own target string in the same form as Mess; a null
                      // string makes that button only close the dialog.
                      DialogInterface.OnClickListener dialog_click_positive = new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            if (delFun != null) {
                                String[] parts = delFun.split(":");
                                if(parts.length == 2){
                                    UnityPlayer.UnitySendMessage(parts[0], parts[1], "");
                                }else if (parts.length >= 3) {
                                    UnityPlayer.UnitySendMessage(parts[0], parts[1], parts[2]);
                                }
                                
                            }
                        }
                    };

                    DialogInterface.OnClickListener dialog_click_negative = new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            if (otherFun != null) {
                                String[] parts = otherFun.split(":");
                                if(parts.length == 2){
                                    UnityPlayer.UnitySendMessage(parts[0], parts[1], "");
                                }else if (parts.length >= 3) {
                                    UnityPlayer.UnitySendMessage(parts[0], parts[1], parts[2]);
                                }
                                
                            }
                        }
                    };

                    if(dialog_click_positive != null && dialog_click_negative != null) {
                           
                          
	                          android.app.AlertDialog.Builder alert_dialog = new android.app.AlertDialog.Builder(mActivity)
	                          .setTitle(titleInfo)
	                          .setMessage(messageInfo)
	                          .setPositiveButton(positiveButton, dialog_click_positive)
	                          .setNegativeButton(negativeButton, dialog_click_negative);
                           if (alert_dialog != null) {
                               
                               Dialog dialog = alert_dialog.show();

                               if (dialog != null) {

                                   dialog.setCanceledOnTouchOutside(false);
                               }
                           }
                        }

                }

            });
        }
        
    }
    /**
     * Assigned and cleared only inside runnables on the UI thread.
     */
    ProgressDialog mProgressDialog = null;
    public void ShowProgressDialog(final String titleInfo, final String messageInfo)
    {
        // Runs only when mActivity is already set, yet the dialog is built on Unity's current
        // activity; neither the back key nor outside taps close it, so CancleProgressDialog must.
        if(mActivity != null){
            mActivity.runOnUiThread(new Runnable() {

                public void run() {

                    mProgressDialog = new ProgressDialog(UnityPlayer.currentActivity);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.setTitle(titleInfo);
                    mProgressDialog.setMessage(messageInfo);
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();
                }

            });
        }
    }
    
    public void CancleProgressDialog()
    {
        // The dialog is assigned inside the runnable that ShowProgressDialog posts, so the cancel is
        // posted after it to the same UI thread.
        if(mActivity != null){
            mActivity.runOnUiThread(new Runnable() {

                public void run() {

                    if(mProgressDialog != null)
                    {
                        mProgressDialog.cancel();
                        mProgressDialog = null;
                    }
                }

            });
        }
    }
	/**
	 * @return true if the package "com.lk.arthur" is installed
	 */
	public boolean IsTaldatec() {
		boolean ret = false;
		if (mActivity != null) {
			// Scans each installed package name until one matches; without an activity it returns
			// false.
			List<PackageInfo> mInfo = mActivity.getPackageManager()
			.getInstalledPackages(0);
			for (int i = 0; i < mInfo.size(); i++) {
				if (mInfo.get(i).packageName.equals("com.lk.arthur")) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
    public void OpenUrl(String param)  
    { 
        // The string is parsed as it is and opened with a view intent from Unity's current
        // activity.
        Uri uri = Uri.parse(param);
        Intent it = new Intent(android.content.Intent.ACTION_VIEW, uri); 
        UnityPlayer.currentActivity.startActivity(it);
    }	
	
    /**
     * Returns false when there is no activity, when the package name has no ".", or when the font
     * check fails with a listed code. "com.taldatec.t3" checks "/taldatec/t3/msyh".
     */
    public boolean Init()
    {
    	mActivity = UnityPlayer.currentActivity;
        if(mActivity == null)
        {
        	Log.d("Unity", "mActivity == null");
            return false;
        }
        
        // The vibrator comes from the application context; it may be null, which HasViberator and
        // the vibration methods check.
        m_Vibrator = (Vibrator)mActivity.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        
    	String strPackageName = mActivity.getPackageName();
    	int index = strPackageName.lastIndexOf(".");
    	if ((index == -1) || (index >= strPackageName.length()))
    	{
        	Log.d("Unity", strPackageName);
    		return false;
    	}
    	// The last dot-separated segment of the package name picks the font folder under
    	// "/taldatec/".
    	m_FontResult = CheckFont("/taldatec/" + strPackageName.substring(index + 1) + "/msyh");
    	
	    if (m_FontResult != 0)
	    {
	    	// Codes 1 to 5 show a dialog whose button exits the process; the method returns false
	    	// at once while the dialog is still pending.
	    	if (m_FontResult > 0 && m_FontResult < this.errorInfoStrings.length&&mActivity != null)
	        {
	        	mActivity.runOnUiThread(new Runnable()
	            {
	        		public void run()
	                {
	        			new android.app.AlertDialog.Builder(mActivity)
	                    .setTitle("错误")
	                    .setMessage(errorInfoStrings[m_FontResult])
	                    .setPositiveButton("确定",
	                        new DialogInterface.OnClickListener()
	                        {
	                            public void onClick(DialogInterface dialog, int which)
	                            {
	                            	System.exit(0);
	                            }
	                        }).show();
	                    }
	                });
	        	return false;
	        }
	    }
	    return true;
    }
    
    public void EnableLockScreen()
	{
    	// Does nothing until some method has stored an activity.
    	if(mActivity != null){
    		Log.d("Unity", "EnableLockScreen");
    		final Window window = mActivity.getWindow();
    		// Keeps the display awake while this window is shown. Nothing here clears the flag. The
    		// window is changed on the UI thread, which owns it.
    		mActivity.runOnUiThread(new Runnable() {
    			public void run() {
    				window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
    			}
    		});
    	}
	}
    
    public boolean HasViberator() {
    	// True only after Init obtained a vibrator service.
    	return this.m_Vibrator != null;
    }
    
    public void Hit() {
    	if(m_Vibrator != null) {
    		// Pattern {0, 50} waits 0 ms, then vibrates 50 ms; repeat index -1 plays it once.
    		long []pattern = {0, 50};
    		m_Vibrator.vibrate(pattern, -1);  
    	}
    }
    
    public void HitHard() {
    	if(m_Vibrator != null) {
    		// Same one-shot pattern with an 80 ms pulse.
    		long []pattern = {0, 80};
    		m_Vibrator.vibrate(pattern, -1);  
    	}
    }
}
