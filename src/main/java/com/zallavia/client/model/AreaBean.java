/*
 * Holds the area tree as three nested levels of id and name pairs: provinces, each with cities,
 * each with counties. Only getters exist. The odd key spellings are kept as field names so that
 * the response maps onto them.
 */
package com.zallavia.client.model;

import java.util.List;

/**
 * Provinces with their cities and counties (getArea). The server spells the keys "citys" and
 * "controys".
 */
public class AreaBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String id;
        private String name;
        private List<CitysBean> citys;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Nothing here guarantees a non-null list, so any walk over the tree must check each level
         * before going deeper.
         */
        public List<CitysBean> getCitys() {
            return citys;
        }

        public static class CitysBean {

            private String id;
            private String name;
            private List<ControysBean> controys;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public List<ControysBean> getControys() {
                return controys;
            }

            public static class ControysBean {

                private String id;
                private String name;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
