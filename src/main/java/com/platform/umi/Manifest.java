package com.platform.umi;

public final class Manifest {
    public static final class permission {
        /**
         * The permission name uses the com.mellelia.penguin.core namespace, not this package's.
         */
        public static final String MIPUSH_RECEIVE="com.mellelia.penguin.core.permission.MIPUSH_RECEIVE";
    }
}
