/*
 * Holder read by direct field access; it has no methods of its own.
 */
package com.ralrevel.android.entity.data;

import java.util.List;

/**
 * Detail of a charging/parking station; bikeInfoList is null when the server sends none.
 */
public class ChragDetail {
    public List<BikeInfo> bikeInfoList;
}
