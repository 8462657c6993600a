/*
 * Application class that adds nothing to eq4096App; onCreate only calls the base.
 */
package com.EvmeNex.Pay;

import com.eq4096.up.eq4096App;

public class MyApplication extends eq4096App {
    
    protected static final String TAG = "MyApplication";
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
