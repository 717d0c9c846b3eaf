/*
 * Extends je with a task, ｋ(), that builds a JSON payload from values captured by the enclosing ah
 * and passes it to the outer object's ﾇ method, then hands that result to a new ah$5$1 through
 * p.ﾒ. The payload starts from kj.ﻛ applied to the captured params, then receives the captured
 * name, a number read from the outer object and a source string. Every key and default comes from
 * the static decoder ﻛ, whose loop index h.ﾇ is shared, so decoding runs under a lock on h.ｋ.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import android.text.TextUtils;

import org.json.JSONObject;

final class ah$5 extends je {
    private static int ﱟ;
    private static int ﺙ = 1;
    private static char[] ﮐ = {};
    private ah val$ﻏ;
    private String val$ﻛ;
    private JSONObject val$ﾒ;
    private JSONObject val$ｋ;
    private boolean val$ﻐ;
    final ah.d val$ﾇ;

    ah$5(ah outer, String name, JSONObject params, JSONObject extras, boolean flag, ah.d callback) {
        super();
        val$ﻏ = outer;
        val$ﻛ = name;
        val$ﾒ = params;
        val$ｋ = extras;
        val$ﻐ = flag;
        val$ﾇ = callback;
    }

    @Override
    public final void ｋ() throws Exception {
        int zero = 2 % 2;
        // A name matching this decoded key first triggers ah.access$47600; the same comparison is
        // passed again as the last argument to ﾇ below.
        if (val$ﻛ.equals(ﻛ("", new int[]{}, false)
                .intern())) {
            int counter = ﱟ + 77;
            ﺙ = counter % 128;
            if (counter % 2 == 0) {
                ah.access$47600(val$ﻏ);
                ((ah$5) null).super$hashCode();
                throw null;
            }
            ah.access$47600(val$ﻏ);
        }
        int number = ah.access$36400(val$ﻏ);
        ah.access$49100(val$ﻏ);
        JSONObject payload = kj.ﻛ(val$ﾒ);
        payload.put(ﻛ("", new int[]{}, false).intern(), val$ﻛ);
        payload.put(ﻛ("", new int[]{}, true).intern(), number);
        String source = ﻛ("", new int[]{}, false).intern();
        JSONObject extras = val$ｋ;
        // With extras, a missing is.ﾒ entry gives an empty string that the isEmpty check below
        // replaces with the default, and a missing is.ᖸ entry gives null, which org.json's put
        // treats as removing that key.
        if (extras != null) {
            source = extras.optString(is.ﾒ);
            payload.put(is.ᖸ, val$ｋ.optString(is.ᖸ, null));
        }
        if (TextUtils.isEmpty(source)) {
            int counter = ﺙ + 11;
            ﱟ = counter % 128;
            int parity = counter % 2;
            source = ﻛ("", new int[]{}, false).intern();
            int nextCounter = ﺙ + 17;
            ﱟ = nextCounter % 128;
            int nextParity = nextCounter % 2;
        }
        payload.put(is.ｋ, source);
        // An is.ﻛ entry already present in the payload is kept; only an absent one is filled with
        // the source.
        if (!payload.has(is.ﻛ)) {
            payload.put(is.ﻛ, source);
        }
        JSONObject result = val$ﻏ.ﾇ(payload, val$ﻐ, true,
                val$ﻛ.equals(ﻛ("", new int[]{}, false).intern()));
        p.ﾒ(new ah$5$1(this, result));
    }

    // Decodes a string from the static char table: bit mask, rotation, optional reversal, then shift.
    private static String ﻛ(String mask, int[] params, boolean reverse) {
        try {
            byte[] bits = (byte[]) (mask != null ? mask.getBytes("") : mask);
            String result;
            synchronized (h.ｋ) {
                int start = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] table = ﮐ;
                char[] chars = new char[length];
                System.arraycopy(table, start, chars, 0, length);
                if (bits != null) {
                    char[] buffer = new char[length];
                    h.ﾇ = 0;
                    char previous = '\0';
                    while (h.ﾇ < length) {
                        if (bits[h.ﾇ] == 1) {
                            buffer[h.ﾇ] = (char) ((chars[h.ﾇ] << 1) + 1 - previous);
                        } else {
                            buffer[h.ﾇ] = (char) ((chars[h.ﾇ] << 1) - previous);
                        }
                        previous = buffer[h.ﾇ];
                        h.ﾇ++;
                    }
                    chars = buffer;
                }
                // Moves the first rotation chars to the end: length 5 with rotation 2 gives split
                // 3, so abcde becomes cdeab.
                if (rotation > 0) {
                    char[] buffer = new char[length];
                    System.arraycopy(chars, 0, buffer, 0, length);
                    int split = length - rotation;
                    System.arraycopy(buffer, 0, chars, split, rotation);
                    System.arraycopy(buffer, rotation, chars, 0, split);
                }
                if (reverse) {
                    char[] buffer = new char[length];
                    h.ﾇ = 0;
                    while (h.ﾇ < length) {
                        buffer[h.ﾇ] = chars[length - h.ﾇ - 1];
                        h.ﾇ++;
                    }
                    chars = buffer;
                }
                if (shift > 0) {
                    h.ﾇ = 0;
                    while (h.ﾇ < length) {
                        chars[h.ﾇ] = (char) (chars[h.ﾇ] - params[2]);
                        h.ﾇ++;
                    }
                }
                result = new String(chars);
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * The unchecked cast to T lets a checked exception, such as the one getBytes can throw, leave
     * ﻛ unchanged without a throws clause, since erasure removes the cast at run time.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int super$hashCode() {
        return super.hashCode();
    }
}
