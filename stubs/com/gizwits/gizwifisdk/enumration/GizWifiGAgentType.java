// Stand-in for the Gizwits cloud SDK: the Wi-Fi module types onboarding looks for.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiGAgentType {
    /**
     * The SDK lists many more module types.
     */
    GizGAgentESP
}
