/*
 * Holds two named int constants whose values share the high half 0x7f0d.
 */
package com.eldato.android.resources;

public final class IdResources {
    public final static int home = 0x7f0d0000;
    public final static int logon = 0x7f0d0001;
}
