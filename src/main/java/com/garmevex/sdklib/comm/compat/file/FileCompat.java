/*
 * Writes a Bitmap as a PNG into the app's own pictures directory and reports the outcome through
 * IFileCompatCallback. On success it passes true with the absolute path; otherwise it passes false
 * with a null path.
 */
package com.garmevex.sdklib.comm.compat.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.garmevex.sdklib.utils.IOUtils;
import com.garmevex.sdklib.utils.ZLog;

import java.io.File;
import java.io.FileOutputStream;

public class FileCompat {
    /** 保存图片到应用私有图片目录 */
    public static void saveImage(Context context, Bitmap image, String title, String description,
                                 IFileCompatCallback callback) {
        ZLog.e("saveImage: " + title + ", " + description);
        boolean ok = false;
        String path = null;
        FileOutputStream out = null;
        try {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Falls back to an internal "Pictures" folder when getExternalFilesDir returns null
            // because external storage is unavailable.
            if (dir == null) dir = new File(context.getFilesDir(), "Pictures");
            if (!dir.exists()) dir.mkdirs();
            // title is used as the file name as given, so an existing file with that name is
            // overwritten; description is only logged.
            File file = new File(dir, title);
            out = new FileOutputStream(file);
            ok = image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            if (ok) path = file.getAbsolutePath();
        } catch (Exception e) {
            ZLog.e("saveImage failed: " + e);
            ok = false;
        } finally {
            // Closing in finally releases the stream even when compress or flush throws.
            IOUtils.close(out);
        }
        if (callback != null) callback.onResult(ok, ok ? path : null);
    }
}
