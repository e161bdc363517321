/*
 * Mutable contest record holding an id, a name and a registration start.
 */
package org.jaldatro.teaconutil.api.model;

public class ContestInfo {
    public int id;
    public String name;
    /**
     * Epoch milliseconds.
     */
    public long registerStart;
}
