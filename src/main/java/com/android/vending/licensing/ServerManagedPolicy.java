package com.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the licensing service's last answer, obfuscated, in the application's preferences, and
 * allows access only for a licensed answer for this versionCode younger than expireTime seconds.
 */
public class ServerManagedPolicy {
    private static final String PREFS_FILE = "com.android.vending.licensing.ServerManagedPolicy";
    private static final String PREF_LAST_RESPONSE = "lastResponse";

    private final SharedPreferences m_prefs;
    private final AESObfuscator m_obfuscator;
    private final int m_versionCode;
    private final int m_expireTime;
    private final int m_updateTime;

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator, int versionCode, int expireTime, int updateTime) {
        m_prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        m_obfuscator = obfuscator;
        m_versionCode = versionCode;
        m_expireTime = expireTime;
        m_updateTime = updateTime;
    }

    /** Stores the service's response code with the time it came and the versionCode it was for */
    public void processServerResponse(int responseCode) {
        String answer = responseCode + "|" + System.currentTimeMillis() + "|" + m_versionCode;
        m_prefs.edit().putString(PREF_LAST_RESPONSE, m_obfuscator.obfuscate(answer, PREF_LAST_RESPONSE)).commit();
    }

    /** The stored response code when it is for this versionCode and younger than seconds, else -1 */
    private int storedResponse(int seconds) {
        String answer = m_obfuscator.unobfuscate(m_prefs.getString(PREF_LAST_RESPONSE, null), PREF_LAST_RESPONSE);
        if (answer == null) {
            return -1;
        }
        String[] fields = answer.split("\\|");
        long age = System.currentTimeMillis() - Long.parseLong(fields[1]);
        boolean current = Integer.parseInt(fields[2]) == m_versionCode && age >= 0 && age < seconds * 1000L;
        return current ? Integer.parseInt(fields[0]) : -1;
    }

    /** The last answer while it is younger than updateTime seconds, so the service need not be asked; else -1 */
    public int recentResponse() {
        return storedResponse(m_updateTime);
    }

    public boolean allowAccess() {
        return storedResponse(m_expireTime) == LicenseChecker.LICENSED;
    }
}
