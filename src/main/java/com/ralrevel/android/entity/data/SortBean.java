/*
 * Describes one sort order: direction, property, null handling, and ascending and ignore-case
 * flags.
 */
package com.ralrevel.android.entity.data;

public class SortBean {
    public String direction;
    public String property;
    public String nullHandling;
    public boolean ascending;
    public boolean ignoreCase;
}
