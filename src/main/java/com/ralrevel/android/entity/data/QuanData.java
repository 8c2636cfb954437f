/*
 * One page of QuanBean entries plus paging counters, first and last flags, and the sort settings.
 */
package com.ralrevel.android.entity.data;

import java.util.List;

public class QuanData {
    public List<QuanBean> content;
    public int numberOfElements;
    public boolean first;
    public int size;
    public List<SortBean> sort;
    public int totalElements;
    public boolean last;
    public int number;
    public int totalPages;
}
