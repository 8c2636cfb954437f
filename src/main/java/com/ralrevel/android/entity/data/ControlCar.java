package com.ralrevel.android.entity.data;

/**
 * Payload of ControlCarResponse; no fields are read from it yet.
 */
public class ControlCar {
}
