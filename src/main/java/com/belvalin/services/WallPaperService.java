/*
 * Reads the current system wallpaper, halves its width and height, and writes it as a PNG under
 * the cache directory for a client that talks to the service over a Messenger. A client binds,
 * sends what 1 with a replyTo Messenger, and receives what 2 carrying this process id once saving
 * finishes or is skipped. The work runs in the bound handler, not in onHandleIntent, and
 * getWallpaperPath gives the file's folder.
 */
package com.belvalin.services;

import android.app.IntentService;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.belvalin.utils.BitmapDecoder;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.simple.database.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;

public class WallPaperService extends IntentService{
	/**
	 * Overwritten by each request, so the reply goes to the most recent requester.
	 */
	private Messenger replyTo;
	private Bitmap wallpaper;

	private class WallPaperHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				replyTo = msg.replyTo;
				wallpaper = loadWallpaper(getApplicationContext());
				saveWallpaper(wallpaper);
			}
		}
	}
	/**
	 * Built during construction, so its messages are handled on the thread that created the
	 * service.
	 */
	private final Messenger messenger = new Messenger(new WallPaperHandler());

	public WallPaperService() {
		super(WallPaperService.class.getSimpleName());
	}

	/**
	 * Returns the scaled copy when scaling succeeds, the unscaled bitmap when scaling returns null
	 * or throws, and null when reading the wallpaper throws.
	 */
	public static Bitmap loadWallpaper(Context context) {
		Bitmap bmp = null;
		Bitmap bb = null;
		try {
			bmp = getCurrentWallpaper(context);
			try {
				bb = BitmapDecoder.scaleBitmap(bmp, 0.5f, 0.5f);
				if (bb != null)
					return bb;
				else
					return bmp;
			} catch (Exception e) {
				e.printStackTrace();
				return bmp;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			// out of memory: the original bitmap is released before it is handed back
			recycleBitmap(bmp);
			return bmp;
		} finally {
			// the original is no longer needed once a scaled copy exists
			if (bb != null) {
				recycleBitmap(bmp);
			}
			// Runs on every exit path, so the manager's cached wallpaper is dropped whether or not
			// loading succeeded.
			WallpaperManager.getInstance(context).forgetLoadedWallpaper();
			System.gc();
		}
	}

	private void notifySaveDone(){
	    Message msg = Message.obtain(null, 2);
	    msg.arg1 = android.os.Process.myPid();
	    try {
	    	replyTo.send(msg);
	    	Log.e("", "### sendSaveWallPaperDoneCommand ");
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	}
	
	/**
	 * Both branches end in notifySaveDone, so the client hears back even when there was no usable
	 * bitmap. The bitmap is recycled after writing, so callers must not reuse it.
	 */
	private void saveWallpaper(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			String wallPaperPath = getWallpaperPath(getApplicationContext());
			File cachFileDir = new File(wallPaperPath);
			if (!cachFileDir.exists()) {
				cachFileDir.mkdirs();
			}
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(new File(cachFileDir, "wallpaper.png"));
				bitmap.compress(Bitmap.CompressFormat.PNG, 70, os);
				os.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				recycleBitmap(bitmap);
				IOUtils.closeSilently(os);
				notifySaveDone();
				System.gc();
			}

		} else {
			notifySaveDone();
		}
	}

	public static String getWallpaperPath(Context context) {
		return StorageUtils.getCacheDirectory(context) + File.separator + "wallpaper";
	}

	private static void recycleBitmap(final Bitmap bitmap){
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
	private static Bitmap getCurrentWallpaper(Context context) {
		 WallpaperManager wallpaperManager = WallpaperManager.getInstance(context); 
		Drawable drawable = wallpaperManager.getDrawable(); 
		if ((drawable instanceof BitmapDrawable))
			return ((BitmapDrawable) drawable).getBitmap(); 
		return null;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

}
