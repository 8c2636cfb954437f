/*
 * Static lookup from a type code to a string resource.
 */
package com.ralrevel.android.util;

import android.content.Context;

import com.ralrevel.android.R;

/**
 * The label of a bike type (A, B or C, in any case); other types read as type A, as the ride
 * bill shows them.
 */
public class BikeTypeUtils {

    public static String getBikeTypeName(Context context, String type) {
        // equalsIgnoreCase is called on the literal, so "b" matches B and a null type falls
        // through to type A.
        if ("B".equalsIgnoreCase(type)) {
            return context.getString(R.string.bike_type_b);
        } else if ("C".equalsIgnoreCase(type)) {
            return context.getString(R.string.bike_type_c);
        }
        return context.getString(R.string.bike_type_a);
    }
}
