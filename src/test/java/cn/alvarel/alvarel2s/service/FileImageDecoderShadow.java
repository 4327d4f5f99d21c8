/*
 * Robolectric shadow that replaces ImageDecoder's native creation from a file descriptor. It wraps
 * the descriptor in a FileInputStream and hands it to the inherited stream-based nCreate with an
 * 8192-byte buffer.
 */
package cn.alvarel.alvarel2s.service;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/** Robolectric 的图片解码不支持从文件描述符读（MediaStore.insertImage 按路径读图时要用）：改为从文件流读 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class FileImageDecoderShadow extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
    }
}
