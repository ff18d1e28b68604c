/*
 * Plain holder for one message row: id, text and owning user.
 */
package com.fennoro.database;

public class MessageRecord {
    public int id;
    public String messageData;
    public String activeUser;

    public MessageRecord() {
    }
}
