/*
 * Carries the result of a version-update check: whether an update is offered, its UpdateContent
 * details and a system notification text, all behind plain accessors.
 */
package com.zallavia.client.model;

import com.zallavia.client.processactivity.UpdateContent;

/**
 *  版本更新JavaBean
 */
public class UpdatePacket {

    /**
     * This primitive defaults to false, so getUpdate reports no update until it is set.
     */
    private boolean update;
    private UpdateContent content;
    private String system_notification;


    public boolean getUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public UpdateContent getContent() {
        return content;
    }

    public void setContent(UpdateContent content) {
        this.content = content;
    }

    public String getSystem_notification() {
        return system_notification;
    }

    public void setSystem_notification(String system_notification) {
        this.system_notification = system_notification;
    }

}
