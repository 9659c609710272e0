package com.android.vending.licensing;

/**
 * Stand-in for the Play Store's licensing service, which is not here. It answers every check
 * "not licensed", for the nonce, package and versionCode it was asked about, as
 * "responseCode|nonce|packageName|versionCode".
 */
public class LicensingService {
    public static String checkLicense(long nonce, String packageName, int versionCode) {
        return LicenseChecker.NOT_LICENSED + "|" + nonce + "|" + packageName + "|" + versionCode;
    }
}
