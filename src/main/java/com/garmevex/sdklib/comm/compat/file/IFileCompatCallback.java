/*
 * Receives whether a file operation succeeded and the resulting path; FileCompat passes a null
 * path on failure.
 */
package com.garmevex.sdklib.comm.compat.file;

public interface IFileCompatCallback {
    void onResult(boolean result, String filepath);
}
