/*
 * Loads Android drawable resources by name as Bitmaps or Drawables through one shared instance,
 * with an optional cache of Bitmaps keyed by the requested path. A path is turned into a
 * "package:drawable/name" resource name and resolved through Resources.getIdentifier, and names
 * that do not resolve yield null.
 */
package com.renlalia.client;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.HashMap;

public class ImageList {

	public HashMap mBitmapList = new HashMap();
	private volatile static ImageList singleton = null;
	private final Context mContext;
	private final String mPackageName;
	/**
	 * Works only once an instance exists, because a first call through here passes null to the
	 * constructor, which then calls getApplicationContext on it.
	 */
	public static ImageList getInstance(){
		return	getInstance(null);
	}
	public static synchronized ImageList getInstance(Context context){
		// The first caller's context is kept for the life of the process, and later contexts are
		// ignored.
		if(singleton == null){
			singleton = new ImageList(context);
			singleton.loadAllResource();
		}
		return singleton;
	}
	private ImageList(Context context){
		mContext = context;
		mPackageName = context.getApplicationContext().getPackageName();
	}
	public void clear(){mBitmapList.clear();}
	public Bitmap getBitmap(String resPath, boolean isCache){
		Bitmap bmp = null;
		if(resPath != null){
			// A null stored value and a missing key look the same to get, so a path cached as null
			// is loaded again on each call.
			bmp = (Bitmap) mBitmapList.get(resPath);
			if(bmp == null){
				bmp = loadBitmap(resPath);
				if(isCache) mBitmapList.put(resPath, bmp);
			}
		}
		return bmp;
	}
	public Bitmap loadBitmap(String path){
		String defType = null;
		Bitmap bmp= null;
		if(path != null){
			Resources resources = mContext.getResources();
			// Only the first "@" is removed, and "drawable/" is added unless the name already
			// contains that word. Both "@icon" and "@drawable/icon" become "pkg:drawable/icon",
			// where pkg is the application's package name.
			String	resPath = path.replaceFirst("@", "");
			if(!resPath.contains("drawable")){
				resPath = "drawable/"+resPath;
			}
			String	resName = mPackageName+":"+resPath;
			// Type and package are null because the full name already carries them, and a result
			// of 0 means no such resource.
			int resId = resources.getIdentifier(resName, defType, defType);
			if(resId != 0 ){
				bmp = BitmapFactory.decodeResource(resources, resId);
			}
		}
		return bmp;
	}
	public Drawable loadDrawable(String path){
		String defType = null;
		Drawable drawable= null;
		if(path != null){
			Resources resources = mContext.getResources();
			String	resPath = path.replaceFirst("@", "");
			if(!resPath.contains("drawable")){
				resPath = "drawable/"+resPath;
			}
			String	resName = mPackageName+":"+resPath;
			int resId = resources.getIdentifier(resName, defType, defType);
			if(resId != 0 ){
				drawable = resources.getDrawable(resId);
			}
		}
		return drawable;
	}
	public void loadAllResource(){
	}

	public Bitmap getNamedResource(String resPath){
		// Reads the cache only and never loads, so it returns null for any path that getBitmap has
		// not cached.
		return (Bitmap) mBitmapList.get(resPath);
	}
	public void getFileList(File f){
		File[] fArray;
		fArray=f.listFiles(); //列出目录
		// Walks the directory tree recursively and passes every path ending in .png to getBitmap
		// with caching on. f must be a directory, since listFiles returns null otherwise.
		for (int i=0;i<fArray.length;i++) { //遍历子目录，文件和子目录
			f=fArray[i];
			if (f.isFile()) {
				if(f.getPath().endsWith(".png")){
					getBitmap(f.getPath(), true);
				}
			}
			if (f.isDirectory()) {
				getFileList(f);
			}
		}
	}
}
