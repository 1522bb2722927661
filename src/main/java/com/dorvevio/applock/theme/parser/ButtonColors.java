/*
 * Holds one fixed table of ten ARGB colours. Each of the four getters returns a copy of the same
 * values.
 */
package com.dorvevio.applock.theme.parser;

/**
 * Per-key colours of the PIN pads: index 0 to 8 for the digits 1 to 9, index 9 for 0. Each key's
 * pressed circle and the matching indicator dot take its colour; the keys' white digits stay readable
 * on every one. Each call returns a new array.
 */
public class ButtonColors {

    private static final int[] COLORS = {
            0xFFE53935, 0xFFFB8C00, 0xFFC0A000, 0xFF43A047, 0xFF00897B,
            0xFF039BE5, 0xFF3949AB, 0xFF8E24AA, 0xFFD81B60, 0xFF6D4C41
    };

    public static int[] getDefaultColors() {
        // clone gives each caller its own array, so writing into it never changes COLORS or
        // another caller's copy.
        return COLORS.clone();
    }

    public static int[] getButtonColors() {
        return COLORS.clone();
    }

    public static int[] getDefaultSelectColors() {
        return COLORS.clone();
    }

    public static int[] getSelectBgColors() {
        return COLORS.clone();
    }
}
