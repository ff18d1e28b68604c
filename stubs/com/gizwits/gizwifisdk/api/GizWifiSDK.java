// Stand-in for the Gizwits cloud SDK: the cloud and the LAN as the app sees them, held in memory.
// Accounts, tokens and devices live here; every call answers asynchronously on the main looper, to the
// listener set when the answer runs. The static hooks at the end let a test put devices within reach.
package com.gizwits.gizwifisdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gizwits.gizwifisdk.enumration.GizLogPrintLevel;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GizWifiSDK {

    private static final String TAG = "GizWifiSDK";
    private static final GizWifiSDK instance = new GizWifiSDK();

    private GizWifiSDKListener listener;
    /** User name -> password, and user name -> uid, one entry per registered account. */
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> uids = new HashMap<String, String>();
    /** Token -> uid of the account it was issued to. */
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** Uid of the last login or registration: onboarding and subscribing bind to it. */
    String currentUid;
    /** Every device within reach, by did, in the order it appeared. */
    private final Map<String, GizWifiDevice> devices = new LinkedHashMap<String, GizWifiDevice>();
    /** Devices in configuration mode, waiting to be given a network. */
    private final List<GizWifiDevice> waiting = new ArrayList<GizWifiDevice>();
    /** The onboarding waiting for a device, or null. */
    private Onboarding onboarding;

    public static GizWifiSDK sharedInstance() {
        return instance;
    }

    public void setListener(GizWifiSDKListener listener) {
        this.listener = listener;
    }

    /**
     * Only logs; the SDK sets how much it prints.
     */
    public void setLogLevel(GizLogPrintLevel logLevel) {
        Log.d(TAG, "setLogLevel " + logLevel);
    }

    /**
     * appInfo, productInfo and autoSetDeviceDomain are ignored and no cloud is reached; the answer
     * only echoes cloudServiceInfo, where the SDK checks the app with its cloud and answers with
     * the domains in use.
     */
    public void startWithAppInfo(Context context, ConcurrentHashMap<String, String> appInfo,
                                 List<ConcurrentHashMap<String, String>> productInfo,
                                 ConcurrentHashMap<String, String> cloudServiceInfo, boolean autoSetDeviceDomain) {
        final ConcurrentHashMap<String, String> info = new ConcurrentHashMap<String, String>();
        if (cloudServiceInfo != null) {
            info.putAll(cloudServiceInfo);
        }
        post(new Answer() {
            @Override
            void answer(GizWifiSDKListener sdkListener) {
                sdkListener.didGetCurrentCloudService(GizWifiErrorCode.GIZ_SDK_SUCCESS, info);
            }
        });
    }

    /**
     * The code and account type are ignored, so any new name registers; the cloud checks the
     * verification code for phone accounts.
     */
    public void registerUser(String username, String password, String code, GizUserAccountType accountType) {
        if (uids.containsKey(username)) {
            post(new Answer() {
                @Override
                void answer(GizWifiSDKListener sdkListener) {
                    sdkListener.didRegisterUser(GizWifiErrorCode.GIZ_OPENAPI_USERNAME_UNAVALIABLE, null, null);
                }
            });
            return;
        }
        final String uid = newId();
        uids.put(username, uid);
        passwords.put(username, password);
        currentUid = uid;
        final String token = issueToken(uid);
        post(new Answer() {
            @Override
            void answer(GizWifiSDKListener sdkListener) {
                sdkListener.didRegisterUser(GizWifiErrorCode.GIZ_SDK_SUCCESS, uid, token);
            }
        });
    }

    public void userLogin(String username, String password) {
        if (!uids.containsKey(username) || !passwords.get(username).equals(password)) {
            post(new Answer() {
                @Override
                void answer(GizWifiSDKListener sdkListener) {
                    sdkListener.didUserLogin(GizWifiErrorCode.GIZ_OPENAPI_USERNAME_PASSWORD_ERROR, null, null);
                }
            });
            return;
        }
        final String uid = uids.get(username);
        currentUid = uid;
        final String token = issueToken(uid);
        post(new Answer() {
            @Override
            void answer(GizWifiSDKListener sdkListener) {
                sdkListener.didUserLogin(GizWifiErrorCode.GIZ_SDK_SUCCESS, uid, token);
            }
        });
    }

    /**
     * The code is not checked, so any registered name gets the new password; the cloud requires a
     * valid verification code.
     */
    public void resetPassword(String username, String code, String newPassword, GizUserAccountType accountType) {
        final GizWifiErrorCode result;
        if (uids.containsKey(username)) {
            passwords.put(username, newPassword);
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        } else {
            result = GizWifiErrorCode.GIZ_OPENAPI_USER_NOT_EXIST;
        }
        post(new Answer() {
            @Override
            void answer(GizWifiSDKListener sdkListener) {
                sdkListener.didChangeUserPassword(result);
            }
        });
    }

    /** No code is sent anywhere: the phone code is never checked. */
    public void requestSendPhoneSMSCode(String appSecret, String phone) {
        post(new Answer() {
            @Override
            void answer(GizWifiSDKListener sdkListener) {
                sdkListener.didRequestSendPhoneSMSCode(GizWifiErrorCode.GIZ_SDK_SUCCESS, null);
            }
        });
    }

    /**
     * Only the token is checked and nothing is stored; the cloud records the channel and alias for
     * pushing.
     */
    public void channelIDBind(String token, String channelID, String alias, GizPushType pushType) {
        final GizWifiErrorCode result = tokens.containsKey(token)
                ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
        post(new Answer() {
            @Override
            void answer(GizWifiSDKListener sdkListener) {
                sdkListener.didChannelIDBind(result);
            }
        });
    }

    public void channelIDUnBind(String token, String channelID) {
        final GizWifiErrorCode result = tokens.containsKey(token)
                ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
        post(new Answer() {
            @Override
            void answer(GizWifiSDKListener sdkListener) {
                sdkListener.didChannelIDUnBind(result);
            }
        });
    }

    /** The devices the logged-in user can see: the ones bound to that user and the unbound ones. */
    public List<GizWifiDevice> getDeviceList() {
        return visibleDevices(currentUid);
    }

    public void getBoundDevices(String uid, String token, List<String> productKeys) {
        final GizWifiErrorCode result;
        final List<GizWifiDevice> list;
        if (uid.equals(tokens.get(token))) {
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
            list = visibleDevices(uid);
        } else {
            result = GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
            list = new ArrayList<GizWifiDevice>();
        }
        post(new Answer() {
            @Override
            void answer(GizWifiSDKListener sdkListener) {
                sdkListener.didDiscovered(result, list);
            }
        });
    }

    /** A panel's QR code reads "product_key=..&did=..&passcode=..": the device it names, of that product. */
    public void bindDeviceByQRCode(String uid, String token, String QRContent, boolean beOwner) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String field : QRContent.split("&")) {
            String[] pair = field.split("=", 2);
            fields.put(pair[0], pair.length == 2 ? pair[1] : "");
        }
        final GizWifiDevice device = devices.get(fields.get("did"));
        final GizWifiErrorCode result;
        if (!uid.equals(tokens.get(token))) {
            result = GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
        } else if (!fields.containsKey("passcode")) {
            result = GizWifiErrorCode.GIZ_OPENAPI_BAD_QRCODE_CONTENT;
        } else if (device == null || !device.productKey.equals(fields.get("product_key"))) {
            result = GizWifiErrorCode.GIZ_OPENAPI_DEVICE_NOT_FOUND;
        } else {
            device.owner = uid;
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        post(new Answer() {
            @Override
            void answer(GizWifiSDKListener sdkListener) {
                sdkListener.didBindDevice(result, result == GizWifiErrorCode.GIZ_SDK_SUCCESS ? device.getDid() : null);
            }
        });
    }

    public void unbindDevice(String uid, String token, final String did) {
        GizWifiDevice device = devices.get(did);
        final GizWifiErrorCode result;
        if (!uid.equals(tokens.get(token))) {
            result = GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
        } else if (device == null || !uid.equals(device.owner)) {
            result = GizWifiErrorCode.GIZ_OPENAPI_DEVICE_NOT_BOUND;
        } else {
            device.owner = null;
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        post(new Answer() {
            @Override
            void answer(GizWifiSDKListener sdkListener) {
                sdkListener.didUnbindDevice(result, did);
            }
        });
    }

    /**
     * Joins the first device waiting in configuration mode, or the next one put there before the
     * timeout (in seconds) runs out; with none it answers GIZ_SDK_DEVICE_CONFIG_TIMEOUT.
     */
    public void setDeviceOnboardingDeploy(String ssid, String key, GizWifiConfigureMode mode, String softAPSSIDPrefix,
                                          int timeout, List<GizWifiGAgentType> gagentTypes, boolean bind) {
        onboarding = new Onboarding(bind);
        if (!waiting.isEmpty()) {
            join(waiting.remove(0));
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(onboarding, timeout * 1000L);
        }
    }

    /**
     * Only logs; the SDK sets the cloud domain the device with that MAC uses.
     */
    public void setDeviceServerInfo(String domain, String mac) {
        Log.d(TAG, "setDeviceServerInfo " + domain + " " + mac);
    }

    /**
     * Only logs; the SDK sends the feedback to its cloud, with its logs when sendLog is true.
     */
    public void userFeedback(String contactInfo, String feedbackInfo, boolean sendLog) {
        Log.d(TAG, "userFeedback " + contactInfo + " " + feedbackInfo + " " + sendLog);
    }

    private List<GizWifiDevice> visibleDevices(String uid) {
        List<GizWifiDevice> list = new ArrayList<GizWifiDevice>();
        for (GizWifiDevice device : devices.values()) {
            if (device.owner == null || device.owner.equals(uid)) {
                list.add(device);
            }
        }
        return list;
    }

    private void join(final GizWifiDevice device) {
        if (onboarding.bind && currentUid != null) {
            device.owner = currentUid;
        }
        onboarding = null;
        devices.put(device.getDid(), device);
        post(new Answer() {
            @Override
            void answer(GizWifiSDKListener sdkListener) {
                sdkListener.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_SUCCESS, device.getMacAddress(),
                        device.getDid(), device.productKey);
            }
        });
    }

    GizWifiDevice findDevice(String did) {
        return devices.get(did);
    }

    private String issueToken(String uid) {
        String token = newId();
        tokens.put(token, uid);
        return token;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Hands one answer to the listener set when it runs. */
    private abstract class Answer implements Runnable {
        @Override
        public void run() {
            if (listener != null) {
                answer(listener);
            }
        }

        abstract void answer(GizWifiSDKListener sdkListener);
    }

    /** A running onboarding; run() is its timeout, which does nothing once a device joined. */
    private class Onboarding extends Answer {
        final boolean bind;

        Onboarding(boolean bind) {
            this.bind = bind;
        }

        @Override
        public void run() {
            if (onboarding == this) {
                onboarding = null;
                super.run();
            }
        }

        @Override
        void answer(GizWifiSDKListener sdkListener) {
            sdkListener.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT, null, null, null);
        }
    }

    // Test hooks.

    /** A device with these ids appears on the LAN, unbound. */
    public static GizWifiDevice putDeviceInReach(String mac, String did, String productKey, String name) {
        GizWifiDevice device = new GizWifiDevice(mac, did, productKey, name);
        instance.devices.put(did, device);
        return device;
    }

    /** A device with these ids waits in configuration mode; an onboarding already running joins it. */
    public static GizWifiDevice putDeviceInConfigMode(String mac, String did, String productKey, String name) {
        GizWifiDevice device = new GizWifiDevice(mac, did, productKey, name);
        if (instance.onboarding != null) {
            instance.join(device);
        } else {
            instance.waiting.add(device);
        }
        return device;
    }

    /** Forgets accounts, tokens, devices, the listener and any running onboarding. */
    public static void reset() {
        instance.listener = null;
        instance.passwords.clear();
        instance.uids.clear();
        instance.tokens.clear();
        instance.currentUid = null;
        instance.devices.clear();
        instance.waiting.clear();
        instance.onboarding = null;
    }
}
