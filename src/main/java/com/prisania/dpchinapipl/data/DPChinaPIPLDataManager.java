/*
 * Holds the privacy-policy data in a static, swappable object, builds the URLs for the privacy,
 * child-protection and terms pages, and keeps the user's agreement state in the default shared
 * preferences. Until updatePIPLData runs, the policy getters return a fixed base URL with a bare
 * "?&" suffix; after it, they return the URLs from the supplied data. The agreement flag and the
 * agreed version are stored under separate keys. checkIfAgreedLegalAgreementsIsLatestVersion
 * compares the stored version with the current data's version.
 */
package com.prisania.dpchinapipl.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

public class DPChinaPIPLDataManager
{
    /**
     * Meta-data key read from the application's manifest entry to fill the platform parameter.
     */
    private final String PlatformMetaDataKey = "platform";

    private static String CLASS_NAME = "DPChinaPIPLDataManager";

    private static String PrivacyURL = "https://vendor.example/privacy/v2";
    private static String PrivacyPolicySummaryURL = "https://business.vendor-cn.example/privacy/summary";
    private static String PrivacyChildProtectionURL = "https://business.vendor-cn.example/privacy/child-protection";

    private static int ApiVersion = 1;
    private static String PrivacyURLParameters = "?";
    private static String PrivacyURLBundleIdentifierParam = "bundle-identifier=";
    private static String PrivacyURLPlatformParam = "platform=";
    private static String PrivacyURLLanguage = "language=";
    private static String PrivacyURLApiVersion = "api-version=";

    private static String PrivacyURLAnd = "&";

    /**
     * Default data used before any update: setRegion always stores "Unknown" and setVersion always
     * stores NoDataVersion, whatever argument is passed.
     */
    public static DPChinaPIPLData chinaPIPLData = new DPChinaPIPLData()
    {
        @Override
        public void setRegion(String region) {
            super.setRegion("Unknown");
        }

        @Override
        public void setPrivacyPolicyUrl(String url) {
            super.setPrivacyPolicyUrl(url);
        }

        @Override
        public void setVersion(int version) {
            super.setVersion(NoDataVersion);
        }

        @Override
        public void setUrlGlobal(String urlGlobal) {
            super.setUrlGlobal(urlGlobal);
        }
    };

    /**
     * Replaces the shared static data for every instance and sets the static flag, so both policy
     * getters switch from the built fallback to the data's own URLs.
     */
    public void updatePIPLData(DPChinaPIPLData data)
    {
        chinaPIPLData = data;
        _hasUpdatedPrivacyPolicyData = true;
    }

    private static boolean _hasUpdatedPrivacyPolicyData = false;

    private static int NoDataVersion = 0;

    private static String AgreedLegalAgreementsKey = "AgreedLegalAgreementsKey";

    private static String AgreedLegalAgreementsVersionKey = "AgreedLegalAgreementsVersionKey";

    public String GetPrivacyPolicyURLGlobal()
    {
        StringBuilder url = new StringBuilder(PrivacyURL);
        if(_hasUpdatedPrivacyPolicyData)
        {
            url.setLength(0);
            url.append(chinaPIPLData.getUrlGlobal());
        }
        else
        {
            url.append(BuildPrivacyLocalURL());
        }
        Log.i(CLASS_NAME, "Privacy Policy URL Global: " + url);
        return url.toString();
    }

    /**
     * Same choice as GetPrivacyPolicyURLGlobal, but the updated branch uses getPrivacyPolicyUrl().
     */
    public String GetPrivacyPolicyURL()
    {
        StringBuilder url = new StringBuilder(PrivacyURL);
        if(_hasUpdatedPrivacyPolicyData)
        {
            url.setLength(0);
            url.append(chinaPIPLData.getPrivacyPolicyUrl());
        }
        else
        {
            url.append(BuildPrivacyLocalURL());
        }
        Log.i(CLASS_NAME, "Privacy Policy URL: " + url);
        return url.toString();
    }

    public String GetUrlPrivacyChildProtection(Activity activity)
    {
        return PrivacyChildProtectionURL + GetURLParameters(activity);
    }

    public String GetUrlThirdPartySdkList()
    {
        return chinaPIPLData.getUrlThirdPartySdkList();
    }

    public String GetUrlUserProfileList()
    {
        return chinaPIPLData.getUrlUserProfileList();
    }

    public String GetUrlAutoRenewAgreement()
    {
        return chinaPIPLData.getUrlAutoRenewAgreement();
    }

    public static String GetUrlTermsOfService()
    {
        return "https://www.vendor-cn.example/terms";
    }

    /**
     * Builds a query such as
     * "?bundle-identifier=com.app&platform=android&language=English&api-version=1". The language
     * is the default locale's display name, not a code.
     */
    private String GetURLParameters(Activity activity)
    {
        String platform_name = "";
        StringBuilder parameters = new StringBuilder("");
        parameters.setLength(0);

        String package_name = activity.getPackageName();
        // Any exception here, including a null metaData bundle, is logged, and the platform stays
        // empty, giving "platform=".
        try
        {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if(applicationInfo.metaData.containsKey(PlatformMetaDataKey))
            {
                // String.valueOf turns a null result into the text "null".
                platform_name = String.valueOf(applicationInfo.metaData.getString(PlatformMetaDataKey));
            }
        }
        catch (Exception e)
        {
            Log.e("DPChinaPIPL" , "Get Meta Data exception: " + e.getMessage());
        }

        parameters.append(PrivacyURLParameters + PrivacyURLBundleIdentifierParam + package_name);
        parameters.append(PrivacyURLAnd + PrivacyURLPlatformParam + platform_name.toLowerCase());
        parameters.append(PrivacyURLAnd + PrivacyURLLanguage + Locale.getDefault().getDisplayLanguage());
        parameters.append(PrivacyURLAnd + PrivacyURLApiVersion + ApiVersion);

        Log.i(CLASS_NAME, "Privacy Policy URL parameters: " + parameters);

        return parameters.toString();
    }

    private String BuildPrivacyLocalURL()
    {
        return PrivacyURLParameters + PrivacyURLAnd;
    }


    /**
     * Reads the stored version, defaulting to 0, and returns true when it is at least the current
     * data version. For example, stored 2 against current 3 gives false. If the current version is
     * also 0, a device that has stored nothing gives 0 >= 0, which is true.
     */
    public boolean checkIfAgreedLegalAgreementsIsLatestVersion(Context context)
    {
        Boolean result = false;
        int agreedVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt(AgreedLegalAgreementsVersionKey, NoDataVersion);
        Log.d (CLASS_NAME, "Agreed Version: " + agreedVersion + " | Latest Version: " + chinaPIPLData.getVersion());
        if (agreedVersion >= chinaPIPLData.getVersion())
        {
            result = true;
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Writes only the boolean flag. The version is saved separately by
     * cacheAgreedLegalAgreementsVersion.
     */
    public void cacheAgreedLegalAgreements(Context context)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(AgreedLegalAgreementsKey, true);
        // commit writes synchronously; its success result is ignored.
        editor.commit();
        Log.i (CLASS_NAME, "Cache Agreed Legal Agreements");
    }

    public boolean checkIfUserAcceptLegalAgreements(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AgreedLegalAgreementsKey, false);
    }

    /**
     * Saves the version of whichever data object is current at call time, so calling it before
     * updatePIPLData stores the default data's version.
     */
    public void cacheAgreedLegalAgreementsVersion(Context context)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(AgreedLegalAgreementsVersionKey, chinaPIPLData.getVersion());
        editor.commit();
        Log.i (CLASS_NAME, "Cache Agreed Legal Agreements Version: " + chinaPIPLData.getVersion());
    }

}
