/*
 * Declares two constants, ORIGIN and OTHER, with no fields or methods.
 */
package com.dorvevio.applock.features.applock.theme.common;

public enum EResProcessType {
    ORIGIN,
    OTHER
}
