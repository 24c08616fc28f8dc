package com.quavadex.pictureproj.utils;

public class StringUtils {

    /**
     * A mobile number: 11 digits starting with 1.
     */
    public static boolean checkTelNumRule(String tel) {
        return tel != null && tel.matches("1\\d{10}");
    }

    /**
     * 6 to 20 letters and digits, with at least one of each.
     */
    public static boolean checkPwdRule(String pwd) {
        return pwd != null && pwd.matches("(?=.*\\d)(?=.*[a-zA-Z])[a-zA-Z\\d]{6,20}");
    }

    /**
     * True when every string is non-null and non-empty.
     */
    public static boolean isValidate(String... strs) {
        for (String s : strs) {
            if (s == null || s.length() == 0) {
                return false;
            }
        }
        return true;
    }
}
