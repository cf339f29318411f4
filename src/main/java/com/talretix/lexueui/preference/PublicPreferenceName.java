/*
 * Names the shared preference file lexue_pub through one shared instance. Opened with forName, it
 * resolves to public_lexue_pub.
 */
package com.talretix.lexueui.preference;

/**
 * 公共SharedPreference的名字
 */
public class PublicPreferenceName implements PreferenceName {

    private static final PublicPreferenceName INSTANCE = new PublicPreferenceName();

    private PublicPreferenceName() {}

    public static PublicPreferenceName getInstance() {
        return INSTANCE;
    }

    @Override
    public String getPreferenceName() {
        return "lexue_pub";
    }
}
