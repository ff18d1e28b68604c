// Stand-in for the Gizwits cloud SDK: the push service a channel id belongs to.
package com.gizwits.gizwifisdk.enumration;

public enum GizPushType {
    /**
     * The SDK also supports Baidu push.
     */
    GizPushJiGuang
}
