/*
 * Empty class with no fields or methods, usable only as a type.
 */
package com.ralrevel.android.entity.data;

public class UnlockInfo {
}
