/*
 * Serializable record of a number style's id plus icon, foreground and mask strings, with no logic
 * of its own.
 */
package com.dorvevio.applock.features.applock.theme.model;

import java.io.Serializable;

public class NumberStyleModel implements Serializable {

    private static final long serialVersionUID = -5612969555785193906L;

    public int numberStyleId;
    public String icon;
    public String foreUrl;
    public String maskUrl;
}
