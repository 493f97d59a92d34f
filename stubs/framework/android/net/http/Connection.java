/*
 * Stand-in for Android's hidden android.net.http.Connection (the old built-in HTTP stack, in no served jar),
 * so that HttpsConnection compiles; only what HttpsConnection uses.
 */
package android.net.http;

import android.content.Context;

abstract class Connection {

    Connection(Context context, Object host, Object requestFeeder) {
    }
}
