/*
 * Stand-in for RongCloud IM 2.x io.rong.imlib.model.Group, which no registry serves: a chat group's
 * id and name (the app keeps groups in utils/GroupCache and reads the name).
 */
package io.rong.imlib.model;

public class Group {
    private final String id;
    private final String name;

    public Group(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
