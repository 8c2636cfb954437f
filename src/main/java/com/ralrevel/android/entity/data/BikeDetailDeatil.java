package com.ralrevel.android.entity.data;

/**
 * Payload of BikeDetailDResponse; no fields are read from it yet.
 */
public class BikeDetailDeatil {
}
