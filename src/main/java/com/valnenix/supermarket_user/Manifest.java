/*
 * Holds one permission-name string constant, JPUSH_MESSAGE, in the nested permission class.
 */
package com.valnenix.supermarket_user;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.valnenix.supermarket_user.permission.JPUSH_MESSAGE";
    }
}
