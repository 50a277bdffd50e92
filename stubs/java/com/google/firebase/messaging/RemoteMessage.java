/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (Firebase is not served), written for this
 * project: the members the app reads, and a constructor to make one.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String messageId;
    private final String messageType;
    private final long sentTime;
    private final Map<String, String> data;

    public RemoteMessage(String messageId, String messageType, long sentTime, Map<String, String> data) {
        this.messageId = messageId;
        this.messageType = messageType;
        this.sentTime = sentTime;
        this.data = data == null ? new HashMap<String, String>() : data;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public long getSentTime() {
        return sentTime;
    }

    public Map<String, String> getData() {
        return data;
    }
}
