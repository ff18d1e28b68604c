// Stand-in for the Gizwits cloud SDK: a device within reach. Every call answers asynchronously on the
// main looper, to the listener set when the answer runs. The panel behind it never answers by itself:
// a test hands its report in with deliverReport and reads what the app wrote with getLastWrite.
package com.gizwits.gizwifisdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.concurrent.ConcurrentHashMap;

public class GizWifiDevice implements Parcelable {

    /** What the stand-in reports for every hardware and firmware version. */
    private static final String VERSION = "stand-in";

    private final String macAddress;
    private final String did;
    final String productKey;
    private final String productName;
    private String alias = "";
    /** Uid of the account the device is bound to, null while unbound. */
    String owner;
    private boolean subscribed;
    private GizWifiDeviceNetStatus netStatus = GizWifiDeviceNetStatus.GizDeviceOnline;
    private GizWifiDeviceListener listener;
    private ConcurrentHashMap<String, Object> lastWrite;
    private int lastWriteSn;

    GizWifiDevice(String macAddress, String did, String productKey, String productName) {
        this.macAddress = macAddress;
        this.did = did;
        this.productKey = productKey;
        this.productName = productName;
    }

    public String getDid() {
        return did;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getProductName() {
        return productName;
    }

    public String getAlias() {
        return alias;
    }

    /** The device sits on the stand-in's own LAN, the loopback. */
    public String getIPAddress() {
        return "127.0.0.1";
    }

    public boolean isBind() {
        return owner != null;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public GizWifiDeviceNetStatus getNetStatus() {
        return netStatus;
    }

    public void setListener(GizWifiDeviceListener listener) {
        this.listener = listener;
    }

    public void setSubscribe(String productSecret, boolean subscribed) {
        setSubscribe(subscribed);
    }

    /** Subscribing binds an unbound device to the logged-in user and takes control of it. */
    public void setSubscribe(final boolean subscribed) {
        this.subscribed = subscribed;
        if (subscribed && owner == null) {
            owner = GizWifiSDK.sharedInstance().currentUid;
        }
        // The status changes at once, before either answer runs; the SDK reports controlled only
        // after it has connected to the device.
        final GizWifiDeviceNetStatus status = subscribed
                ? GizWifiDeviceNetStatus.GizDeviceControlled : GizWifiDeviceNetStatus.GizDeviceOnline;
        netStatus = status;
        GizWifiSDK.post(new Answer() {
            @Override
            void answer(GizWifiDeviceListener deviceListener) {
                deviceListener.didSetSubscribe(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this, subscribed);
            }
        });
        GizWifiSDK.post(new Answer() {
            @Override
            void answer(GizWifiDeviceListener deviceListener) {
                deviceListener.didUpdateNetStatus(GizWifiDevice.this, status);
            }
        });
    }

    public void getHardwareInfo() {
        final ConcurrentHashMap<String, String> hardwareInfo = new ConcurrentHashMap<String, String>();
        hardwareInfo.put("wifiHardVersion", VERSION);
        hardwareInfo.put("wifiSoftVersion", VERSION);
        hardwareInfo.put("mcuHardVersion", VERSION);
        hardwareInfo.put("mcuSoftVersion", VERSION);
        hardwareInfo.put("wifiFirmwareId", VERSION);
        hardwareInfo.put("wifiFirmwareVer", VERSION);
        hardwareInfo.put("productKey", productKey);
        GizWifiSDK.post(new Answer() {
            @Override
            void answer(GizWifiDeviceListener deviceListener) {
                deviceListener.didGetHardwareInfo(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this, hardwareInfo);
            }
        });
    }

    /** Only the alias is kept; the remark is not read back anywhere. */
    public void setCustomInfo(String remark, String alias) {
        this.alias = alias;
        GizWifiSDK.post(new Answer() {
            @Override
            void answer(GizWifiDeviceListener deviceListener) {
                deviceListener.didSetCustomInfo(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this);
            }
        });
    }

    /** Keeps what was written and acknowledges it; the panel's reply comes only through deliverReport. */
    public void write(ConcurrentHashMap<String, Object> data, final int sn) {
        // Nothing reaches a panel and the answer always carries an empty map; the SDK sends the
        // data to the device and reports its reply in a later didReceiveData.
        final GizWifiErrorCode result;
        if (subscribed) {
            lastWrite = new ConcurrentHashMap<String, Object>(data);
            lastWriteSn = sn;
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        } else {
            result = GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_SUBSCRIBED;
        }
        GizWifiSDK.post(new Answer() {
            @Override
            void answer(GizWifiDeviceListener deviceListener) {
                deviceListener.didReceiveData(result, GizWifiDevice.this, new ConcurrentHashMap<String, Object>(), sn);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GizWifiDevice && did.equals(((GizWifiDevice) o).did);
    }

    @Override
    public int hashCode() {
        return did.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
    }

    /** Unparcelling gives back the SDK's own device for the did, with its listener and state. */
    public static final Creator<GizWifiDevice> CREATOR = new Creator<GizWifiDevice>() {
        @Override
        public GizWifiDevice createFromParcel(Parcel source) {
            return GizWifiSDK.sharedInstance().findDevice(source.readString());
        }

        @Override
        public GizWifiDevice[] newArray(int size) {
            return new GizWifiDevice[size];
        }
    };

    /** Hands one answer to the listener set when it runs. */
    private abstract class Answer implements Runnable {
        @Override
        public void run() {
            if (listener != null) {
                answer(listener);
            }
        }

        abstract void answer(GizWifiDeviceListener deviceListener);
    }

    // Test hooks.

    /** The panel reports: didReceiveData(GIZ_SDK_SUCCESS, device, {"data": {"ARM_DISARM_LS": bytes}}, 0). */
    public void deliverReport(byte[] bytes) {
        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
        data.put("ARM_DISARM_LS", bytes);
        final ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
        dataMap.put("data", data);
        GizWifiSDK.post(new Answer() {
            @Override
            void answer(GizWifiDeviceListener deviceListener) {
                deviceListener.didReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this, dataMap, 0);
            }
        });
    }

    /** A copy of the map last written to a subscribed device, null before any write. */
    public ConcurrentHashMap<String, Object> getLastWrite() {
        return lastWrite;
    }

    public int getLastWriteSn() {
        return lastWriteSn;
    }
}
