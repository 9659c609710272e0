package com.openfeint.api;

import android.content.Context;

/**
 * Stand-in for OpenFeint, a sign-in and achievements service that is gone. With no server to
 * reach, it logs nobody in, so the delegate never hears of a user.
 */
public class OpenFeint {
    public static void initializeWithoutLoggingIn(Context context, OpenFeintSettings settings, OpenFeintDelegate delegate) {
    }
}
