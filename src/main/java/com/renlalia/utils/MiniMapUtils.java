/*
 * Converts between tile IDs and x/y coordinates on a 40-wide grid whose coordinates wrap into
 * -19..20.
 */
package com.renlalia.utils;

public class MiniMapUtils {

	public final static int MAX_X = 20;
	
	public final static int MIN_X = -19;
	
	public final static int COUNT_X = 40;
	
	public static int Check(int location)
	{
		if(location > MAX_X)
		{
			location -= COUNT_X;
		}
		else if(location < MIN_X)
		{
			location += COUNT_X;
		}
		return location;
	}
	
	public static int GetX(int ID)
	{
		int rez = (ID % COUNT_X);
		rez -= (MAX_X);
		rez = Check(rez);
		return rez;
	}
	
	public static int GetY(int ID)
	{
		// For ID 1: GetX gives 1-20=-19, then ceil((1+19)/40)=1, so y=21-1=20; GetID(-19,20)
		// returns 40+(-19)-20=1.
		int rez = (int) ((MAX_X + 1) - (float) Math.ceil((ID - GetX(ID)) / (double) COUNT_X));
		rez = Check(rez);
		return rez;
	}
	
	public static int GetID(int x, int y)
	{
		x = Check(x);
		y = Check(y);
		int id = COUNT_X * (MAX_X + 1 - y) + x - MAX_X;
		return id;
	}
	
}
