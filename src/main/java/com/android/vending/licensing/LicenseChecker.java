package com.android.vending.licensing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.security.SecureRandom;

/** Asks the licensing service whether this application is licensed, and tells a callback */
public class LicenseChecker {
    /** Response codes of the licensing service */
    static final int LICENSED = 0x0;
    static final int NOT_LICENSED = 0x1;
    static final int ERROR_NOT_MARKET_MANAGED = 0x3;
    static final int ERROR_INVALID_PACKAGE_NAME = 0x102;
    static final int ERROR_NON_MATCHING_UID = 0x103;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context m_context;
    private final ServerManagedPolicy m_policy;
    private final String m_piracyURL;
    private final int m_versionCode;

    /** expireTime and updateTime are the policy's; the checker takes them as given */
    public LicenseChecker(Context context, ServerManagedPolicy policy, String piracyURL,
            int versionCode, int expireTime, int updateTime) {
        m_context = context;
        m_policy = policy;
        m_piracyURL = piracyURL;
        m_versionCode = versionCode;
    }

    /**
     * Uses the policy's recent answer, or asks the service with a fresh nonce and has the policy
     * record the answer. A refusal sends the user to the piracy URL.
     */
    public void checkAccess(LicenseCheckerCallback callback) {
        int code = m_policy.recentResponse();
        if (code < 0) {
            long nonce = RANDOM.nextLong();
            String[] answer = LicensingService.checkLicense(nonce, m_context.getPackageName(), m_versionCode).split("\\|");
            // An answer to another request counts as a refusal.
            code = Long.parseLong(answer[1]) == nonce ? Integer.parseInt(answer[0]) : NOT_LICENSED;
            switch (code) {
                case ERROR_NOT_MARKET_MANAGED:
                    callback.applicationError(LicenseCheckerCallback.ApplicationErrorCode.NOT_MARKET_MANAGED);
                    return;
                case ERROR_INVALID_PACKAGE_NAME:
                    callback.applicationError(LicenseCheckerCallback.ApplicationErrorCode.INVALID_PACKAGE_NAME);
                    return;
                case ERROR_NON_MATCHING_UID:
                    callback.applicationError(LicenseCheckerCallback.ApplicationErrorCode.NON_MATCHING_UID);
                    return;
            }
            m_policy.processServerResponse(code);
        }
        boolean allow = m_policy.allowAccess();
        if (!allow) {
            m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_piracyURL)));
        }
        callback.allowOrNot(allow ? 1 : 0, code);
    }
}
