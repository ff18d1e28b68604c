// Stand-in for the JPush push service: the result of an alias, tag, tag-check or mobile-number
// operation, as JPushMessageReceiver hands it on.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Has no sequence; JPush's result also carries the sequence the call was made with.
 */
public class JPushMessage {

    private final int errorCode;
    private final String alias;
    private final Set<String> tags;
    private final String checkTag;
    private final String mobileNumber;

    public JPushMessage(int errorCode, String alias, Set<String> tags, String checkTag, String mobileNumber) {
        this.errorCode = errorCode;
        this.alias = alias;
        this.tags = tags;
        this.checkTag = checkTag;
        this.mobileNumber = mobileNumber;
    }

    /** 0 when the operation succeeded. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    public String getCheckTag() {
        return checkTag;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }
}
