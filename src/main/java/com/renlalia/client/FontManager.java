/*
 * Loads one typeface from the app's assets and applies it to text views, either one at a time or
 * across a whole view tree.
 */
package com.renlalia.client;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FontManager {

	private static Typeface _typeface;
	private static final String fontPath = "fonts/fzlb.ttf";
	
	/**
	 * With a null AssetManager, the typeface keeps its previous value, which is null if it was
	 * never loaded, and the later setters apply that value.
	 */
	public static void init(AssetManager ass){
		if(ass != null){			
			_typeface = Typeface.createFromAsset(ass, fontPath);
		}
	}
	
	public static Typeface getTypeface(){
		return _typeface;
	}

	public static void setTypeface(TextView v){
		v.setTypeface(_typeface);
	}
	
	/**
	 * Walks the children recursively so text views inside nested groups also get the font; a null
	 * root does nothing.
	 */
	public static void changeFonts(ViewGroup root) {
		 if(root!=null){
		        for (int i = 0; i < root.getChildCount(); i++) {
		                View v = root.getChildAt(i);
		                if (v instanceof TextView) {
		                        ((TextView) v).setTypeface(_typeface);
		                }else if (v instanceof Button) {
		                        ((Button) v).setTypeface(_typeface);
		                }else if (v instanceof EditText) {
		                        ((EditText) v).setTypeface(_typeface);
		                }else if (v instanceof ViewGroup) {
		                	changeFonts((ViewGroup) v);
		                }
		        }
		 }
	}
}
