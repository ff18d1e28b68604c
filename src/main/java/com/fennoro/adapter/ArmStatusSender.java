/*
 * Writes the ARM_DISARM_LS frame for one device. It reads the device's stored password, turns the
 * first four digits into bytes, and wraps them between a leading 0x02 and a trailing 0x80.
 * DeviceListener schedules it once a pending subscription becomes controllable.
 */
package com.fennoro.adapter;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.fennoro.database.AppPreferences;

import java.util.concurrent.ConcurrentHashMap;

class ArmStatusSender implements Runnable {
    final DeviceListener listener;
    final GizWifiDevice device;

    ArmStatusSender(DeviceListener deviceListener, GizWifiDevice device){
        listener = deviceListener;
        this.device = device;
    }

    @Override
    public void run() {
        String password = AppPreferences.getInstance().getDevicePassword(listener.adapter.context, device.getDid());
        // The stored password must start with four decimal digits, so "1234" gives bytes 1,2,3,4.
        // A shorter value or a non-digit throws here.
        int password0 = Integer.parseInt(password.substring(0, 1));
        int password1 = Integer.parseInt(password.substring(1, 2));
        int password2 = Integer.parseInt(password.substring(2, 3));
        int password3 = Integer.parseInt(password.substring(3, 4));
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
        byte[] bytes = new byte[]{0x02, (byte) password0, (byte) password1, (byte) password2, (byte) password3, (byte) 0x80};
        map.put("ARM_DISARM_LS", bytes);
        // sn 4 tags this write, so ReceiveDataTask can report it if it fails.
        device.write(map, 4);
    }
}
