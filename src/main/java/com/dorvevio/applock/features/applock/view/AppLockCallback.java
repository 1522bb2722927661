package com.dorvevio.applock.features.applock.view;

/**
 * Receives the result of a password check, a newly set (encrypted) password, and prompt texts.
 */
public interface AppLockCallback {
    void onPasswordChecked(boolean correct);
    void onPasswordSet(String password);
    void onPromptChanged(String prompt);
}
