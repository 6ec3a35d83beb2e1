/*
 * Shared string constants: preference keys that record whether status notices were shown and the
 * time of the newest status seen for each source, plus the status media folder paths relative to
 * external storage.
 */
package com.galvinor.utils;

public class Constants {

    /**
     * Each latest-file key is used both as the SharedPreferences file name and as the long entry
     * inside it, as HelperMethods.updateDataFiles does.
     */
    public static final String Latest_File_SharedPrefs_Key = "latestFile";
    public static final String AutoSave_Latest_File_SharedPrefs_Key = "autoSaveLatestFile";
    public static final String Image_SharedPrefs_Key = "show_notice_image";
    public static final String Video_SharedPrefs_Key = "show_notice_video";

    public static final String GB_Image_SharedPrefs_Key = "gb_show_notice_image";
    public static final String GB_Video_SharedPrefs_Key = "gb_show_notice_video";

    public static final String Ps_Image_SharedPrefs_Key = "ps_show_notice_image";
    public static final String Ps_Video_SharedPrefs_Key = "ps_show_notice_video";

    public static final String Ps_Lite_Image_SharedPrefs_Key = "psLite_show_notice_image";
    public static final String Ps_Lite_Video_SharedPrefs_Key = "psLite_show_notice_video";

    public static final String Ps_Latest_File_SharedPrefs_Key = "psLatestFile";
    public static final String GB_Latest_File_SharedPrefs_Key = "gbLatestFile";
    public static final String Business_Latest_File_SharedPrefs_Key = "businessLatestFile";

    public static final String Ps_Lite_Latest_File_SharedPrefs_Key = "psLiteLatestFile";

    /**
     * Paths are appended to the external storage root. The Ps and Ps_Lite paths have no trailing
     * slash, so they name only the folder itself.
     */
    public static final String Path = "/WhatsApp/Media/.Statuses/";
    public static final String GB_Path = "/GBWhatsApp/Media/.Statuses/";
    public static final String Business_Path = "/WhatsApp Business/Media/.Statuses/";
    public static final String Ps_Path = "/parallel_intl/0/WhatsApp/Media/.Statuses";
    public static final String Ps_Lite_Path = "/parallel_lite/0/WhatsApp/Media/.Statuses";

    public static final String Business_Image_SharedPrefs_Key = "business_show_notice_image";
    public static final String Business_Video_SharedPrefs_Key = "business_show_notice_video";

    public static final String seedKey = "dab";
}
