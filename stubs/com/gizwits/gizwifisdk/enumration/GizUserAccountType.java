// Stand-in for the Gizwits cloud SDK: the kind of user name an account is registered under.
package com.gizwits.gizwifisdk.enumration;

public enum GizUserAccountType {
    /**
     * The SDK also has a normal account type.
     */
    GizUserEmail,
    GizUserPhone
}
