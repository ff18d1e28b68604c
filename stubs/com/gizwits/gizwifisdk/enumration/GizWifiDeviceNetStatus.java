// Stand-in for the Gizwits cloud SDK: a device's connection state as the app reads it.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiDeviceNetStatus {
    /**
     * The SDK also reports offline and unavailable.
     */
    GizDeviceOnline,
    GizDeviceControlled
}
