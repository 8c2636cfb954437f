/*
 * Holds the list of ChrgInfo entries carried in the data field.
 */
package com.ralrevel.android.entity.data;

import java.util.List;

public class GetListchrgResponse {

    public List<ChrgInfo> data;
}
