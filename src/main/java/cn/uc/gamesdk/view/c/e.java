/*
 * Builds one selectable tab-like item: a horizontal LinearLayout that wraps an inner vertical
 * layout holding an icon above a single-line label. The padding, drawables, text, text size and
 * colors all come from the cn.uc.gamesdk.e.a.a.c object passed in. Every constructor ends in the
 * private builder a(c). The builder creates the views and stores the normal and selected drawables
 * and colors, which a(boolean) later swaps between. a(int) resizes the item to a share of the
 * screen's shorter side.
 */
package cn.uc.gamesdk.view.c;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.view.a_2;

import hy.ysg.uc.R;

public class e extends LinearLayout {
    /**
     * Resource ids given to the icon and the label in the builder, so callers can look those views
     * up by id.
     */
    public static final int a = R.xml.pay_interface;
    public static final int b = R.xml.preferences;

    private Drawable g;
    private Drawable h;
    private Drawable i;
    private int j;
    private int k;
    private ImageView d;
    private TextView e;
    private LinearLayout l;
    private Context c;
    private int f;

    public LinearLayout a() {
        return this.l;
    }

    public e(Context context, cn.uc.gamesdk.e.a.a.c paramI) {
        this(context, paramI, 0);
    }

    public e(Context context, cn.uc.gamesdk.e.a.a.c paramI,
             String paramString) {
        super(context);
        this.c = context;
        a(paramI);
        this.f = 0;
    }

    public e(Context context,
             cn.uc.gamesdk.e.a.a.c paramI, int totalItems) {
        super(context);
        this.c = context;
        // This must be assigned before a(paramI) runs, because the builder reads f to decide
        // whether the inner layout gets a fixed width.
        this.f = totalItems;
        a(paramI);
    }

    public e(Context context) {
        this(context, new cn.uc.gamesdk.e.a.a.c());
    }

    private void a(cn.uc.gamesdk.e.a.a.c paramI) {
        this.l = new LinearLayout(this.c);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. When f is positive, the width
        // is replaced further down.
        LayoutParams localLayoutParams = new LayoutParams(-1,-2);
        this.l.setPadding(a_2.a(paramI.a()), a_2.a(3),
                a_2.a(paramI.b()), a_2.a(1));
        // Gravity 1 is CENTER_HORIZONTAL; orientation 1 below stacks the icon above the text.
        localLayoutParams.gravity = 1;
        localLayoutParams.weight = 1.0F;
        if (this.f > 0)
            localLayoutParams.width = a_2.a(60);
        this.l.setLayoutParams(localLayoutParams);
        this.l.setOrientation(1);
        this.d = new ImageView(this.c);
        LayoutParams localLayoutParams2 = new LayoutParams(-2,-2);
        localLayoutParams2.setMargins(0, a_2.a(1), 0, 0);
        localLayoutParams2.width = a_2.a(30);
        localLayoutParams2.height = a_2.a(30);
        localLayoutParams2.gravity = 1;
        this.d.setLayoutParams(localLayoutParams2);
        this.d.setId(R.xml.pay_interface);
        // g and j hold the unselected icon and text color, while h, k and i hold the selected
        // icon, text color and background.
        this.g = a_2.a(paramI.c());
        this.h = a_2.a(paramI.d());
        this.i = a_2.a(paramI.k());
        this.d.setImageDrawable(this.g);
        this.l.addView(this.d);
        this.e = new TextView(this.c);
        LayoutParams localLayoutParams3 = new LayoutParams(-2,-2);
        // Gravity 17 is CENTER.
        localLayoutParams3.gravity = 17;
        this.j = paramI.g();
        this.k = paramI.h();
        this.e.setTextColor(this.j);
        this.e.setSingleLine(true);
        this.e.setText(paramI.e());
        this.e.setLayoutParams(localLayoutParams3);
        this.e.setTextSize(paramI.f());
        this.e.setId(R.xml.preferences);
        this.l.addView(this.e);
        addView(this.l);
    }

    public ImageView b() {
        return this.d;
    }

    public TextView c() {
        return this.e;
    }

    /**
     * With true, this switches to the selected color, icon and background. With false, it restores
     * the unselected color and icon and clears the background.
     */
    public void a(boolean selected) {
        if (selected) {
            this.e.setTextColor(this.k);
            this.d.setImageDrawable(this.h);
            setBackgroundDrawable(this.i);
        } else {
            this.e.setTextColor(this.j);
            this.d.setImageDrawable(this.g);
            setBackgroundDrawable(null);
        }
    }

    /**
     * Returns the shorter screen side in pixels; for example, 720x1280 returns 720 in either
     * orientation.
     */
    private int d() {
        DisplayMetrics localDisplayMetrics = this.c.getResources()
                .getDisplayMetrics();
        return localDisplayMetrics.widthPixels < localDisplayMetrics.heightPixels ? localDisplayMetrics.widthPixels
                : localDisplayMetrics.heightPixels;
    }

    /**
     * Each item gets the shorter side divided by itemsPerRow, truncated: 720 / 4 gives 180. Values
     * of zero or less leave the width unchanged. getLayoutParams() must already be non-null, for
     * example after this view has been added to a parent.
     */
    public void a(int itemsPerRow) {
        if (itemsPerRow > 0)
            getLayoutParams().width = (d() / itemsPerRow);
    }
}
