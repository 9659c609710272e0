package com.elritia.rugbynations11;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer {

    /** Number of OpenFeint achievements the game knows */
    static final int NUM_ACHIEVEMENTS = 36;

    /** OpenFeint achievement resource ids, in the game's achievement order */
    private static final String[] m_achievementIDs = {
        "YOUR_OPENFEINT_ACHIEVEMENT_ID_01", "YOUR_OPENFEINT_ACHIEVEMENT_ID_02", "YOUR_OPENFEINT_ACHIEVEMENT_ID_03",
        "YOUR_OPENFEINT_ACHIEVEMENT_ID_04", "YOUR_OPENFEINT_ACHIEVEMENT_ID_05", "YOUR_OPENFEINT_ACHIEVEMENT_ID_06",
        "YOUR_OPENFEINT_ACHIEVEMENT_ID_07", "YOUR_OPENFEINT_ACHIEVEMENT_ID_08", "YOUR_OPENFEINT_ACHIEVEMENT_ID_09",
        "YOUR_OPENFEINT_ACHIEVEMENT_ID_10", "YOUR_OPENFEINT_ACHIEVEMENT_ID_11", "YOUR_OPENFEINT_ACHIEVEMENT_ID_12",
        "YOUR_OPENFEINT_ACHIEVEMENT_ID_13", "YOUR_OPENFEINT_ACHIEVEMENT_ID_14", "YOUR_OPENFEINT_ACHIEVEMENT_ID_15",
        "YOUR_OPENFEINT_ACHIEVEMENT_ID_16", "YOUR_OPENFEINT_ACHIEVEMENT_ID_17", "YOUR_OPENFEINT_ACHIEVEMENT_ID_18",
        "YOUR_OPENFEINT_ACHIEVEMENT_ID_19", "YOUR_OPENFEINT_ACHIEVEMENT_ID_20", "YOUR_OPENFEINT_ACHIEVEMENT_ID_21",
        "YOUR_OPENFEINT_ACHIEVEMENT_ID_22", "YOUR_OPENFEINT_ACHIEVEMENT_ID_23", "YOUR_OPENFEINT_ACHIEVEMENT_ID_24",
        "YOUR_OPENFEINT_ACHIEVEMENT_ID_25", "YOUR_OPENFEINT_ACHIEVEMENT_ID_26", "YOUR_OPENFEINT_ACHIEVEMENT_ID_27",
        "YOUR_OPENFEINT_ACHIEVEMENT_ID_28", "YOUR_OPENFEINT_ACHIEVEMENT_ID_29", "YOUR_OPENFEINT_ACHIEVEMENT_ID_30",
        "YOUR_OPENFEINT_ACHIEVEMENT_ID_31", "YOUR_OPENFEINT_ACHIEVEMENT_ID_32", "YOUR_OPENFEINT_ACHIEVEMENT_ID_33",
        "YOUR_OPENFEINT_ACHIEVEMENT_ID_34", "YOUR_OPENFEINT_ACHIEVEMENT_ID_35", "YOUR_OPENFEINT_ACHIEVEMENT_ID_36",
    };

    /** Unlocked state of each achievement, filled by AchListCB */
    public static boolean[] m_collectedAchievement = new boolean[NUM_ACHIEVEMENTS];
    /** 1 once the achievement list has arrived, -1 when fetching it failed */
    public static int m_collectedAchievements = 0;

    public static boolean m_surfaceCreated = false;

    public DemoActivity m_main;
    public boolean m_interupted = false;
    public int m_frameCount = 0;

    /** Size and offset of the 480x320 game area inside the surface */
    public int m_screenx = 480;
    public int m_screeny = 320;
    public int m_screenoffx = 0;
    public int m_screenoffy = 0;

    /** Native, steps and draws one game frame */
    private static native void nativeRender();
    /** Native, saves the game state */
    private static native void nativeSaveState();
    /** Native, shuts the game down */
    private static native void nativeDone();

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        m_surfaceCreated = true;
        m_interupted = false;
    }

    /** Fits the 480x320 game area into the surface at its 3:2 shape, centred */
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        if (w * 320 > h * 480) {
            m_screeny = h;
            m_screenx = h * 480 / 320;
        } else {
            m_screenx = w;
            m_screeny = w * 320 / 480;
        }
        m_screenoffx = (w - m_screenx) / 2;
        m_screenoffy = (h - m_screeny) / 2;
        gl.glViewport(m_screenoffx, m_screenoffy, m_screenx, m_screeny);
    }

    public void onDrawFrame(GL10 gl) {
        if (!m_interupted) {
            nativeRender();
            m_frameCount++;
        }
    }

    public void saveState() {
        nativeSaveState();
    }

    public void exit() {
        nativeDone();
    }

    /** Returns the game's index of an OpenFeint achievement resource id, or -1 */
    public static int getAchievementID(String resourceID) {
        for (int i = 0; i < m_achievementIDs.length; i++) {
            if (m_achievementIDs[i].equals(resourceID)) {
                return i;
            }
        }
        return -1;
    }
}
