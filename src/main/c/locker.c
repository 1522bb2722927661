/*
 * The native "locker" library behind LockerKeyStore.getApiValueByKey.
 *
 * "PASSWORD_KEY" is the key every password is encrypted with. No key stands in this source: the
 * first call of an install makes a random one and keeps it in the app's own preferences through
 * PrefsUtils, and every later call returns that same value. Any other name has no value (null).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define KEY_NAME "PASSWORD_KEY"
#define PREF_NAME "LOCKER_PASSWORD_KEY"
#define KEY_BYTES 16

static const char *PREFS_CLASS = "com/dorvevio/applock/utils/PrefsUtils";

/* Writes KEY_BYTES random bytes as lower-case hex into out (2 * KEY_BYTES + 1 chars). */
static int random_hex(char *out) {
    unsigned char buf[KEY_BYTES];
    FILE *f = fopen("/dev/urandom", "rb");
    size_t n;
    int i;
    if (f == NULL) {
        return 0;
    }
    n = fread(buf, 1, sizeof(buf), f);
    fclose(f);
    if (n != sizeof(buf)) {
        return 0;
    }
    for (i = 0; i < KEY_BYTES; i++) {
        sprintf(out + 2 * i, "%02x", buf[i]);
    }
    return 1;
}

JNIEXPORT jstring JNICALL
Java_com_dorvevio_applock_LockerKeyStore_getApiValueByKey(JNIEnv *env, jclass clazz, jstring key) {
    const char *name;
    int known;
    jclass prefs;
    jmethodID get, put;
    jstring pref, value;
    char hex[2 * KEY_BYTES + 1];

    if (key == NULL) {
        return NULL;
    }
    name = (*env)->GetStringUTFChars(env, key, NULL);
    if (name == NULL) {
        return NULL;
    }
    known = strcmp(name, KEY_NAME) == 0;
    (*env)->ReleaseStringUTFChars(env, key, name);
    if (!known) {
        return NULL;
    }

    prefs = (*env)->FindClass(env, PREFS_CLASS);
    if (prefs == NULL) {
        return NULL;
    }
    get = (*env)->GetStaticMethodID(env, prefs, "getString2",
                                    "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    put = (*env)->GetStaticMethodID(env, prefs, "putString", "(Ljava/lang/String;Ljava/lang/String;)V");
    if (get == NULL || put == NULL) {
        return NULL;
    }

    pref = (*env)->NewStringUTF(env, PREF_NAME);
    value = (jstring) (*env)->CallStaticObjectMethod(env, prefs, get, pref, (*env)->NewStringUTF(env, ""));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    if (value != NULL && (*env)->GetStringUTFLength(env, value) > 0) {
        return value;
    }

    if (!random_hex(hex)) {
        jclass error = (*env)->FindClass(env, "java/lang/IllegalStateException");
        if (error != NULL) {
            (*env)->ThrowNew(env, error, "no random source for the password key");
        }
        return NULL;
    }
    value = (*env)->NewStringUTF(env, hex);
    (*env)->CallStaticVoidMethod(env, prefs, put, pref, value);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return value;
}
