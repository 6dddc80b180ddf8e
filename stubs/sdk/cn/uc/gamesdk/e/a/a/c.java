package cn.uc.gamesdk.e.a.a;

import android.graphics.Color;

/** Stand-in for the UC game SDK's tab item style: paddings, icon paths, colours, label and text size. */
public class c {
	public int a() {
		return 0;
	}

	public int b() {
		return 0;
	}

	public String c() {
		return null;
	}

	public String d() {
		return null;
	}

	public String k() {
		return null;
	}

	public int g() {
		return Color.WHITE;
	}

	public int h() {
		return Color.YELLOW;
	}

	public CharSequence e() {
		return "";
	}

	public float f() {
		return 12f;
	}
}
