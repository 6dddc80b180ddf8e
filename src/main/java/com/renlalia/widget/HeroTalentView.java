/*
 * Shows a talent value as five star images, with whole stars and at most one half star. The
 * attribute constructor inflates the star layout, keeps each star's original image as its empty
 * state, reads the starting value from the first styled attribute and passes it to setTalent.
 * setTalent stores the value, resets every star and then paints full stars and one half star
 * according to the value.
 */
package com.renlalia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hy.ysg.uc.R;

/**
 * 武将天赋 
 *
 */
public class HeroTalentView extends LinearLayout{
	private double talent=0;
	ImageView hero_txt_talent_1, hero_txt_talent_2, hero_txt_talent_3, hero_txt_talent_4, hero_txt_talent_5;
	/**
	 * Each star's layout image, in star order; only initWidget fills it, and only the attribute
	 * constructor runs initWidget, so setTalent depends on that constructor.
	 */
	private Drawable[] emptyStars;
	public HeroTalentView(Context context) {
        super(context);
    }
	
	public HeroTalentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.herotalent_layout, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GameProgress);
        initWidget(a);
    }
	private void initWidget(TypedArray typedArray) {
		hero_txt_talent_5 = (ImageView) findViewById(R.id.hero_txt_talent_5);
		hero_txt_talent_4 = (ImageView) findViewById(R.id.hero_txt_talent_4);
		hero_txt_talent_3 = (ImageView) findViewById(R.id.hero_txt_talent_3);
		hero_txt_talent_2 = (ImageView) findViewById(R.id.hero_txt_talent_2);
		hero_txt_talent_1 = (ImageView) findViewById(R.id.hero_txt_talent_1);
		emptyStars = new Drawable[] { hero_txt_talent_1.getDrawable(), hero_txt_talent_2.getDrawable(),
				hero_txt_talent_3.getDrawable(), hero_txt_talent_4.getDrawable(), hero_txt_talent_5.getDrawable() };
		// Index 0 of the GameProgress attributes, default 0, is read before recycle because a
		// recycled TypedArray must not be read.
		double t=(double)typedArray.getFloat(0, 0);
		typedArray.recycle();
		this.setTalent(t);
	}
	public double getTalent() {
		return talent;
	}

	public void setTalent(double t) {
		this.talent = t;
		boolean rating=false;
		// The value becomes tenth-steps above 1.0, truncated by the cast; an odd count adds a half
		// star, and half the count gives the full stars. For 1.5, 15 - 10 = 5 gives two full stars
		// and a half; 0 gives -10, count -5, so no star is painted.
		if((int) (this.talent * 10 - 10) % 2 != 0)rating=true;
		int rating_num=(int) (this.talent * 10 - 10) / 2;
		ImageView iv = null;
		Drawable d=this.getResources().getDrawable(R.drawable.rating_1);
		ImageView[] stars = { hero_txt_talent_1, hero_txt_talent_2, hero_txt_talent_3, hero_txt_talent_4, hero_txt_talent_5 };
		// Resetting first means a lower value clears stars that an earlier, higher call painted.
		for (int i = 0; i < stars.length; i++)
			stars[i].setImageDrawable(emptyStars[i]);
		// Cases fall through, so N fills stars N down to 1. Counts outside 0 to 5 leave every star as the layout drew it.
		switch (rating_num) {
		case 5:
			hero_txt_talent_5.setImageDrawable(d);
		case 4:
			hero_txt_talent_4.setImageDrawable(d);
			// The first case reached with a half pending picks the star just above the full ones;
			// lower cases see iv already set and keep it.
			if(rating)
				iv = hero_txt_talent_5;
		case 3:
			hero_txt_talent_3.setImageDrawable(d);
			if(rating && iv == null)
				iv = hero_txt_talent_4;
		case 2:
			hero_txt_talent_2.setImageDrawable(d);
			if(rating && iv == null)
				iv = hero_txt_talent_3;
		case 1:
			hero_txt_talent_1.setImageDrawable(d);
			if(rating && iv == null)
				iv = hero_txt_talent_2;
		case 0:
			// 设置一半
			if(rating) {
				if(iv == null)	
					iv = hero_txt_talent_1;
				Drawable ratingh=this.getResources().getDrawable(R.drawable.rating_3);
				iv.setImageDrawable(ratingh);
			}
			break;
		}
	}
}
