package com.sms.model;

import java.io.Serializable;

/**
 * Serializable, so an instance can be passed whole through Intent extras, as the adapters do with
 * "friend".
 */
public class Device implements Serializable {
    public String name;
    public String number;
    public String password;

    /**
     * deviceType and deviceId are package-private. Outside this package they are reachable only
     * through their accessors.
     */
    int deviceType;
    String deviceId;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int type) {
        deviceType = type;
    }

    public void setDeviceId(String id) {
        deviceId = id;
    }

    public String getDeviceId() {
        return deviceId;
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
