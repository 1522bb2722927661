/*
 * Looks up string values by key through the native "locker" library, which is loaded when this
 * class is first used.
 */
package com.dorvevio.applock;

public class LockerKeyStore {
    static {
        System.loadLibrary("locker");
    }
    public static String getApiValue(String Key){
       return getApiValueByKey(Key);
    }

    public static native String getApiValueByKey(String key);
}
