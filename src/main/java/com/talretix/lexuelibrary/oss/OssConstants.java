/*
 * Holds one private static string constant named resumableObjectKey.
 */
package com.talretix.lexuelibrary.oss;

public class OssConstants {
    private static String resumableObjectKey = "resumableObject";
}
