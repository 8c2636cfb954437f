/*
 * Wraps a list of PointO coordinate pairs under the field points.
 */
package com.ralrevel.android.entity.data;

import java.util.List;

public class PointListO {
    public List<PointO> points;
}
