/*
 * Holds five int constants that share the high half 0x7f0e and whose low halves run 0 through 4 in
 * order.
 */
package com.eldato.android.resources;

public final class RawResources {
    public final static int beep = 0x7f0e0000;
    public final static int gml_challenge_email = 0x7f0e0001;
    public final static int gml_challenge_enter_password = 0x7f0e0002;
    public final static int gml_challenge_user_messages = 0x7f0e0003;
    public final static int zxing_beep = 0x7f0e0004;
}
