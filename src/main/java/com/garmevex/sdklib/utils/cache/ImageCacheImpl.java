/*
 * Two-level bitmap cache keyed by URL: a process-wide LruCache sized to an eighth of the heap,
 * backed by PNG files in the app cache folder and named by the URL's MD5. get checks memory first,
 * then decodes the file and promotes the result to memory; put writes to both levels.
 */
package com.garmevex.sdklib.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.garmevex.sdklib.utils.EncryptUtils;
import com.garmevex.sdklib.utils.IOUtils;
import com.garmevex.sdklib.utils.ZLog;

import java.io.File;
import java.io.FileOutputStream;

/** 内存 + 磁盘二级缓存 */
public class ImageCacheImpl {
    private static final LruCache<String, Bitmap> MEMORY =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizing by bytes makes the budget count memory: a 100x100 ARGB_8888 bitmap
                    // counts 40000.
                    return value.getByteCount();
                }
            };

    private final File dir;

    public ImageCacheImpl(Context context) {
        dir = new File(context.getCacheDir(), "zsdk_images");
    }

    public Bitmap get(String url) {
        if (url == null) return null;
        Bitmap bmp = MEMORY.get(url);
        if (bmp != null) return bmp;
        File f = new File(dir, EncryptUtils.md5Encryption(url));
        if (f.isFile()) {
            bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
            // A file that fails to decode yields null and is not added to memory.
            if (bmp != null) MEMORY.put(url, bmp);
        }
        return bmp;
    }

    public void put(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) return;
        MEMORY.put(url, bitmap);
        FileOutputStream out = null;
        try {
            // The result of mkdirs is not checked; if the folder is missing, opening the stream
            // throws, and that exception is logged below.
            if (!dir.exists()) dir.mkdirs();
            out = new FileOutputStream(new File(dir, EncryptUtils.md5Encryption(url)));
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            ZLog.e("image disk cache failed: " + e);
        } finally {
            IOUtils.close(out);
        }
    }
}
