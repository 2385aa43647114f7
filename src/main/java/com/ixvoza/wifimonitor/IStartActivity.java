/*
 * Lets start-screen logic close its screen or open another one with extras.
 */
package com.ixvoza.wifimonitor;

import android.app.Activity;
import android.os.Bundle;

public interface IStartActivity {
    void finishActivity();
    void startActivity(Class<? extends Activity> activity, Bundle bundle);

}
