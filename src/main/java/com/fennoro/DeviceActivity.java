/*
 * Lists the signed-in user's bound devices and shows a banner counting unbound devices that were
 * found nearby. loadBoundDevices asks the Gizwits SDK for the list using the stored uid and token.
 * It runs 2 s after creation, on every resume and on pull-to-refresh. The answer comes back
 * through onDeviceDiscovered, which sorts devices into the two static lists, updates the banner
 * and hands the bound list to the adapter on the main thread. The long-press menu and the add menu
 * share the popupWindow field, so only one of them can be open at a time.
 */
package com.fennoro;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.fennoro.adapter.DeviceAdapter;
import com.fennoro.base.BaseActivity;
import com.fennoro.database.AppPreferences;
import com.fennoro.util.AppUtil;
import com.fennoro.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表界面
 */

public class DeviceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,DeviceAdapter.OnDeviceClickListener{
    //已绑定的设备列表
    public static List<GizWifiDevice> boundDevices = new ArrayList<GizWifiDevice>();
    //未绑定的设备列表
    public static List<GizWifiDevice> unboundDevices = new ArrayList<GizWifiDevice>();

    ImageView addButton;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    DeviceAdapter adapter;
    RelativeLayout discoverLayout;
    TextView discoverText;

    /**
     * Holds whichever popup is showing. Each builder returns without doing anything while this is
     * non-null, and each dismiss listener sets it back to null.
     */
    PopupWindow popupWindow;
    GridLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        // The first load waits 2000 ms on the main-looper handler. onResume also calls
        // loadBoundDevices after onCreate, so at launch the list is requested twice.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBoundDevices();
            }
        }, 2000);
    }

    @Override
    protected void initViews() {
        addButton = (ImageView) findViewById(R.id.image_button_add);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // A span count of 1 makes the grid a single-column list.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DeviceAdapter(context);
        recyclerView.setAdapter(adapter);
        //给每个设备选项添加监听器------详情查看onItemClick内容
        adapter.setOnItemClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The add button and the discover banner both go to this activity's onClick, which picks
        // the action by view id.
        addButton.setOnClickListener(this);

        discoverText=(TextView) findViewById(R.id.text_discover);
        discoverLayout=(RelativeLayout) findViewById(R.id.layout_discover);
        discoverLayout.setOnClickListener(this);
    }

    //设备列表中每一项点击事件
    Handler handler=new Handler(Looper.getMainLooper());
    /**
     * Subscribing through the adapter is required before the device's data is received; the
     * adapter handles the result.
     */
    @Override
    public void onItemClick(View view, GizWifiDevice device) {
        //订阅此设备,订阅以后才能接收到设备返回的数据
        adapter.subscribeDevice(device);
    }

    /**
     * The unbind result is passed to the adapter together with the device id (did).
     */
    @Override
    protected void onDeviceUnbound(GizWifiErrorCode result, String did) {
        adapter.onControlResult(result,did);
    }

    /**
     * 更新设备列表
     *
     * @param result GizWifiErrorCode 成功返回 GIZ_SDK_SUCCESS,
     *               TOKEN过期返回 GIZ_OPENAPI_TOKEN_INVALID,其他错误返回具体错误信息
     * @param deviceList   设备列表List<GizWifiDevice>
     */
    @Override
    public void onDeviceDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
        // All three token-failure codes send the user back to login. Clearing uid and token also
        // stops later loadBoundDevices calls from sending a request, since it needs both to be
        // non-empty. The return skips the list update.
        if (result == GizWifiErrorCode.GIZ_OPENAPI_TOKEN_EXPIRED ||
                result == GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID ||
                result == GizWifiErrorCode.GIZ_SDK_TOKEN_INVALID) {
            JPushInterface.stopPush(getApplicationContext());
            AppPreferences.getInstance().setRecentLoginUid(context, "");
            AppPreferences.getInstance().setRecentLoginToken(context, "");
            openActivity(LoginActivity.class);
            ToastUtil.showToast(context, R.string.session_invalide);
            finish();
            return;
        }

        //合并SDK绑定&分享列表缓存
        List<GizWifiDevice> devices = new ArrayList<GizWifiDevice>();
        // Merges the callback list first, then the SDK's cached list. contains relies on equals,
        // so a device in both lists appears once, in the first position it was seen. Example:
        // callback [A,B] and cache [B,C] give [A,B,C].
        for (GizWifiDevice device : deviceList) {
            if (!devices.contains(device)) {
                devices.add(device);
            }
        }
        for (GizWifiDevice device : GizWifiSDK.sharedInstance().getDeviceList()) {
            if (!devices.contains(device)) {
                devices.add(device);
            }
        }

        //整理设备列表类型
        boundDevices.clear();
        unboundDevices.clear();
        // The static lists are cleared just before this loop, so they hold only the latest result.
        // Each device goes into exactly one of them, depending on isBind().
        for (GizWifiDevice device : devices) {//按绑定状态分类
            if (device.isBind()) {
                boundDevices.add(device);
            } else {
                unboundDevices.add(device);
            }
        }
        //发现新设备时更新界面
        if (unboundDevices.size() > 0) {
            // discoverLayout is only assigned in initViews; this check skips the banner if that
            // has not happened.
            if (discoverLayout != null) {
                // Example: with 3 unbound devices the banner reads discover_1 + " 3 " +
                // discover_2.
                discoverLayout.setVisibility(View.VISIBLE);
                //显示未绑定设备个数
                discoverText.setText(context.getResources().getString(R.string.discover_1)
                        + " " + unboundDevices.size() + " "
                        + context.getResources().getString(R.string.discover_2));
            }
        } else {
            if (discoverLayout != null) {
                discoverLayout.setVisibility(View.GONE);
            }
        }
        // Posted to the main-looper handler so the refresh spinner and the adapter are only
        // touched on the UI thread. The adapter receives the static boundDevices list object
        // itself.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //显示已绑定设备
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);//停止更新
                }
                if (adapter != null) {
                    adapter.setDevices(boundDevices);
                }
            }
        });
    }
//加载已绑定的列表
    public void loadBoundDevices() {
        // Both values are empty after logout or a token failure, and then no request is sent.
        String uid= AppPreferences.getInstance().getRecentLoginUid(context);
        String token=AppPreferences.getInstance().getRecentLoginToken(context);
        if(!uid.isEmpty()&&!token.isEmpty()){
            List<String> products=new ArrayList<String>();
            // The request is filtered to a single product key.
            products.add("YOUR_PRODUCT_KEY");
            // Nothing is returned here; the device list arrives later through the SDK listener.
            GizWifiSDK.sharedInstance().getBoundDevices(uid,token,products);
        }
    }

    /**
     * A PopupWindow needs a background drawable for setOutsideTouchable to dismiss it on older
     * platform versions. A transparent oval meets that need without showing anything.
     */
    private Drawable createPopupBackground() {
        ShapeDrawable background = new ShapeDrawable(new OvalShape());
        background.getPaint().setColor(context.getResources().getColor(android.R.color.transparent));
        return background;
    }

    //长按设备选项
    @Override
    public void onItemLongClick(View view, GizWifiDevice device) {
        // A long-press while any popup is open does nothing.
        if (popupWindow == null) {
            //条目靠近列表底部时，需要向上显示pop
            boolean nearBottom = (view.getTop() + view.getHeight() + AppUtil.dpToPx(context, 58)) > recyclerView.getHeight();
            View popupView = LayoutInflater.from(context).inflate(R.layout.pop_window_device, null);
            LinearLayout upLayout = (LinearLayout) popupView.findViewById(R.id.layout_arrow_up);
            LinearLayout downLayout = (LinearLayout) popupView.findViewById(R.id.layout_arrow_down);
            // The popup counts as near the bottom when the item's bottom edge plus 58 dp passes
            // the list height. Example at density 3: top 500 px + height 100 px + 174 px = 774 px,
            // which is more than a 700 px list, so the down-arrow layout is used.
            if (nearBottom) {
                upLayout.setVisibility(View.GONE);
                downLayout.setVisibility(View.VISIBLE);
            } else {
                upLayout.setVisibility(View.VISIBLE);
                downLayout.setVisibility(View.GONE);
            }
            // The three entries open the remark, unbind and password dialogs in the adapter. Each
            // one dismisses the popup first, which clears the field.
            TextView text1 = (TextView) popupView.findViewById(R.id.text1);
            TextView text2 = (TextView) popupView.findViewById(R.id.text2);
            TextView text3 = (TextView) popupView.findViewById(R.id.text3);
            text1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    adapter.showRemarkDialog(device);
                }
            });
            text2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    adapter.showUnbindDialog(device);
                }
            });
            text3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    adapter.showPasswordDialog(device);
                }
            });

            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(createPopupBackground());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            if (nearBottom) {
                // Moves the popup up by the item height plus 50 dp so it sits above the item.
                // Example: a 100 px item at density 3 gives an offset of -100 - 150 = -250 px.
                popupWindow.showAsDropDown(view, 0, -view.getHeight() - AppUtil.dpToPx(context, 50));
            } else {
                popupWindow.showAsDropDown(view, 0, 0);
            }

            // Resets popupWindow to null on dismiss, so the next long-press or add tap can build a
            // new popup.
            popupWindow.setOnDismissListener(new PopUpWindowDismissListener());
            popupWindow.update();
        }
    }
    /**
     * onDeviceDiscovered normally stops the spinner. If no request is sent (for example, empty
     * credentials), only the 5000 ms timer below stops it.
     */
    @Override
    public void onRefresh() {//下拉加载
        loadBoundDevices();
        //防止卡死状态，5秒后强制关闭刷新状态
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        },5000);
    }

    /**
     * Any other view id falls through the switch with no effect.
     */
    @Override
    public void onClick(View view) {//点击未绑定区域跳转到另一个界面
        switch (view.getId()){
            case R.id.image_button_add:
                showAddMenu();
                break;
            case R.id.layout_discover:
                openActivity(UnboundDeviceActivity.class);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads the list every time the screen returns, for example after adding or unbinding a
     * device.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadBoundDevices();
    }


    // region 添加菜单 私有方法

    //右上角添加菜单的弹出框
    private void showAddMenu() {
        // The menu offers four actions: scan a code, AirLink setup, feedback and logout.
        if (popupWindow == null) {
            View menu = LayoutInflater.from(context).inflate(R.layout.pop_window_add_menu, null);
            TextView add1 = (TextView) menu.findViewById(R.id.text_add1);
            TextView add2 = (TextView) menu.findViewById(R.id.text_add2);
            TextView add3 = (TextView) menu.findViewById(R.id.text_add3);
            TextView exit = (TextView) menu.findViewById(R.id.text_quit);
            add1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    openActivity(CaptureActivity.class);//扫码
                }
            });
            add2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    openActivity(AirLinkAddDeviceActivity1.class);
                }
            });

            add3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                    // Sends feedback under the stored username with empty content and the flag
                    // true. The success toast is shown right away, without waiting for any SDK
                    // result.
                    String username=AppPreferences.getInstance().getRecentLoginUsername(context);
                    GizWifiSDK.sharedInstance().userFeedback(username,"",true);
                    ToastUtil.showToast(context,R.string.feedback_update_success);
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Logout unbinds the push channel only when a token exists. It then stops push
                    // and clears uid and token so that later loads send no request, opens login
                    // and finishes this screen.
                    String channelID=JPushInterface.getRegistrationID(App.instance);
                    String userToken=AppPreferences.getInstance().getRecentLoginToken(App.instance);
                    if(!userToken.equals("")){
                        GizWifiSDK.sharedInstance().channelIDUnBind(userToken, channelID);
                    }
                    JPushInterface.stopPush(getApplicationContext());
                    AppPreferences.getInstance().setRecentLoginUid(context,"");
                    AppPreferences.getInstance().setRecentLoginToken(context,"");
                    openActivity(LoginActivity.class);
                    finish();
                }
            });
            popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(createPopupBackground());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(addButton, 0, 0);
            // Has the same effect as PopUpWindowDismissListener: a later add tap or long-press can
            // build a popup again.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                }
            });
            popupWindow.update();
        }
    }

    /**
     * Used by the long-press popup so that dismissing it frees the shared popupWindow field.
     */
    private class PopUpWindowDismissListener implements PopupWindow.OnDismissListener{

        @Override
        public void onDismiss() {
            DeviceActivity.this.popupWindow = null;//便于关闭
        }
    }
    // endregion
}
