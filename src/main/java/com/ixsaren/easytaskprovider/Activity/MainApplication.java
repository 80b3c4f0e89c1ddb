/*
 * Wraps the application's base context through LocaleHelper.onAttach with the language code "tr"
 * before the application starts.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.app.Application;
import android.content.Context;

import com.ixsaren.easytaskprovider.Utils.LocaleHelper;

public class MainApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "tr"));
    }


}
