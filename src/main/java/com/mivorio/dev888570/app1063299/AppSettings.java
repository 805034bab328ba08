package com.mivorio.dev888570.app1063299;

import android.content.Context;

/** The app's one settings instance, handed to each photo page. */
public class AppSettings {
    private static AppSettings instance;

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }
}
