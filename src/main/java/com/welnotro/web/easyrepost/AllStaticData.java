package com.welnotro.web.easyrepost;

/**
 * Folder names under external storage where downloaded videos and images are kept.
 */
public class AllStaticData {
    /**
     * DownloadServiceTest expects videos under Saved/Videos on external storage.
     */
    public static final String RootDirectory = "Saved";
    public static final String VideoDirectory = "Videos";
    public static final String ImageDirectory = "Images";
}
