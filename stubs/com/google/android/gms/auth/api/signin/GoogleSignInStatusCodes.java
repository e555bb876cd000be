// Stand-in for Google Sign-In (see GoogleSignIn), which can't sign anyone in here.
package com.google.android.gms.auth.api.signin;

/**
 * Any other code gives "unknown status code: " plus the number, rather than the library's
 * common-code texts.
 */
public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SIGN_IN_FAILED:
                return "A non-recoverable sign in failure occurred";
            case SIGN_IN_CANCELLED:
                return "Sign in action cancelled";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
