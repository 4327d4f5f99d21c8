package cn.alvarel.alvarel2s.utils;

import android.support.v4.content.FileProvider;

/**
 * 安装包所用授权名 cn.alvarel.alvarel2s.liunan.fileprovider 的 FileProvider（一个 FileProvider 只认一个授权名，故另声明一个）
 */
public class ApkFileProvider extends FileProvider {
}
