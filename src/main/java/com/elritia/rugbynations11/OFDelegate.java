package com.elritia.rugbynations11;

import android.app.Activity;

import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.resource.Achievement;

class OFDelegate extends OpenFeintDelegate {
    private static Activity m_activity;

    static void setActivity(Activity activity) {
        m_activity = activity;
    }

    /** Fetches the achievement list once a user is logged in */
    @Override
    public void userLoggedIn(String userName) {
        Achievement.list(new AchListCB());
    }
}
