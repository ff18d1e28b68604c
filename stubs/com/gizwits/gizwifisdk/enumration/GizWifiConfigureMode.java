// Stand-in for the Gizwits cloud SDK: how a device in configuration mode is given the Wi-Fi network.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiConfigureMode {
    /**
     * The SDK also offers SoftAP mode.
     */
    GizWifiAirLink
}
