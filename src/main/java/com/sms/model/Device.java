/*
 * Holds one device entry: display name, number, password, a row id and a username, each behind a
 * plain getter and setter. It is Serializable so the adapters can place it in an Intent as the
 * "friend" extra.
 */
package com.sms.model;

import java.io.Serializable;

public class Device implements Serializable {
    /**
     * These three fields are public, so code anywhere can read and write them directly as well as
     * through the accessors.
     */
    public String name;
    public String number;
    public String password;

    /**
     * id and username are package-private. Outside this package they are reachable only
     * through their accessors.
     */
    int id;
    String username;

    public int getId() {
        return id;
    }

    public void setId(int rowId) {
        id = rowId;
    }

    public void setUsername(String name) {
        username = name;
    }

    public String getUsername() {
        return username;
    }

    public void setName(String mName) {
        name = mName;
    }

    public String getName() {
        return name;
    }

    public void setNumber(String mNumber) {
        number = mNumber;
    }

    public String getNumber() {
        return number;
    }

    public void setPassword(String mPassword) {
        password = mPassword;
    }

    public String getPassword() {
        return password;
    }

}
