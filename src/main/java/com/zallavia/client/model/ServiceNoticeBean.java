/*
 * Holds the service-guarantee notes as pairs of title and content. The list and both strings stay
 * null when their keys are absent, and there are no setters.
 */
package com.zallavia.client.model;

import java.util.List;

/**
 * Service-guarantee notes (getNoticeMessage): {"list":[{title, content}]}.
 */
public class ServiceNoticeBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
