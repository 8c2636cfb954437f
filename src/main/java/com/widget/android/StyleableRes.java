/*
 * Attribute id arrays for custom views, each followed by index constants that give positions
 * inside the array with the same prefix; an index is only meaningful for that array.
 */
package com.widget.android;

public final class StyleableRes {
    public static final int[] CircleTextView=new int[]{0x7f0401b6,0x7f0401b7,0x7f0401b8,0x7f0401b9,0x7f0401ba};
    /**
     * For example CircleTextView holds five attribute ids, so its indexes run 0 to 4 and
     * CircleTextView_roundWidth (4) names the last entry.
     */
    public static final int CircleTextView_roundColor=0x00000000;
    public static final int CircleTextView_roundText=0x00000001;
    public static final int CircleTextView_roundTextColor=0x00000002;
    public static final int CircleTextView_roundTextSize=0x00000003;
    public static final int CircleTextView_roundWidth=0x00000004;
    public static final int[] labelLayout={0x7f040144};
    public static final int labelLayout_label_data=0x00000000;
    public static final int[] roundedimageview={0x7f040045,0x7f040046,0x7f040047};
    public static final int roundedimageview_border_inside_color=0x00000000;
    public static final int roundedimageview_border_outside_color=0x00000001;
    public static final int roundedimageview_border_thickness=0x00000002;
    public static final int[] weight_layout={0x7f040036};
    public static final int weight_layout_avg=0x00000000;
}
