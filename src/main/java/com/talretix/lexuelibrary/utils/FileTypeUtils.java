/*
 * Classifies a file extension by lowercasing it and comparing it exactly against fixed names for
 * presentation, word-processing, PDF and spreadsheet types; isOfficeFile is true when any of the
 * four checks is. Matching is exact after lowercasing, so "PDF" matches but ".pdf" or "pdf " do
 * not, and a null extension throws in toLowerCase.
 */
package com.talretix.lexuelibrary.utils;

import android.text.TextUtils;

public class FileTypeUtils {
    public static boolean isOfficeFile(String extensionName) {
        return isPpt(extensionName)
                || isWord(extensionName)
                || isPdf(extensionName)
                || isExcel(extensionName);
    }

    public static boolean isPpt(String extensionName) {
        extensionName = extensionName.toLowerCase();
        return TextUtils.equals("ppt", extensionName) || TextUtils.equals("pptx", extensionName);
    }

    public static boolean isWord(String extensionName) {
        extensionName = extensionName.toLowerCase();
        return TextUtils.equals("doc", extensionName) || TextUtils.equals("docx", extensionName);
    }

    public static boolean isPdf(String extensionName) {
        extensionName = extensionName.toLowerCase();
        return TextUtils.equals("pdf", extensionName);
    }

    public static boolean isExcel(String extensionName) {
        extensionName = extensionName.toLowerCase();
        return TextUtils.equals("xls", extensionName) || TextUtils.equals("xlsx", extensionName);
    }
}
