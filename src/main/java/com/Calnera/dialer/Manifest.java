/*
 * Permission name strings kept as constants in a nested class, so callers reference them instead
 * of retyping literals.
 */
package com.Calnera.dialer;

public final class Manifest {
    public static final class permission {
        public static final String CONFIGURE_SIP = "android.permission.CONFIGURE_SIP";
        public static final String USE_SIP = "android.permission.USE_SIP";
        /**
         * Scoped to the app's own package, unlike the two platform SIP permissions above.
         */
        public static final String C2D_MESSAGE = "com.Calnera.dialer.permission.C2D_MESSAGE";
    }
}
