/*
 * Stand-in for the Facebook SDK's FacebookSdk (sign-in service, not rebuilt here): nothing needs
 * setting up before a LoginButton inflates.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
