/*
 * Looks up string resources through the given context, so callers pass only an id.
 */
package com.ixvoza.wifimonitor;

import android.content.Context;

public class TextResourcer {
    private Context context;

    public TextResourcer(Context context) {
        this.context = context;
    }

    public String getString(int resourceId) {
        return context.getString(resourceId);
    }
}
