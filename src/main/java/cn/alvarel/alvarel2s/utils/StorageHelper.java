/*
 * Holds one shared instance that returns the Download folder under the external storage root,
 * creating it when absent; the path is returned whether or not mkdirs succeeds.
 */
package cn.alvarel.alvarel2s.utils;

import android.os.Environment;

import java.io.File;

/**
 * 存储目录
 */
public class StorageHelper {
    private static final StorageHelper INSTANCE = new StorageHelper();

    public static StorageHelper getInstance() {
        return INSTANCE;
    }

    /** 下载目录（外部存储根目录下的 Download），不存在时创建 */
    public File getDownloadDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir;
    }
}
