/*
 * Wraps the seat-map response under data, which holds three lists: price grades, grid sizes and
 * the seats. Every value is a String, so a caller parses numbers before laying out the grid.
 */
package com.zallavia.client.model;

import java.util.List;

/**
 * The seat map of a show on the seat system (/happymh/get-seat): grades with prices, the grid size
 * and the seats.
 */
public class SeatDataBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Each list is null, not empty, when its key is missing, so check for null before
         * iterating.
         */
        private List<GradeInfoBean> grade_info;
        private List<OtherInfoBean> other_info;
        private List<TicketsBean> tickets;

        public List<GradeInfoBean> getGrade_info() {
            return grade_info;
        }

        public List<OtherInfoBean> getOther_info() {
            return other_info;
        }

        public List<TicketsBean> getTickets() {
            return tickets;
        }

        public static class GradeInfoBean {

            private String grade;
            private String original;
            private String price;

            public String getGrade() {
                return grade;
            }

            public String getOriginal() {
                return original;
            }

            public String getPrice() {
                return price;
            }
        }

        /**
         * Parse both fields to size the grid: max_x "10" and max_y "20" give 10 rows by 20
         * columns, which is 200 cells.
         */
        public static class OtherInfoBean {

            // rows
            private String max_x;
            // columns
            private String max_y;

            public String getMax_x() {
                return max_x;
            }

            public String getMax_y() {
                return max_y;
            }
        }

        /**
         * One seat with its grade, its price and a free-text remark; each is null when its key is
         * missing.
         */
        public static class TicketsBean {

            private String grade;
            private String price;
            private String seat_remark;

            public String getGrade() {
                return grade;
            }

            public String getPrice() {
                return price;
            }

            public String getSeat_remark() {
                return seat_remark;
            }
        }
    }
}
