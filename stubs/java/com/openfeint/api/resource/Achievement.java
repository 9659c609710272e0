package com.openfeint.api.resource;

import java.util.List;

/**
 * Stand-in for OpenFeint's achievement resource. With no server, a list request is answered
 * with a failure.
 */
public class Achievement {
    public boolean isUnlocked;
    private final String m_resourceID;

    public Achievement(String resourceID, boolean unlocked) {
        m_resourceID = resourceID;
        isUnlocked = unlocked;
    }

    public String resourceID() {
        return m_resourceID;
    }

    public static void list(ListCB cb) {
        cb.onFailure("OpenFeint server not available");
    }

    public abstract static class ListCB {
        public abstract void onSuccess(List<Achievement> achievements);

        public abstract void onFailure(String message);
    }
}
