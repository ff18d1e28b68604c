/*
 * Gives its subclasses a shared activity base for screens driven by the Gizwits WiFi SDK. It
 * counts resumed instances, installs one SDK listener on each resume and forwards its callbacks to
 * no-op hooks that subclasses override. It also turns SDK error codes into localized text, wires
 * an optional back button, and stops sound on any touch. It retries a failed push channel bind
 * after one second by refreshing the JPush alias and binding again. Subclasses call
 * setContentView(int) in onCreate, which inflates the layout, hooks up the back button and only
 * then calls initViews, so views exist when initViews runs.
 */
package com.fennoro.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.fennoro.R;
import com.fennoro.database.AppPreferences;
import com.fennoro.util.SoundPlayer;

import java.util.List;
import java.util.Set;

/**
 * Implements View.OnClickListener so subclasses can pass this to setOnClickListener and handle
 * clicks in one overridden onClick. The abstract initViews forces every subclass to supply view
 * setup.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Bound to the main looper, so the delayed retry posted from didChannelIDBind always runs on
     * the UI thread, whatever thread the SDK called back on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null when the inflated layout has no view with id image_back_button; subclasses must
     * check before using it.
     */
    protected ImageView backButton;
    /**
     * Assigned in onCreate, so it is null before then; the SDK callbacks and the delayed retry
     * read it to reach preferences and JPush.
     */
    protected Context context;
    // 记录前台Activity的个数
    public static int activeCount;

    /**
     * Maps a GizWifiErrorCode to a string resource of the same name, falling back to
     * UNKNOWN_ERROR. Switching on an enum throws NullPointerException for a null argument, so
     * errCode must not be null. GIZ_SDK_SUCCESS has no case, so passing it returns the
     * UNKNOWN_ERROR text rather than a success message.
     */
    public String getErrorMessage(GizWifiErrorCode errCode) {
        // Preloads the fallback text so the result is set even before the switch runs; the default
        // branch assigns the same text again.
        String errorMessage = (String) this.getText(R.string.UNKNOWN_ERROR);
        // Each case reads exactly one resource and breaks, so no case falls through into the next;
        // adding a code needs both a case here and a matching string resource.
        switch (errCode) {
            // The GIZ_SDK_ cases cover codes raised on the client side of the SDK, from parameter
            // checks through connection, daemon and data point problems.
            case GIZ_SDK_PARAM_FORM_INVALID:
                errorMessage = (String) getText(R.string.GIZ_SDK_PARAM_FORM_INVALID);
                break;
            case GIZ_SDK_CLIENT_NOT_AUTHEN:
                errorMessage = (String) getText(R.string.GIZ_SDK_CLIENT_NOT_AUTHEN);
                break;
            case GIZ_SDK_CLIENT_VERSION_INVALID:
                errorMessage = (String) getText(R.string.GIZ_SDK_CLIENT_VERSION_INVALID);
                break;
            case GIZ_SDK_UDP_PORT_BIND_FAILED:
                errorMessage = (String) getText(R.string.GIZ_SDK_UDP_PORT_BIND_FAILED);
                break;
            case GIZ_SDK_DAEMON_EXCEPTION:
                errorMessage = (String) getText(R.string.GIZ_SDK_DAEMON_EXCEPTION);
                break;
            case GIZ_SDK_PARAM_INVALID:
                errorMessage = (String) getText(R.string.GIZ_SDK_PARAM_INVALID);
                break;
            case GIZ_SDK_APPID_LENGTH_ERROR:
                errorMessage = (String) getText(R.string.GIZ_SDK_APPID_LENGTH_ERROR);
                break;
            case GIZ_SDK_LOG_PATH_INVALID:
                errorMessage = (String) getText(R.string.GIZ_SDK_LOG_PATH_INVALID);
                break;
            case GIZ_SDK_LOG_LEVEL_INVALID:
                errorMessage = (String) getText(R.string.GIZ_SDK_LOG_LEVEL_INVALID);
                break;
            case GIZ_SDK_DEVICE_CONFIG_SEND_FAILED:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_CONFIG_SEND_FAILED);
                break;
            case GIZ_SDK_DEVICE_CONFIG_IS_RUNNING:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING);
                break;
            case GIZ_SDK_DEVICE_CONFIG_TIMEOUT:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_CONFIG_TIMEOUT);
                break;
            case GIZ_SDK_DEVICE_DID_INVALID:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_DID_INVALID);
                break;
            case GIZ_SDK_DEVICE_MAC_INVALID:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_MAC_INVALID);
                break;
            case GIZ_SDK_DEVICE_PASSCODE_INVALID:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_PASSCODE_INVALID);
                break;
            case GIZ_SDK_DEVICE_NOT_SUBSCRIBED:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_NOT_SUBSCRIBED);
                break;
            case GIZ_SDK_DEVICE_NO_RESPONSE:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_NO_RESPONSE);
                break;
            case GIZ_SDK_DEVICE_NOT_READY:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_NOT_READY);
                break;
            case GIZ_SDK_DEVICE_NOT_BINDED:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_NOT_BINDED);
                break;
            case GIZ_SDK_DEVICE_CONTROL_WITH_INVALID_COMMAND:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_CONTROL_WITH_INVALID_COMMAND);
                break;
            case GIZ_SDK_DEVICE_GET_STATUS_FAILED:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_GET_STATUS_FAILED);
                break;
            case GIZ_SDK_DEVICE_CONTROL_VALUE_TYPE_ERROR:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_CONTROL_VALUE_TYPE_ERROR);
                break;
            case GIZ_SDK_DEVICE_CONTROL_VALUE_OUT_OF_RANGE:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_CONTROL_VALUE_OUT_OF_RANGE);
                break;
            case GIZ_SDK_DEVICE_CONTROL_NOT_WRITABLE_COMMAND:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_CONTROL_NOT_WRITABLE_COMMAND);
                break;
            case GIZ_SDK_BIND_DEVICE_FAILED:
                errorMessage = (String) getText(R.string.GIZ_SDK_BIND_DEVICE_FAILED);
                break;
            case GIZ_SDK_UNBIND_DEVICE_FAILED:
                errorMessage = (String) getText(R.string.GIZ_SDK_UNBIND_DEVICE_FAILED);
                break;
            case GIZ_SDK_DNS_FAILED:
                errorMessage = (String) getText(R.string.GIZ_SDK_DNS_FAILED);
                break;
            // Not every mapped code is a failure; this one and GIZ_SDK_START_SUCCESS also get
            // their own text, so a caller should not treat a non-fallback message as proof of an
            // error.
            case GIZ_SDK_M2M_CONNECTION_SUCCESS:
                errorMessage = (String) getText(R.string.GIZ_SDK_M2M_CONNECTION_SUCCESS);
                break;
            case GIZ_SDK_SET_SOCKET_NON_BLOCK_FAILED:
                errorMessage = (String) getText(R.string.GIZ_SDK_SET_SOCKET_NON_BLOCK_FAILED);
                break;
            case GIZ_SDK_CONNECTION_TIMEOUT:
                errorMessage = (String) getText(R.string.GIZ_SDK_CONNECTION_TIMEOUT);
                break;
            case GIZ_SDK_CONNECTION_REFUSED:
                errorMessage = (String) getText(R.string.GIZ_SDK_CONNECTION_REFUSED);
                break;
            case GIZ_SDK_CONNECTION_ERROR:
                errorMessage = (String) getText(R.string.GIZ_SDK_CONNECTION_ERROR);
                break;
            case GIZ_SDK_CONNECTION_CLOSED:
                errorMessage = (String) getText(R.string.GIZ_SDK_CONNECTION_CLOSED);
                break;
            case GIZ_SDK_SSL_HANDSHAKE_FAILED:
                errorMessage = (String) getText(R.string.GIZ_SDK_SSL_HANDSHAKE_FAILED);
                break;
            case GIZ_SDK_DEVICE_LOGIN_VERIFY_FAILED:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_LOGIN_VERIFY_FAILED);
                break;
            case GIZ_SDK_INTERNET_NOT_REACHABLE:
                errorMessage = (String) getText(R.string.GIZ_SDK_INTERNET_NOT_REACHABLE);
                break;
            case GIZ_SDK_HTTP_ANSWER_FORMAT_ERROR:
                errorMessage = (String) getText(R.string.GIZ_SDK_HTTP_ANSWER_FORMAT_ERROR);
                break;
            case GIZ_SDK_HTTP_ANSWER_PARAM_ERROR:
                errorMessage = (String) getText(R.string.GIZ_SDK_HTTP_ANSWER_PARAM_ERROR);
                break;
            case GIZ_SDK_HTTP_SERVER_NO_ANSWER:
                errorMessage = (String) getText(R.string.GIZ_SDK_HTTP_SERVER_NO_ANSWER);
                break;
            case GIZ_SDK_HTTP_REQUEST_FAILED:
                errorMessage = (String) getText(R.string.GIZ_SDK_HTTP_REQUEST_FAILED);
                break;
            case GIZ_SDK_OTHERWISE:
                errorMessage = (String) getText(R.string.GIZ_SDK_OTHERWISE);
                break;
            case GIZ_SDK_MEMORY_MALLOC_FAILED:
                errorMessage = (String) getText(R.string.GIZ_SDK_MEMORY_MALLOC_FAILED);
                break;
            case GIZ_SDK_THREAD_CREATE_FAILED:
                errorMessage = (String) getText(R.string.GIZ_SDK_THREAD_CREATE_FAILED);
                break;
            case GIZ_SDK_TOKEN_INVALID:
                errorMessage = (String) getText(R.string.GIZ_SDK_TOKEN_INVALID);
                break;
            case GIZ_SDK_GROUP_ID_INVALID:
                errorMessage = (String) getText(R.string.GIZ_SDK_GROUP_ID_INVALID);
                break;
            case GIZ_SDK_GROUP_PRODUCTKEY_INVALID:
                errorMessage = (String) getText(R.string.GIZ_SDK_GROUP_PRODUCTKEY_INVALID);
                break;
            case GIZ_SDK_DATAPOINT_NOT_DOWNLOAD:
                errorMessage = (String) getText(R.string.GIZ_SDK_DATAPOINT_NOT_DOWNLOAD);
                break;
            case GIZ_SDK_DATAPOINT_SERVICE_UNAVAILABLE:
                errorMessage = (String) getText(R.string.GIZ_SDK_DATAPOINT_SERVICE_UNAVAILABLE);
                break;
            case GIZ_SDK_DATAPOINT_PARSE_FAILED:
                errorMessage = (String) getText(R.string.GIZ_SDK_DATAPOINT_PARSE_FAILED);
                break;
            case GIZ_SDK_APK_CONTEXT_IS_NULL:
                errorMessage = (String) getText(R.string.GIZ_SDK_APK_CONTEXT_IS_NULL);
                break;
            case GIZ_SDK_APK_PERMISSION_NOT_SET:
                errorMessage = (String) getText(R.string.GIZ_SDK_APK_PERMISSION_NOT_SET);
                break;
            case GIZ_SDK_CHMOD_DAEMON_REFUSED:
                errorMessage = (String) getText(R.string.GIZ_SDK_CHMOD_DAEMON_REFUSED);
                break;
            case GIZ_SDK_EXEC_DAEMON_FAILED:
                errorMessage = (String) getText(R.string.GIZ_SDK_EXEC_DAEMON_FAILED);
                break;
            case GIZ_SDK_EXEC_CATCH_EXCEPTION:
                errorMessage = (String) getText(R.string.GIZ_SDK_EXEC_CATCH_EXCEPTION);
                break;
            case GIZ_SDK_APPID_IS_EMPTY:
                errorMessage = (String) getText(R.string.GIZ_SDK_APPID_IS_EMPTY);
                break;
            case GIZ_SDK_UNSUPPORTED_API:
                errorMessage = (String) getText(R.string.GIZ_SDK_UNSUPPORTED_API);
                break;
            case GIZ_SDK_REQUEST_TIMEOUT:
                errorMessage = (String) getText(R.string.GIZ_SDK_REQUEST_TIMEOUT);
                break;
            case GIZ_SDK_DAEMON_VERSION_INVALID:
                errorMessage = (String) getText(R.string.GIZ_SDK_DAEMON_VERSION_INVALID);
                break;
            case GIZ_SDK_PHONE_NOT_CONNECT_TO_SOFTAP_SSID:
                errorMessage = (String) getText(R.string.GIZ_SDK_PHONE_NOT_CONNECT_TO_SOFTAP_SSID);
                break;
            case GIZ_SDK_DEVICE_CONFIG_SSID_NOT_MATCHED:
                errorMessage = (String) getText(R.string.GIZ_SDK_DEVICE_CONFIG_SSID_NOT_MATCHED);
                break;
            case GIZ_SDK_NOT_IN_SOFTAPMODE:
                errorMessage = (String) getText(R.string.GIZ_SDK_NOT_IN_SOFTAPMODE);
                break;
            case GIZ_SDK_RAW_DATA_TRANSMIT:
                errorMessage = (String) getText(R.string.GIZ_SDK_RAW_DATA_TRANSMIT);
                break;
            case GIZ_SDK_PRODUCT_IS_DOWNLOADING:
                errorMessage = (String) getText(R.string.GIZ_SDK_PRODUCT_IS_DOWNLOADING);
                break;
            case GIZ_SDK_START_SUCCESS:
                errorMessage = (String) getText(R.string.GIZ_SDK_START_SUCCESS);
                break;
            // The GIZ_SITE_ cases follow, then GIZ_OPENAPI_ from here on and GIZ_PUSHAPI_ near the
            // end; each group still maps by identical name.
            case GIZ_SITE_PRODUCTKEY_INVALID:
                errorMessage = (String) getText(R.string.GIZ_SITE_PRODUCTKEY_INVALID);
                break;
            case GIZ_SITE_DATAPOINTS_NOT_DEFINED:
                errorMessage = (String) getText(R.string.GIZ_SITE_DATAPOINTS_NOT_DEFINED);
                break;
            case GIZ_SITE_DATAPOINTS_NOT_MALFORME:
                errorMessage = (String) getText(R.string.GIZ_SITE_DATAPOINTS_NOT_MALFORME);
                break;
            case GIZ_OPENAPI_MAC_ALREADY_REGISTERED:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_MAC_ALREADY_REGISTERED);
                break;
            case GIZ_OPENAPI_PRODUCT_KEY_INVALID:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_PRODUCT_KEY_INVALID);
                break;
            case GIZ_OPENAPI_APPID_INVALID:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_APPID_INVALID);
                break;
            case GIZ_OPENAPI_TOKEN_INVALID:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_TOKEN_INVALID);
                break;
            case GIZ_OPENAPI_USER_NOT_EXIST:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_USER_NOT_EXIST);
                break;
            case GIZ_OPENAPI_TOKEN_EXPIRED:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_TOKEN_EXPIRED);
                break;
            case GIZ_OPENAPI_M2M_ID_INVALID:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_M2M_ID_INVALID);
                break;
            case GIZ_OPENAPI_SERVER_ERROR:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_SERVER_ERROR);
                break;
            case GIZ_OPENAPI_CODE_EXPIRED:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_CODE_EXPIRED);
                break;
            case GIZ_OPENAPI_CODE_INVALID:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_CODE_INVALID);
                break;
            case GIZ_OPENAPI_SANDBOX_SCALE_QUOTA_EXHAUSTED:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_SANDBOX_SCALE_QUOTA_EXHAUSTED);
                break;
            case GIZ_OPENAPI_PRODUCTION_SCALE_QUOTA_EXHAUSTED:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_PRODUCTION_SCALE_QUOTA_EXHAUSTED);
                break;
            case GIZ_OPENAPI_PRODUCT_HAS_NO_REQUEST_SCALE:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_PRODUCT_HAS_NO_REQUEST_SCALE);
                break;
            case GIZ_OPENAPI_DEVICE_NOT_FOUND:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_DEVICE_NOT_FOUND);
                break;
            case GIZ_OPENAPI_FORM_INVALID:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_FORM_INVALID);
                break;
            case GIZ_OPENAPI_DID_PASSCODE_INVALID:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_DID_PASSCODE_INVALID);
                break;
            case GIZ_OPENAPI_DEVICE_NOT_BOUND:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_DEVICE_NOT_BOUND);
                break;
            case GIZ_OPENAPI_PHONE_UNAVALIABLE:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_PHONE_UNAVALIABLE);
                break;
            case GIZ_OPENAPI_USERNAME_UNAVALIABLE:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_USERNAME_UNAVALIABLE);
                break;
            case GIZ_OPENAPI_USERNAME_PASSWORD_ERROR:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_USERNAME_PASSWORD_ERROR);
                break;
            case GIZ_OPENAPI_SEND_COMMAND_FAILED:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_SEND_COMMAND_FAILED);
                break;
            case GIZ_OPENAPI_EMAIL_UNAVALIABLE:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_EMAIL_UNAVALIABLE);
                break;
            case GIZ_OPENAPI_DEVICE_DISABLED:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_DEVICE_DISABLED);
                break;
            case GIZ_OPENAPI_FAILED_NOTIFY_M2M:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_FAILED_NOTIFY_M2M);
                break;
            case GIZ_OPENAPI_ATTR_INVALID:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_ATTR_INVALID);
                break;
            case GIZ_OPENAPI_USER_INVALID:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_USER_INVALID);
                break;
            case GIZ_OPENAPI_FIRMWARE_NOT_FOUND:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_FIRMWARE_NOT_FOUND);
                break;
            case GIZ_OPENAPI_JD_PRODUCT_NOT_FOUND:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_JD_PRODUCT_NOT_FOUND);
                break;
            case GIZ_OPENAPI_DATAPOINT_DATA_NOT_FOUND:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_DATAPOINT_DATA_NOT_FOUND);
                break;
            case GIZ_OPENAPI_SCHEDULER_NOT_FOUND:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_SCHEDULER_NOT_FOUND);
                break;
            case GIZ_OPENAPI_QQ_OAUTH_KEY_INVALID:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_QQ_OAUTH_KEY_INVALID);
                break;
            case GIZ_OPENAPI_OTA_SERVICE_OK_BUT_IN_IDLE:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_OTA_SERVICE_OK_BUT_IN_IDLE);
                break;
            case GIZ_OPENAPI_BT_FIRMWARE_UNVERIFIED:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_BT_FIRMWARE_UNVERIFIED);
                break;
            case GIZ_OPENAPI_BT_FIRMWARE_NOTHING_TO_UPGRADE:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_BT_FIRMWARE_NOTHING_TO_UPGRADE);
                break;
            case GIZ_OPENAPI_SAVE_KAIROSDB_ERROR:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_SAVE_KAIROSDB_ERROR);
                break;
            case GIZ_OPENAPI_EVENT_NOT_DEFINED:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_EVENT_NOT_DEFINED);
                break;
            case GIZ_OPENAPI_SEND_SMS_FAILED:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_SEND_SMS_FAILED);
                break;
            case GIZ_OPENAPI_NOT_ALLOWED_CALL_API:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_NOT_ALLOWED_CALL_API);
                break;
            case GIZ_OPENAPI_BAD_QRCODE_CONTENT:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_BAD_QRCODE_CONTENT);
                break;
            case GIZ_OPENAPI_REQUEST_THROTTLED:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_REQUEST_THROTTLED);
                break;
            case GIZ_OPENAPI_DEVICE_OFFLINE:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_DEVICE_OFFLINE);
                break;
            case GIZ_OPENAPI_TIMESTAMP_INVALID:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_TIMESTAMP_INVALID);
                break;
            case GIZ_OPENAPI_SIGNATURE_INVALID:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_SIGNATURE_INVALID);
                break;
            case GIZ_OPENAPI_DEPRECATED_API:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_DEPRECATED_API);
                break;
            case GIZ_OPENAPI_RESERVED:
                errorMessage = (String) getText(R.string.GIZ_OPENAPI_RESERVED);
                break;
            // The GIZ_PUSHAPI_ cases are the last explicit ones; any enum constant not listed
            // above, including ones added in later SDK releases, reaches default.
            case GIZ_PUSHAPI_BODY_JSON_INVALID:
                errorMessage = (String) getText(R.string.GIZ_PUSHAPI_BODY_JSON_INVALID);
                break;
            case GIZ_PUSHAPI_DATA_NOT_EXIST:
                errorMessage = (String) getText(R.string.GIZ_PUSHAPI_DATA_NOT_EXIST);
                break;
            case GIZ_PUSHAPI_NO_CLIENT_CONFIG:
                errorMessage = (String) getText(R.string.GIZ_PUSHAPI_NO_CLIENT_CONFIG);
                break;
            case GIZ_PUSHAPI_NO_SERVER_DATA:
                errorMessage = (String) getText(R.string.GIZ_PUSHAPI_NO_SERVER_DATA);
                break;
            case GIZ_PUSHAPI_GIZWITS_APPID_EXIST:
                errorMessage = (String) getText(R.string.GIZ_PUSHAPI_GIZWITS_APPID_EXIST);
                break;
            case GIZ_PUSHAPI_PARAM_ERROR:
                errorMessage = (String) getText(R.string.GIZ_PUSHAPI_PARAM_ERROR);
                break;
            case GIZ_PUSHAPI_AUTH_KEY_INVALID:
                errorMessage = (String) getText(R.string.GIZ_PUSHAPI_AUTH_KEY_INVALID);
                break;
            case GIZ_PUSHAPI_APPID_OR_TOKEN_ERROR:
                errorMessage = (String) getText(R.string.GIZ_PUSHAPI_APPID_OR_TOKEN_ERROR);
                break;
            case GIZ_PUSHAPI_TYPE_PARAM_ERROR:
                errorMessage = (String) getText(R.string.GIZ_PUSHAPI_TYPE_PARAM_ERROR);
                break;
            case GIZ_PUSHAPI_ID_PARAM_ERROR:
                errorMessage = (String) getText(R.string.GIZ_PUSHAPI_ID_PARAM_ERROR);
                break;
            case GIZ_PUSHAPI_APPKEY_SECRETKEY_INVALID:
                errorMessage = (String) getText(R.string.GIZ_PUSHAPI_APPKEY_SECRETKEY_INVALID);
                break;
            case GIZ_PUSHAPI_CHANNELID_ERROR_INVALID:
                errorMessage = (String) getText(R.string.GIZ_PUSHAPI_CHANNELID_ERROR_INVALID);
                break;
            case GIZ_PUSHAPI_PUSH_ERROR:
                errorMessage = (String) getText(R.string.GIZ_PUSHAPI_PUSH_ERROR);
                break;
            // Catches every code without its own case, for example GIZ_SDK_SUCCESS, and yields the
            // UNKNOWN_ERROR text.
            default:
                errorMessage = (String) getText(R.string.UNKNOWN_ERROR);
                break;
        }
        // The result is the string read from resources for the current locale, so the same code
        // yields different text under different languages.
        return errorMessage;
    }

    /**
     * Empty by default so a subclass that registers this as a listener but ignores some views does
     * nothing for them; the back button uses its own listener and does not pass through here.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Starts the target with a plain explicit intent carrying no extras or flags; callers that
     * need data or a cleared back stack must build their own intent.
     */
    protected void openActivity(Class<?> pClass) {
        Intent intent = new Intent(this, pClass);
        startActivity(intent);
    }

    /**
     * Only stores the context; subclasses set their layout after calling super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, as Android requires; otherwise the framework throws
        // SuperNotCalledException.
        super.onCreate(savedInstanceState);
        // Set here, after super.onCreate, so that it is non-null by the time onResume installs the
        // listener that reads it.
        context = this;
    }

    /**
     * Pairs with onPause: each resume adds one and each pause subtracts one, so activeCount counts
     * BaseActivity subclasses currently resumed across the whole app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Android pauses the old activity before resuming the new one, so moving from A to B takes
        // the count 1, then 0, then 1. A value of zero means no subclass is in the foreground. The
        // field is static and is only touched from lifecycle callbacks on the main thread.
        activeCount++;
        // The SDK singleton holds a single listener, so each resume takes over callbacks for this
        // activity. Nothing clears it on pause, so callbacks keep going to the last resumed
        // activity until another one resumes.
        GizWifiSDK.sharedInstance().setListener(sdkListener);
    }

    /**
     * 设置子类的视图，初始化返回按钮
     */
    @Override
    public void setContentView(int layoutResID) {
        // The layout must be inflated before findViewById, or the lookup below would always return
        // null.
        super.setContentView(layoutResID);

        // 初始化返回按钮
        backButton = (ImageView) findViewById(R.id.image_back_button);
        // Layouts without a back button are allowed; the null check skips wiring for them.
        if (backButton != null) {

            // Uses its own listener instead of this, so the back button keeps working even if a
            // subclass overrides onClick without calling super.
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Qualified with BaseActivity.this because inside the anonymous listener a
                    // bare finish would not resolve to the activity.
                    BaseActivity.this.finish();
                }
            });
        }

        // Called after inflation and back-button setup, so subclasses can look up their views
        // here. Only this int overload is overridden, so setContentView(View) and the other
        // overloads never call initViews.
        initViews();

    }

    /**
     * Intercepts every touch before any view sees it, so touching anywhere on the screen silences
     * sound started through SoundPlayer.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every motion event, including each move and up, not only on the first press;
        // stop is called on the shared SoundPlayer instance, whatever started playback.
        SoundPlayer.getInstance(this).stop();
        // Returns the normal dispatch result, so touch handling of the views is unchanged apart
        // from stopping playback.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        // Undoes the increment from onResume; since the two always run in pairs for one instance,
        // the counter returns to its earlier value once this activity leaves the foreground.
        super.onPause();
        activeCount--;
    }

    /**
     * 子类需要重写来初始化界面元素
     */
    protected abstract void initViews();

    /**
     * Hooks from here to onDeviceUnbound do nothing by default. A subclass overrides only the ones
     * it needs and receives them only while it is the most recently resumed activity.
     */
    protected void onSmsCodeRequested(GizWifiErrorCode result, String token) {
    }

    protected void onUserRegistered(GizWifiErrorCode result, String uid, String token) {
    }

    protected void onUserLogin(GizWifiErrorCode result, String uid, String token) {
    }

    protected void onUserPasswordChanged(GizWifiErrorCode result) {
    }

    /**
     * Receives the outcome of onboarding with the mac, did and productKey the SDK reports; check
     * result before trusting the other values.
     */
    protected void onDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
    }

    /**
     * deviceList comes straight from the SDK callback, and the list is passed on as the SDK
     * delivers it.
     */
    protected void onDeviceDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
    }

    protected void onDeviceUnbound(GizWifiErrorCode result, String did) {
    }

    /**
     * SDK回调监听，转发给子类的回调方法
     */
    GizWifiSDKListener sdkListener = new GizWifiSDKListener() {

        // Each of the seven overrides from here to didUnbindDevice only forwards its arguments
        // unchanged to the matching protected hook; none of them runs any logic of its own.
        @Override
        public void didRequestSendPhoneSMSCode(GizWifiErrorCode result, String token) {
            onSmsCodeRequested(result, token);
        }

        @Override
        public void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
            onUserRegistered(result, uid, token);
        }

        @Override
        public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
            onUserLogin(result, uid, token);
        }

        @Override
        public void didChangeUserPassword(GizWifiErrorCode result) {
            onUserPasswordChanged(result);
        }

        @Override
        public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
            onDeviceOnboarding(result, mac, did, productKey);
        }

        @Override
        public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
            onDeviceDiscovered(result, deviceList);
        }

        @Override
        public void didUnbindDevice(GizWifiErrorCode result, String did) {
            onDeviceUnbound(result, did);
        }

        // Handles the result of binding the push channel ID. Unlike the other callbacks it has no
        // hook, so subclasses cannot see it; success only logs, and failure may schedule a retry.
        @Override
        public void didChannelIDBind(GizWifiErrorCode result) {
            // Logs every result, success or failure, at error level under the tag my.
            Log.e("my", "didChannelIDBind:" + result);
            // Only a failed bind leads to a retry; GIZ_SDK_SUCCESS ends here after logging.
            if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                // A retry needs a stored login, so both the recent uid and the recent token must
                // be non-empty. Calling equals on the returned values requires the preference
                // getters to return non-null strings, or this line throws.
                if (!AppPreferences.getInstance().getRecentLoginUid(context).equals("")
                        && !AppPreferences.getInstance().getRecentLoginToken(context).equals("")) {
                    // Waits 1000 ms on the main-thread handler before rebinding. Nothing in this
                    // class removes the posted runnable, so it still runs if the activity pauses
                    // in that second.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Reads the JPush registration ID when the runnable runs rather than
                            // when the failure arrived, so the retry uses whatever ID exists at
                            // that moment.
                            String pushId = JPushInterface.getRegistrationID(context);
                            // Reads the token again at run time; if the stored token changed
                            // during the delay, the newer value is sent.
                            String token = AppPreferences.getInstance().getRecentLoginToken(context);
                            // The callback only logs; the code treats responseCode 0 as success
                            // and logs the alias, and logs any other code as a result number.
                            TagAliasCallback callback = new TagAliasCallback() {

                                @Override
                                public void gotResult(int responseCode, String alias, Set<String> tags) {
                                    if (responseCode == 0) {
                                        Log.e("Apptest", "Alias: " + alias);
                                    } else {
                                        Log.e("Apptest", "Result: " + responseCode);
                                    }
                                }
                            };
                            // Sets the JPush alias to the registration ID itself, so the alias and
                            // the ID sent to the SDK below always match.
                            JPushInterface.setAlias(context, pushId, callback);
                            // Passes the same registration ID as both the channel ID and the alias
                            // argument, with the JiGuang push type. Its result comes back through
                            // didChannelIDBind on the listener registered at that time, so a
                            // further failure schedules another attempt one second later. Retries
                            // keep coming as long as both login values stay non-empty.
                            GizWifiSDK.sharedInstance().channelIDBind(token, pushId, pushId, GizPushType.GizPushJiGuang);
                        }
                    }, 1000);

                }
            }
        }

    };
}
