/*
 * Holds a fixed x and y position and the bitmap to draw there, all set once in the constructor.
 */
package com.renlalia.v2;

import android.graphics.Bitmap;

public class ObjTile {

	float _posX;
	float _posY;
	Bitmap _image;
	
	public ObjTile(float x, float y, Bitmap image)
	{
		_posX = x;
		_posY = y;
		_image = image;
	}
	
	public float getPosX()
	{
		return _posX;
	}
	public float getPosY()
	{
		return _posY;
	}
	public Bitmap getImage()
	{
		return _image;
	}
}
