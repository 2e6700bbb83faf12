/*
 * Public-field holder for one message with sender, recipient, subject, body, link, creation string
 * and read flag.
 */
package com.syrirex.ramaindonesiashinta.Model;

public class Message {
    /**
     * Boxed Integer ids may be null, and unboxing a null one into an int throws
     * NullPointerException.
     */
    public Integer id;
    public Integer fromUserId;
    public Integer toUserId;
    public String fromUserUsername;
    public String fromUserFullname;
    public String subject;
    public String message;
    public String url;
    public String created;
    public boolean isRead;
}
