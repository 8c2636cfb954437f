/*
 * Wraps a plain list of strings under the field name list.
 */
package com.ralrevel.android.entity.data;

import java.util.List;

public class HistoryList {
    public List<String> list;
}
