/*
 * Captures the activity's window as a bitmap, crops a fixed region from it, and writes that region
 * as a PNG with a random name under external storage. captureScreen fills the decor view's drawing
 * cache, and saveViewAsPng uses that cache and then releases it.
 */
package com.zallavia.client.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ScreenshotUtil {
	private Activity activity;
 
	public ScreenshotUtil(Activity activity) {
		this.activity = activity;
	}
 
	/**
	 * 打开截图
	 */
	public Bitmap captureScreen() {
		View cv = activity.getWindow().getDecorView();
		cv.setDrawingCacheEnabled(true);
		cv.buildDrawingCache();
		return saveViewAsPng(cv);
	}
	//保存截图
	private Bitmap saveViewAsPng(View v) {
		Bitmap cache = v.getDrawingCache();
		// Example: a 720x1280 cache gives width min(686, 687) = 686 and height min(938, 1189) =
		// 938; a 600-wide cache reduces the width to 567.
		Bitmap bitmap = Bitmap.createBitmap(cache, 33+0, 91+0, Math.min(686, cache.getWidth() - 33), Math.min(938, cache.getHeight() - 91));//第二个参数是控件的x坐标，第三个参数是控件的y坐标，第四个参数is控件的宽，第五个参数is控件的高（都不超出截图）
		// The crop is taken before the cache is disabled and destroyed.
		v.setDrawingCacheEnabled(false);
		v.destroyDrawingCache();
		String fileName = "/testSaveView/" + UUID.randomUUID().toString() + ".png";
		//下面的文件路径是在SD卡的路径    
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  
		{  
		// Runs only when storage is mounted; otherwise nothing is written, but the cropped bitmap
		// is still returned, and write errors are only printed.
		File sdCardDir = Environment.getExternalStorageDirectory();  
		FileOutputStream fos = null;
		try {
			// 把截屏内容保存到SD卡中
			File fileop= new File(sdCardDir, fileName);
			// Creates the folder on first use.
			if(!fileop.getParentFile().exists()){   
			    fileop.getParentFile().mkdirs();  
			}  
			fos = new FileOutputStream(fileop);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			Log.e("MainActivity", "" + fileop.getAbsolutePath());
			fos.flush();
				
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		}
		return bitmap;
	}
}
