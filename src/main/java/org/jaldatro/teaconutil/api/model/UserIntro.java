/*
 * Minimal user record holding a numeric id and a display name.
 */
package org.jaldatro.teaconutil.api.model;

public class UserIntro {
    public int id;
    public String name;
}
