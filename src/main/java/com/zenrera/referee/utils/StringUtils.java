/*
 * String helpers: an empty check, a comparison of dotted numeric versions that reports whether the
 * first is strictly greater, and a cookie write through the WebView CookieManager.
 */
package com.zenrera.referee.utils;

import android.text.TextUtils;
import android.webkit.CookieManager;

public class StringUtils {
    /**
     * Only null and the zero-length string count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 比较版本号的大小
     *
     * @param version1 当前版本
     * @param version2 新版本
     * @return 如果version1>version2返回true, 如果version1=version2返回false, 如果version1<version2返回false
     */
    public static boolean compareVersions(String version1, String version2) {
        // An empty string on either side returns false. Parts are read with Integer.parseInt, so a
        // part like "1a" throws NumberFormatException. Examples: "1.10" vs "1.9" is true, since 10
        // > 9 as numbers; "1.2.0" vs "1.2" is false, because a trailing zero counts as equal;
        // "1.2.1" vs "1.2" is true; "1.1" vs "1" is true; "1.2" vs "1.2.5" is false.
        if (TextUtils.equals(version1, "") || TextUtils.equals(version2, "")) {
            return false;
        }
        // A null argument gets past the empty check and fails here. Splitting on the escaped dot
        // gives the numeric parts; for example, "2.10.1" becomes 2, 10 and 1.
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        // With equal part counts, the first differing part decides; when all parts are equal, the
        // loop ends and the method falls through to false.
        if (versionArr1.length == versionArr2.length) {
            for (int i = 0; i < versionArr1.length; i++) {
                if (Integer.parseInt(versionArr1[i]) > Integer.parseInt(versionArr2[i])) {
                    return true;
                } else if (Integer.parseInt(versionArr1[i]) < Integer.parseInt(versionArr2[i])) {
                    return false;
                } else if (Integer.parseInt(versionArr1[i]) == Integer.parseInt(versionArr2[i])) {//版本号相等则继续校验下一位
                }
            }
        } else {
            if (versionArr1.length > versionArr2.length) {//版本号长度不等的情况
                for (int i = 0; i < versionArr2.length; i++) {
                    if (Integer.parseInt(versionArr1[i]) > Integer.parseInt(versionArr2[i])) {
                        return true;
                    } else if (Integer.parseInt(versionArr1[i]) < Integer.parseInt(versionArr2[i])) {
                        return false;
                    } else if (Integer.parseInt(versionArr1[i]) == Integer.parseInt(versionArr2[i])) {
                        if (i == versionArr2.length - 1) {//最后一位相等时，较长版本剩余各位全为零就相等
                            for (int j = i + 1; j < versionArr1.length; j++) {
                                if (Integer.parseInt(versionArr1[j]) != 0) {
                                    return true;
                                } else {
                                    if (j == versionArr1.length - 1) {
                                        return false;
                                    }
                                }
                            }
                            return true;
                        }
                    }
                }
            } else {//版本2的版本永远长一些
                for (int i = 0; i < versionArr1.length; i++) {
                    if (Integer.parseInt(versionArr1[i]) > Integer.parseInt(versionArr2[i])) {
                        return true;
                    } else if (Integer.parseInt(versionArr1[i]) < Integer.parseInt(versionArr2[i])) {
                        return false;
                    } else if (Integer.parseInt(versionArr1[i]) == Integer.parseInt(versionArr2[i])) {
                        if (i == versionArr1.length - 1) {//最后一位相等时，version1不大于version2
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 同步cookie
     *
     * @param url
     * @param cookie "jsession="
     * @return 写入后该url是否已有cookie
     */
    public static boolean syncCookie(String url, String cookie) {
        // The result reflects any cookie stored for the url, so a cookie set earlier also makes it
        // true, apart from the one just written.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookie);
        return !TextUtils.isEmpty(cookieManager.getCookie(url));
    }
}
