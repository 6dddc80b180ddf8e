/*
 * Reads file sizes and writes byte arrays to paths taken relative to the filesystem root. Both
 * methods report failure through their return value instead of throwing.
 */
package com.renlalia.client;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {
	private static final String SYSTEM_PATH = "/";
	
	public static int getSize(String filePath) {
        filePath = SYSTEM_PATH + filePath;
        File file = new File(filePath);
        FileInputStream input = null;
        // Stays -1 when the file cannot be opened or read.
        int s = -1;
        try {
            input = new FileInputStream(file);
            // The size is the byte count that the freshly opened stream reports as available, read
            // before anything is consumed.
            s = input.available();
        } catch (IOException e) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return s;
    }
	public static boolean save(String filePath, byte[] encodedData) {
	    filePath = FileHelper.SYSTEM_PATH + filePath;
	    boolean success = false;
	    File bm = new File(filePath);
	    FileOutputStream fos = null;
	    try {
	         File parent = bm.getParentFile();
	         // Missing parent directories are created first; a path with no parent skips this
	         // step.
	         if(parent != null){
	        	 parent.mkdirs();
	         }
	         fos = new FileOutputStream(bm);
	         fos.write(encodedData);
	         fos.close();
	         // Set to true only after both the write and the close complete; an IOException is
	         // logged with tag P and leaves the result false.
	         success = true;
	       } catch (IOException e) {
	           Log.e("P", e.toString());
	           e.printStackTrace();
	      }
	    
	    return success;
	  }
}
