/*
 * Loads optional settings from config.properties in the app's external files folder into the
 * static switches of AppInfo, through one lazily created shared instance. initCfgInfo returns
 * without any change when the file is absent or cannot be read, so AppInfo keeps its defaults.
 */
package com.lannotix.sbcapp.AppInfo;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings file, config.properties in the app's external files folder, read once the
 * storage permission is granted. A missing file or key keeps the defaults of AppInfo.
 */
public class ConfigureInfo {
    private static final String CONFIG_FILE = "config.properties";
    private static ConfigureInfo instance;

    public static synchronized ConfigureInfo getInstance() {
        if (instance == null) {
            instance = new ConfigureInfo();
        }
        return instance;
    }

    public void initCfgInfo(Context context) {
        File file = new File(context.getExternalFilesDir(null), CONFIG_FILE);
        if (!file.exists()) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            return;
        }
        // A missing key keeps the current value; any value other than "true" (case ignored) sets
        // disableAudio to false.
        AppInfo.disableAudio = Boolean.parseBoolean(
                properties.getProperty("disableAudio", String.valueOf(AppInfo.disableAudio)));
    }
}
