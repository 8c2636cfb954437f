package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * a() returns d, set by g(); c() returns b, set by h(); f() returns g, set by i().
 */
public class e {

    private Context a;
    private Drawable d;
    private Drawable c;
    private String b;
    private int e;
    private int f;
    private int g;

    public e(Context context) {
        this.a = context;
    }

    public Drawable a() {
        return d;
    }

    /**
     * Nothing here assigns c, e or f, so b(), d() and e() return null or 0.
     */
    public Drawable b() {
        return c;
    }

    public String c() {
        return b;
    }

    public int d() {
        return e;
    }

    public int e() {
        return f;
    }

    public int f() {
        return g;
    }

    public void g(Drawable drawable) {
        this.d = drawable;
    }

    public void h(String text) {
        this.b = text;
    }

    public void i(int value) {
        this.g = value;
    }

}
