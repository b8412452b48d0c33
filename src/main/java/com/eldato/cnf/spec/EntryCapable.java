/*
 * Exposes an entry sequence number; DatePicker implements it with its imported EntrySeq.
 */
package com.eldato.cnf.spec;

public interface EntryCapable {

    public int entrySeq();

}
