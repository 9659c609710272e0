package com.android.vending.licensing;

/** Receives the result of LicenseChecker.checkAccess */
public interface LicenseCheckerCallback {
    /** status is 1 when access is allowed, else 0; errno is the licensing service's response code */
    void allowOrNot(int status, int errno);

    /** The licensing service could not check this application */
    void applicationError(ApplicationErrorCode errorCode);

    enum ApplicationErrorCode {
        INVALID_PACKAGE_NAME, NON_MATCHING_UID, NOT_MARKET_MANAGED
    }
}
