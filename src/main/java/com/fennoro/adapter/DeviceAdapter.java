/*
 * Fills a RecyclerView with the bound devices and runs the per-device dialogs: password, remark,
 * unbind and subscribe. Binding a row attaches one shared DeviceListener to its device, so SDK
 * callbacks come back here and read or clear progressDialog and pendingDevice. subscribeDevice
 * either writes the arm frame at once, or subscribes and parks the device in pendingDevice until
 * the listener sees it become controllable. onControlResult and every listener task hand their UI
 * work to the main-looper handler.
 */
package com.fennoro.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.fennoro.DeviceActivity;
import com.fennoro.R;
import com.fennoro.database.AppPreferences;
import com.fennoro.util.ToastUtil;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {


    /**
     * Used for inflation, dialogs, preferences and toasts. onControlResult casts it to
     * DeviceActivity, so any other Context fails there.
     */
    Context context;
    LayoutInflater inflater;

    /**
     * Kept by reference from setDevices. It is null until then, which getItemCount reports as zero
     * rows.
     */
    List<GizWifiDevice> devices;

    /**
     * Holds whichever loading or confirm dialog is current; a new dialog overwrites it. The
     * listener, its tasks and onControlResult dismiss it and set it to null when a result arrives.
     */
    MaterialDialog progressDialog;
    /**
     * Kept so the button callbacks can read the typed text back from the dialog's input field.
     */
    MaterialDialog inputDialog;

    /**
     * Bound to the main looper so that work from SDK callback threads can be posted to the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    OnDeviceClickListener itemClickListener;

    /**
     * Set only when subscribeDevice starts a subscription and never cleared here. DeviceListener
     * matches its did to decide when to send the arm frame.
     */
    GizWifiDevice pendingDevice = null;

    public DeviceAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeviceViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        bindDeviceViewHolder(holder, position);
    }

    /**
     * Both callbacks receive the row's state TextView, not the row itself, together with that
     * row's device.
     */
    public interface OnDeviceClickListener {
        void onItemClick(View view, GizWifiDevice device);

        void onItemLongClick(View view, GizWifiDevice device);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView stateView;
        TextView macView;


        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text_name);
            stateView = (TextView) itemView.findViewById(R.id.text_state);
            macView = (TextView) itemView.findViewById(R.id.text_mac);
        }
    }

    /**
     * Saves the typed text as the password for this did. Confirm is enabled only for exactly four
     * characters.
     */
    public void showPasswordDialog(final GizWifiDevice device) {

        // 密码位数限制
        final int PWD_LENGTH = 4;

        inputDialog = new MaterialDialog.Builder(context)
                .title(context.getResources().getString(R.string.prompt))
                .inputType(8290)
                .positiveText(R.string.besure)
                .negativeText(R.string.cancel)
                .alwaysCallInputCallback()
                .input(R.string.input_device_password, 0, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // alwaysCallInputCallback makes this run on every change, so "123" and
                        // "12345" both leave confirm disabled.
                        if (input.toString().length() == PWD_LENGTH) {
                            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                        } else {
                            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                        }
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                      @Override
                      public void onPositive(MaterialDialog dialog) {
                          final String password = inputDialog.getInputEditText().getText().toString().trim();
                          // Stored per did. subscribeDevice and ArmStatusSender read it back and
                          // split it into four digits.
                          AppPreferences.getInstance().setDevicePassword(context, password, device.getDid());
                          ToastUtil.showToast(context, R.string.operator_success);
                      }

                      @Override public void onNegative(MaterialDialog dialog) {
                      }

                      @Override public void onNeutral(MaterialDialog dialog) {
                      }
                  }
                ).show();
        // Prefills the field with the saved password after show(), once the input field exists.
        inputDialog.getInputEditText().setText(AppPreferences.getInstance().getDevicePassword(context, device.getDid()));
    }

    /**
     * Posted to the main thread because it touches a dialog and shows toasts. Success reloads the
     * bound list through DeviceActivity. Failure appends ":" and the error code name to the
     * failure text.
     */
    public void onControlResult(final GizWifiErrorCode result, String did) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    ((DeviceActivity) context).loadBoundDevices();
                    ToastUtil.showToastText(context, context.getResources().getString(R.string.operator_success));
                } else {
                    ToastUtil.showToastText(context, context.getResources().getString(R.string.operator_failed)
                        + ":" + String.valueOf(result));
                }
            }
        });
    }

    public void setOnItemClickListener(OnDeviceClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Rebinds the row's text and listeners on every bind, because recycled holders still carry
     * listeners from their previous device.
     */
    public void bindDeviceViewHolder(final DeviceViewHolder holder, int position) {
        // The row name is the alias unless it is empty, otherwise the product name. A null alias
        // would throw at equals.
        final GizWifiDevice device = devices.get(position);
        //设置显示名称
        String deviceName = device.getAlias().equals("") ? device.getProductName() : device.getAlias();
        holder.nameView.setText(deviceName);

        //设置设备状态
        if (device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOnline
            || device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled) {
            // Online and Controlled both count as online; every other status shows offline.
            holder.stateView.setText(R.string.online);
            holder.stateView.setTextColor(0xfff8dc26);
        } else {
            holder.stateView.setText(R.string.offline);
            holder.stateView.setTextColor(0xff212121);
        }
        //设置mac显示
        holder.macView.setText("Mac:" + device.getMacAddress());
        // Every row registers the same listener, so callbacks for all bound devices reach this
        // adapter.
        device.setListener(deviceListener);

        //item点击监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.stateView, device);
                }
            }
        });
        //item 长按监听
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(holder.stateView, device);
                }
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });
    }

    /**
     * Keeps the caller's list and redraws all rows. Later changes to that list appear only after
     * another notify.
     */
    public void setDevices(List<GizWifiDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    /**
     * On confirm, shows a non-cancelable loading dialog and sends the trimmed text as both
     * custom-info arguments. DeviceListener.didSetCustomInfo closes the dialog and refreshes the
     * rows.
     */
    public void showRemarkDialog(final GizWifiDevice device) {
        inputDialog = new MaterialDialog.Builder(context)
            .title(context.getResources().getString(R.string.prompt))
            .inputType(InputType.TYPE_CLASS_TEXT)
            .positiveText(R.string.besure)
            .negativeText(R.string.cancel)
            .alwaysCallInputCallback()
            .input(R.string.input_device_remark, 0, false, new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input) {
                    if (input.toString().length() > 0) {
                        // Any non-empty text enables confirm, spaces included; trimming happens
                        // only on confirm.
                        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                    } else {
                        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                    }
                }
            })
            .callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    String remark = inputDialog.getInputEditText().getText().toString().trim();
                    progressDialog = new MaterialDialog.Builder(context)
                        .title(R.string.prompt)
                        .content(R.string.loading)
                        .progress(true, 0)
                        .cancelable(false).show();
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    device.setCustomInfo(remark, remark);
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                }

                @Override
                public void onNeutral(MaterialDialog dialog) {
                }
            }).show();
    }

    public DeviceViewHolder createDeviceViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; the RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.recycler_item_device,null);
        return new DeviceViewHolder(view);
    }

    /**
     * Shows a loading dialog and then starts the arm flow. The dialog stays up until a callback
     * clears it, such as ReceiveDataTask on a 0x80 or 0x82 reply or on a failed sn 4 write.
     */
    public void subscribeDevice(GizWifiDevice device) {
        progressDialog = new MaterialDialog.Builder(context)
            .title(R.string.prompt)
            .content(R.string.loading)
            .progress(true, 0)
            .cancelable(false).show();

        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // Already subscribed: writes the same six-byte frame as ArmStatusSender right away, with
        // the same four-digit password precondition.
        if (device.isSubscribed()) {

            String password = AppPreferences.getInstance().getDevicePassword(context, device.getDid());
            int password0 = Integer.parseInt(password.substring(0, 1));
            int password1 = Integer.parseInt(password.substring(1, 2));
            int password2 = Integer.parseInt(password.substring(2, 3));
            int password3 = Integer.parseInt(password.substring(3, 4));
            ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
            byte[] binArray = new byte[]{0x02, (byte) password0, (byte) password1, (byte) password2, (byte) password3, (byte) 0x80};
            map.put("ARM_DISARM_LS",
                binArray);
            device.write(map, 4);
        } else {
            // Not subscribed yet: the write is deferred. DeviceListener.didUpdateNetStatus sends
            // it once this device reports controlled while the loading dialog still shows.
            device.setSubscribe("805ab51fe42748d3988eb6b07d341406", true);
            pendingDevice = device;
        }
    }

    /**
     * The confirmation dialog itself is stored in progressDialog. Confirming swaps it for a
     * loading dialog, then requests the unbind using the most recent login's uid and token.
     */
    public void showUnbindDialog(final GizWifiDevice device) {
        progressDialog = new MaterialDialog.Builder(context)
                                       .title(R.string.prompt)
                                       .content(context.getResources().getString(R.string.sure_to_unbind_device))
                                       .positiveText(R.string.besure)
                                       .negativeText(R.string.cancel)
                                       .callback( new MaterialDialog.ButtonCallback() {
                                             @Override
                                             public void onPositive(MaterialDialog dialog) {
                                                 // Dismissed before being replaced, so that only the
                                                 // loading dialog remains referenced for whoever
                                                 // handles the result.
                                                 progressDialog.dismiss();
                                                 progressDialog = new MaterialDialog.Builder(context)
                                                                              .title(R.string.prompt)
                                                                              .content(R.string.loading)
                                                                              .progress(true, 0)
                                                                              .cancelable(false).show();
                                                 progressDialog.setCanceledOnTouchOutside(false);
                                                 progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                     @Override
                                                     public void onDismiss(DialogInterface dialog) {

                                                     }
                                                 });
                                                 String uid = AppPreferences.getInstance().getRecentLoginUid(context);
                                                 String token = AppPreferences.getInstance().getRecentLoginToken(context);
                                                 GizWifiSDK.sharedInstance().unbindDevice(uid, token,
                                                     device.getDid());
                                             }

                                             @Override
                                             public void onNegative(MaterialDialog dialog) {
                                             }

                                             @Override
                                             public void onNeutral(MaterialDialog dialog) {
                                             }
                                         }
                                       ).show();
    }

    /**
     * One listener per adapter, shared by all rows. Its constructor only stores this reference, so
     * creating it during field initialization works.
     */
    GizWifiDeviceListener deviceListener = new DeviceListener(this);
}
