// Stand-in for the Alibaba JAQ security SDK (vendor download with native code, not served by any
// registry): SDK start-up. Records the application context that SecurityStorage and
// SecurityCipher fall back to when they are given none.
package com.alibaba.wireless.security.jaq;

import android.content.Context;

public final class SecurityInit {

    private static volatile Context applicationContext;

    private SecurityInit() {
    }

    public static int Initialize(Context context) throws JAQException {
        if (context == null) {
            throw new JAQException("context is null", JAQException.ERROR_INVALID_PARAM);
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
        // Fails early, as the vendor SDK does, when the platform cannot do the work.
        AesCodec.checkAvailable();
        return 0;
    }

    static Context contextOr(Context given) throws JAQException {
        Context context = given != null ? given : applicationContext;
        if (context == null) {
            throw new JAQException("no context: call SecurityInit.Initialize first",
                    JAQException.ERROR_INVALID_PARAM);
        }
        return context;
    }
}
