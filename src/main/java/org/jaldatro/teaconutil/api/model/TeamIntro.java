/*
 * Team record holding an id, a name and its member users.
 */
package org.jaldatro.teaconutil.api.model;

import java.util.List;

public class TeamIntro {
    public int id;
    public String name;
    public List<UserIntro> members;
}
