/*
 * Declares five size-type constants and no fields or methods.
 */
package com.dorvevio.applock.features.applock.theme.common;

public enum InstaMagType {
    SQ_LIB_SIZE_TYPE,
    RECT_LIB_SIZE_TYPE,
    LANDSCAPE_LIB_SIZE_TYPE,
    LINK_LIB_SIZE_TYPE,
    ALL_SIZE_TYPE,
}
