/*
 * Holds one process-wide FileProviderConfig and creates a default one on first read if none was
 * set. The default has a fixed authority and returns a plain Object as its JS interface.
 * setFileProviderConfig replaces the config, and setting null makes the next read build the
 * default again.
 */
package com.talretix.lexuelibrary.utils;

public class FileProviderHolder {
    private static FileProviderConfig provider;

    public static FileProviderConfig getFileProviderConfig() {
        if (provider == null) {
            provider = new FileProviderConfig() {
                @Override
                public String getAuthority() {
                    return "com.talretix.lexue.fileprovider";
                }

                @Override
                public Object createJsInterface() {
                    return new Object();
                }
            };
        }
        return provider;
    }

    public static void setFileProviderConfig(FileProviderConfig config) {
        provider = config;
    }

    public interface FileProviderConfig {
        String getAuthority();

        Object createJsInterface();
    }
}
