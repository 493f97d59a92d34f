package com.android.internal.http.multipart;

import java.io.InputStream;

/**
 * Source of parts.
 */
public interface PartSource {

    /**
     * Gets the length of the source.
     *
     * @return the length of the source.
     */
    long getLength();

    /**
     * Gets the name of the source.  This typically the file name.
     *
     * @return the name of the source.
     */
    String getFileName();

    /**
     * Creates a new input stream for reading the source.
     *
     * @return The new input stream.
     */
    InputStream createInputStream();
}
