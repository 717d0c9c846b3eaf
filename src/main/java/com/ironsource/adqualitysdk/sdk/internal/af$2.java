/*
 * Implements ax with a callback that moves values from the object returned by ar.ﻛ().ﭸ() into the
 * enclosing af held in val$ﾇ. It picks a time from that object and records through af.access$36400
 * whether the first reading was nonzero. It then stores two further readings, followed by the time
 * minus each of two values read back from the outer instance.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import android.text.TextUtils;
import android.view.ViewConfiguration;

final class af$2 implements ax {
    private static int ﻐ;
    private static int ﾒ = 1;
    private static char[] ﻛ = {};
    private static long ｋ = 5191029071050645509L;
    private af val$ﾇ;

    af$2(af outer) {
        val$ﾇ = outer;
    }

    @Override
    public final void ﾇ() {
        int zero = 2 % 2;
        ap state = ar.ﻛ().ﭸ();
        long time = state.ﱟ();
        // Only an exact zero takes the fallback, which swaps in ﻏ() and calls kl.ﾇ with two
        // strings built by ｋ; any other reading, negative included, is kept.
        if (time == 0L) {
            int counter = ﾒ + 19;
            ﻐ = counter % 128;
            int parity = counter % 2;
            af.access$36400(val$ﾇ, Boolean.FALSE);
            time = state.ﻏ();
            kl.ﾇ(ｋ((char) (TextUtils.lastIndexOf("", '0', 0) + 1), ViewConfiguration.getLongPressTimeout() >> 16,
                    (ViewConfiguration.getPressedStateDuration() >> 16) + 21).intern(),
                    ｋ((char) ((android.os.Process.myTid() >> 22) + 7165), TextUtils.getOffsetAfter("", 0) + 21,
                    TextUtils.indexOf("", '0') + 34).intern(), null, false);
        } else {
            af.access$36400(val$ﾇ, Boolean.TRUE);
        }
        af.access$53400(val$ﾇ, state.ﺙ());
        af.access$54400(val$ﾇ, state.ﻏ());
        af firstOwner = val$ﾇ;
        // For example, a time of 5000 with 1200 returned by af.access$47600 stores 3800; the
        // second difference works the same way against af.access$49800.
        af.access$52000(firstOwner, time - af.access$47600(firstOwner));
        af secondOwner = val$ﾇ;
        af.access$49100(secondOwner, time - af.access$49800(secondOwner));
        int next = ﻐ + 5;
        ﾒ = next % 128;
        if (next % 2 == 0) {
            ((af$2) null).super$hashCode();
            throw null;
        }
    }

    // Decodes a string from the static char table by XOR with the seed and key.
    private static String ｋ(char key, int offset, int length) {
        String result;
        synchronized (c.ﻐ) {
            char[] chars = new char[length];
            c.ﾇ = 0;
            while (c.ﾇ < length) {
                chars[c.ﾇ] = (char) (int) (ﻛ[c.ﾇ + offset] ^ c.ﾇ * ｋ ^ key);
                c.ﾇ++;
            }
            result = new String(chars);
        }
        return result;
    }

    private int super$hashCode() {
        return super.hashCode();
    }
}
