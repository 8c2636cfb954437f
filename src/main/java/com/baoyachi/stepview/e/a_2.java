package com.baoyachi.stepview.e;

/**
 * Text and position pair; the no-arg form leaves null and 0.
 */
public class a_2 {

    private String a;
    private int b;

    public a_2() {
    }

    public String a() {
        return a;
    }

    public int b() {
        return b;
    }

    public a_2(String text,int position) {
        this.a = text;
        this.b = position;
    }
}
