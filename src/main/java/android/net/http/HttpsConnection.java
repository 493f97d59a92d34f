/*
 * Declares an HTTPS Connection subtype with fields for a client connection and a certificate. Its
 * constructor and every method throw instead of doing any work.
 */
package android.net.http;

import java.io.File;

public class HttpsConnection extends Connection {

    protected AndroidHttpClientConnection mHttpClientConnection;
    protected SslCertificate mCertificate;

    HttpsConnection() { super(null, null, null); throw null; }

    public static void initializeEngine(File sessionDir) { throw new RuntimeException("Stub!"); }

    @Override
    public String toString() { super.toString(); throw null; }
}
