/*
 * Static string helpers: hex encoding of bytes or of UTF-8 text, and shortening of class names.
 */
package com.eldato.cnf.spec;

/**
 * Tools for working with strings
 */
public class StringTools {

    private StringTools() {
    }

    public static final String toHexString(byte bytes[]) {
        String result = "";
        for (byte byteVal : bytes) {
            // Masking with 0xff stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff"; single digits are padded, so 10 becomes "0a".
            String hex = Integer.toHexString(byteVal & 0xff);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            result += hex;
        }
        return result;
    }

    public static final String unqualifiedName(Class<?> cls) {
        String name = cls.getName();
        int dotPos = name.lastIndexOf('.');
        // Without a dot the full name is kept; nested classes keep their $ part, e.g.
        // a.b.Outer$Inner gives Outer$Inner.
        if (dotPos > 0) {
            name = name.substring(dotPos + 1);
        }
        return name;
    }

    public static final String toHexString(String s) {
        try {
            return StringTools.toHexString(s.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new NativeFormsException(e);
        }
    }
}
