/*
 * Stand-in for Android's hidden com.android.internal.http.multipart.Part (in no served jar),
 * so that PartBase compiles; only the members PartBase overrides.
 */
package com.android.internal.http.multipart;

public abstract class Part {

    public abstract String getName();

    public abstract String getContentType();

    public abstract String getCharSet();

    public abstract String getTransferEncoding();
}
