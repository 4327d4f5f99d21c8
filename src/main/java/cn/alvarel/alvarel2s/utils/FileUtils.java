/*
 * Reports a file's size in bytes, KB or MB.
 */
package cn.alvarel.alvarel2s.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {
    /** 文件大小；unitType 1 为 B，2 为 KB，3 为 MB。路径可带 file:// */
    public static double getFileSize(String path, int unitType) {
        if (path.startsWith("file://")) path = path.substring(7);
        long size = new File(path).length();
        // Example: 2621440 bytes gives 2.5 for unitType 3 and 2560.0 for 2; any other unitType
        // returns bytes.
        return unitType == 3 ? size / 1048576.0 : unitType == 2 ? size / 1024.0 : size;
    }
}
