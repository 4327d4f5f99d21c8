/*
 * Maps a file's extension to a MIME type.
 */
package cn.alvarel.alvarel2s.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 文件类型
 */
public class MimeUtils {
    /** 按扩展名取 MIME 类型，不认识的扩展名给出通配类型 */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }
}
