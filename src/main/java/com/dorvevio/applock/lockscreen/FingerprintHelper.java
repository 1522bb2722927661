/*
 * Drives fingerprint unlock through the platform FingerprintManager. When device support and the
 * KEY_OPEN_FINGERPRINT preference both allow, the first getInstance generates an AES/CBC/PKCS7 key
 * in the Android keystore that requires user authentication, and builds an encrypting cipher with
 * it. startAuthentication wraps that cipher in a CryptoObject when it exists and asks the sensor
 * to authenticate. On success verifyListener hears at once, and unlockCallback gets onUnlock then
 * onDismiss after 1.5 s, so callers set those public fields before starting. Key and cipher
 * failures are logged as analytics events and swallowed.
 */
package com.dorvevio.applock.lockscreen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.features.applock.view.AppLockCallback;
import com.dorvevio.applock.features.applock.view.AppLockView;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Lazy singleton. The key and cipher are built in the constructor, or on the first
 * authentication when KEY_OPEN_FINGERPRINT was off then.
 */
public class FingerprintHelper {

    /**
     * volatile so that the unsynchronized first check in getInstance sees a fully built instance
     * under double-checked locking.
     */
    private volatile static FingerprintHelper mInstance = null;

    /**
     * Null until initKey gets a KeyStore; startAuthentication calls initKey again while it is
     * null.
     */
    private KeyStore mKeyStore;

    /**
     * Null if cipher setup failed, in which case authentication runs without a CryptoObject.
     */
    private Cipher mCipher;

    private FingerprintManager mFingerprintManager;
    public AppLockView.AppLockListener unlockCallback;
    public AppLockCallback verifyListener;

    private FingerprintHelper() {

        if (isFingerprintEnabled()) {
            initKey();
        } else {
            System.out.println("不支持指纹解锁");
        }
    }

    public static FingerprintHelper getInstance() {
        if (mInstance == null) {
            synchronized (FingerprintHelper.class) {
                if (mInstance == null) {
                    mInstance = new FingerprintHelper();
                }
            }
        }

        return mInstance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initCipher() {
        try {
            // Keystore keys take no password, hence null; this reads the key generated by initKey
            // under KEY_NAME.
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // Initialize a cipher for encryption
            mCipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (Exception e) {
            // Any setup error is only logged with code "3"; the caller sees no exception.
            FirebaseLogUtils.logEventWithParam("fingerprint", "err", "3");
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initKey() {
        try {
            KeyGenerator mKeyGenerator;
            // The AndroidKeyStore provider keeps the key in the platform keystore, and it must be
            // loaded with null before use.
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            // Generate the key
            mKeyStore.load(null);
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            mKeyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC)

                    // We need the user to authenticate with fingerprint to authorize this key
                    .setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());

            // The cipher can only be built once the key exists, so initCipher follows generateKey.
            mKeyGenerator.generateKey();
            initCipher();
        } catch (Exception e) {
            // Errors are logged with code "2" and swallowed; if generation failed, initCipher
            // never ran and mCipher stays null.
            FirebaseLogUtils.logEventWithParam("fingerprint", "err", "2");
        }
    }

    private boolean isFingerprintEnabled() {
        // The default of true keeps fingerprint unlock on until the preference is written false.
        boolean prefEnabled = PrefsUtils.getBoolean2("KEY_OPEN_FINGERPRINT", true);
        boolean available = isFingerprintAvailable();
        return prefEnabled && available;
    }

    public static boolean isFingerprintAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        KeyguardManager keyguardManager = LockerApplication.getInstance().getSystemService(KeyguardManager.class);
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(LockerApplication.getInstance());

        // True only on API 23+ when hardware is present, at least one finger is enrolled and the
        // keyguard is secure; a null KeyguardManager does not block it. Example: hardware present
        // and a finger enrolled, but no secure keyguard, gives false.
        return !(!manager.isHardwareDetected() || (keyguardManager != null && !keyguardManager.isKeyguardSecure())) && manager.hasEnrolledFingerprints();
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    public void startAuthentication() {

        // Checked on each call, so turning the preference off takes effect on the shared instance
        // without rebuilding it.
        if (!isFingerprintEnabled()) {
            return;
        }
        if (mFingerprintManager == null) {
            mFingerprintManager = LockerApplication.getInstance().getSystemService(FingerprintManager.class);
        }
        if (mKeyStore == null) {
            initKey();
        }
        FingerprintManager.CryptoObject cryptoObject = null;
        // Without a cipher (its key could not be made) the sensor is asked with no crypto object.
        if (mCipher != null) {
            cryptoObject = new FingerprintManager.CryptoObject(mCipher);
        }
        // No cancellation signal, flags 0 and no handler are passed; the help, failure and error
        // callbacks below are ignored.
        mFingerprintManager.authenticate(cryptoObject, null, 0, new FingerprintManager.AuthenticationCallback() {

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

                    }

                    @Override
                    public void onAuthenticationFailed() {

                    }

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        // The verify listener hears of success at once; the unlock listener only
                        // after the delay below.
                        if (verifyListener != null) {
                            verifyListener.onPasswordChecked(true);
                        }
                        if (unlockCallback != null) {
                            // The Handler binds to the looper of the thread running this callback;
                            // unlock and dismiss run 1500 ms later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // Checked again because the field may be cleared during the
                                    // 1.5 s delay.
                                    if (unlockCallback != null) {
                                        unlockCallback.onUnlock(true);
                                        unlockCallback.onDismiss(true);
                                    }
                                }
                            }, 1500);
                        }
                    }
                },

                null);
    }

    /**
     * Alias of the keystore key, shared by initKey and initCipher.
     */
    private static final String KEY_NAME = "default_key";

}
