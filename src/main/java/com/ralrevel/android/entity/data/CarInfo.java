package com.ralrevel.android.entity.data;

/**
 * Payload of CarInfoResponse; no fields are read from it yet.
 */
public class CarInfo {
}
