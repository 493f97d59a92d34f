package com.android.internal.http.multipart;

/**
 * Basic implementation of {@link Part}.
 */
public abstract class PartBase extends Part {

    /**
     * PartBase Constructor.
     *
     * @param name  The name of the part, or <code>null</code>
     * @param contentType The content type, or <code>null</code>
     * @param charSet The character encoding, or <code>null</code>
     * @param transferEncoding The transfer encoding, or <code>null</code>
     */
    public PartBase(String name, String contentType, String charSet, String transferEncoding) { throw null; }

    /**
     * Return the name.
     * @return The name.
     */
    @Override
    public String getName() { throw new RuntimeException("Stub!"); }

    /**
     * Return the content type of this part.
     * @return The content type.
     */
    @Override
    public String getContentType() { throw new RuntimeException("Stub!"); }

    /**
     * Return the character set encoding of this part.
     * @return The character set encoding.
     */
    @Override
    public String getCharSet() { throw new RuntimeException("Stub!"); }

    /**
     * Return the transfer encoding of this part.
     * @return The transfer encoding.
     */
    @Override
    public String getTransferEncoding() { throw new RuntimeException("Stub!"); }

    /**
     * Set the character encoding.
     * @param charSet The character encoding
     */
    public void setCharSet(String charSet) { throw new RuntimeException("Stub!"); }

    /**
     * Sets the content type.
     * @param contentType The content type
     */
    public void setContentType(String contentType) { throw new RuntimeException("Stub!"); }

    /**
     * Sets the part name.
     *
     * @param name The part name.
     */
    public void setName(String name) { throw new RuntimeException("Stub!"); }

    /**
     * Sets the transfer encoding.
     * @param transferEncoding The transfer encoding
     */
    public void setTransferEncoding(String transferEncoding) { throw new RuntimeException("Stub!"); }
}
