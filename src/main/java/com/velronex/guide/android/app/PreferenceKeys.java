/*
 * Holds the key strings under which values are saved through PrefsUtils; MyApp.clearLoginInfo
 * writes the login token under accessTokenKey.
 */
package com.velronex.guide.android.app;

/**
 * 配置常量类.
 */
public class PreferenceKeys {
    public static String accessTokenKey = "token";

    public static String guiderIdKey = "guider_id";

    public static String autoDownloadTypeKey = "auto_download_type";

    /**
     * travelAgencyKey and travalAgencyKey hold different strings, "travel_agency" and
     * "travalAgency", so they name separate stored entries.
     */
    public static String travelAgencyKey = "travel_agency";

    public static String newVersionKey = "newVersion";

    public static String newVersionChangelogKey = "newVersionChangelog";

    public static String newVersionApkFileKey = "newVersionApkFile";

    public static String velronexTelephoneKey = "velronexTelephone";

    public static String dinnerTelephoneKey = "dinnerTelephone";

    public static String dinnerStandarKey = "dinnerStandar";

    public static String travalAgencyKey = "travalAgency";
}
