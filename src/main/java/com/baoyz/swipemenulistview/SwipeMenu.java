package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a context, its e items in adding order, and a view type.
 */
public class b_2 {

    private Context a;
    private List<e> b;
    private int c;

    public b_2(Context context) {
        this.a = context;
        b = new ArrayList<e>();
    }

    public void a(e item) {
        b.add(item);
    }

    public Context b() {
        return a;
    }

    /**
     * Returns the live list, so changes by callers alter this object.
     */
    public List<e> c() {
        return b;
    }

    public void d(int viewType) {
        this.c = viewType;
    }

}
