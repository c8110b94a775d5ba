package com.zallavia.client.improve.bean;

/**
 * The notices shown in the tips dialog: buying notices and kind reminders, each a title and a text.
 */
public class ShowBean {

    public static class BuyNoticeBean {

        private String title;
        private String content;

        public BuyNoticeBean(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    public static class LoveNoticeBean {

        private String title;
        private String content;

        public LoveNoticeBean(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
