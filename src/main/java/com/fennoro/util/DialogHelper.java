package com.fennoro.util;

import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fennoro.R;

/**
 * 项目中使用的对话框辅助类，创建系统公用对话框。
 */

public class DialogHelper {

    /**
     * Builds a loading dialog from R.string.loading and R.string.wait and returns it.
     */
    public static MaterialDialog createLoadingDialog(Context context) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.loading)
                .content(R.string.wait)
                .progress(true, 0).cancelable(false)
                .show();

        // Touching outside the dialog does not cancel it.
        dialog.setCanceledOnTouchOutside(false);

        // Replaces any dismiss listener with one that does nothing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        return dialog;
    }

    /**
     * 提供一个确认回调事件，用来通知调用者用户点击了确定按钮。
     */
    public interface ConfirmCallback {
        /**
         * Invoked only from the dialog's onPositive(...) button callback. The other buttons never
         * invoke it.
         */
        void onConfirm();
    }

    /**
     * 创建一个确认对话框，标题和内容均取自String资源。
     *
     * @param context
     *            Context
     * @param titleId
     *            标题的String的资源ID
     * @param msgId
     *            内容的String的资源ID
     * @param callback
     *            确认点击时的事件回调，可为null
     * @return 新建的对话框
     */
    public static MaterialDialog showConfirmDialog(Context context, int titleId, int msgId, final ConfirmCallback callback) {

        // Only onPositive(...) forwards to the callback, and only when the callback is non-null.
        // onNegative(...) and onNeutral(...) ignore the press. The title, the content and both
        // button labels come from string resources.
        return new MaterialDialog.Builder(context).title(titleId).content(msgId).positiveText(R.string.ok)
                .negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {

                    }

                    @Override
                    public void onNeutral(MaterialDialog materialDialog) {

                    }
                }).show();
    }

    /**
     * 创建一个确认对话框。点确认键进行回调。
     *
     * @param context
     *            Context
     * @param title
     *            对话框标题
     * @param msg
     *            对话框信息内容
     * @param okButText
     *            确认按钮的文字
     * @param cnlButText
     *            取消按钮的文字
     * @param callback
     *            确认点击时的事件回调，可为null
     * @return 新建的对话框
     */
    public static MaterialDialog showConfirmDialog(Context context, String title, String msg, String okButText, String cnlButText,
            final ConfirmCallback callback) {
        // Same as the resource-ID version, but every text is passed in as a string.
        return new MaterialDialog.Builder(context).title(title).content(msg).positiveText(okButText).negativeText(cnlButText).callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog materialDialog) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }

            @Override
            public void onNegative(MaterialDialog materialDialog) {

            }

            @Override
            public void onNeutral(MaterialDialog materialDialog) {

            }
        }).show();
    }

}
