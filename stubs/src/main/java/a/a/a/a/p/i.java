package a.a.a.a.p;

import android.text.TextUtils;

/**
 * Stand-in for an obfuscated helper class of an outside SDK that is not part of this code. Only the
 * member the project calls: a(url) tells whether the text is null or empty.
 */
public class i {
    public static boolean a(String s) {
        return TextUtils.isEmpty(s);
    }
}
