/*
 * Stand-in for Android's hidden android.net.http.AndroidHttpClientConnection (in no served jar),
 * the type of HttpsConnection's connection field.
 */
package android.net.http;

class AndroidHttpClientConnection {
}
