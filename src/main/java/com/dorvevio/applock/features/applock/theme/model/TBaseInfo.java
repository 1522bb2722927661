/*
 * Serializable record with no logic: a control id, size, background color, four margins, ids of
 * other controls held in the left-of, right-of, above, below and align fields, two centering flags
 * and an anchor value.
 */
package com.dorvevio.applock.features.applock.theme.model;

import java.io.Serializable;

public class TBaseInfo implements Serializable {

    private static final long serialVersionUID = 4869046288943919666L;

    public int controlid;
    public int width;
    public int height;
    public int bgColor;
    public int leftmargin;
    public int topmargin;
    public int rightmargin;
    public int bottommargin;
    public int leftOfid;
    public int rightOfid;
    public int aboveid;
    public int belowid;
    public int alignleftid;
    public int alignrightid;
    public int alignaboveid;
    public int alignabelowid;

    public boolean iscenterH;
    public boolean iscenterV;
    public int anchor;
}
