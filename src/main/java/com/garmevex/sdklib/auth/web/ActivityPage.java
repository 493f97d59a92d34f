/*
 * Contract between a host Activity and a page it drives: the Activity is passed in through attach,
 * then lifecycle and back-key events are forwarded to the page.
 */
package com.garmevex.sdklib.auth.web;

import android.app.Activity;

public interface ActivityPage {

    void attach(Activity activity);

    void onCreate();

    void onStart();

    void onResume();

    void onRestart();

    void onPause();

    void onStop();

    void onDestroy();

    boolean handleBackPressed();

}
