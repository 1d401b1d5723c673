/*
 * Stand-in for the Facebook SDK's CallbackManager: hands the sign-in screen's result to the login
 * callback. RESULT_OK signs in with a new token, a result carrying an error message is an error,
 * any other result a cancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.Date;
import java.util.UUID;

public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String EXTRA_ERROR_MESSAGE = "error_message";
    private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String errorMessage = data == null ? null : data.getStringExtra(EXTRA_ERROR_MESSAGE);
        if (errorMessage != null) {
            loginCallback.onError(new FacebookException(errorMessage));
        } else if (resultCode == Activity.RESULT_OK) {
            AccessToken token = new AccessToken(UUID.randomUUID().toString(),
                    new Date(System.currentTimeMillis() + TOKEN_LIFETIME));
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}
