/*
 * Holds the custom permission name string for receiving Mi push messages.
 */
package com.telrezo.penguin;

public final class Manifest
{

    public static final class permission
    {

        public static final String MIPUSH_RECEIVE = "com.telrezo.penguin.permission.MIPUSH_RECEIVE";
    }
}
