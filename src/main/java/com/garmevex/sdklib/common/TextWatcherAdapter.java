/*
 * Supplies empty bodies for all three TextWatcher callbacks, so a subclass overrides only the ones
 * it needs.
 */
package com.garmevex.sdklib.common;

import android.text.Editable;
import android.text.TextWatcher;

/** 只需重写 afterTextChanged */
public abstract class TextWatcherAdapter implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
