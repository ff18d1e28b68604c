// Stand-in for the Gizwits cloud SDK: how much the SDK logs.
package com.gizwits.gizwifisdk.enumration;

public enum GizLogPrintLevel {
    /**
     * The SDK also has quieter levels.
     */
    GizLogPrintAll
}
