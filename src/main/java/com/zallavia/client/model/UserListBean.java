/*
 * Holds the parsed ticket holders, each ListBean carrying an id, name and id card number as
 * strings. Both classes implement Serializable with a fixed version, so the list can travel whole
 * as one serialized object.
 */
package com.zallavia.client.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's ticket holders (USERLIST): {"list":[{id, name, id_card}]}.
 */
public class UserListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Declared as the List interface, so serializing succeeds only when the list object held here
     * is itself serializable.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private String name;
        private String id_card;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getId_card() {
            return id_card;
        }
    }
}
