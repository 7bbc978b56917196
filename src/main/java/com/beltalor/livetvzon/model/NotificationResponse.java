/*
 * Holds a status flag and a notification list; with no annotations, a Gson mapping would key them
 * by field name.
 */
package com.beltalor.livetvzon.model;

import java.util.List;

public class NotificationResponse {

    private boolean status;
    private List<NotificationItem> notifications;

    public boolean isStatus() {
        return status;
    }

    public List<NotificationItem> getNotifications() {
        return notifications;
    }
}
