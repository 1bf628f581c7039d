package unnamed;

import android.util.Base64;

/** Standard padded Base64: encodeBytes writes one line, decode skips whitespace. */
public class Base64Codec {

    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
