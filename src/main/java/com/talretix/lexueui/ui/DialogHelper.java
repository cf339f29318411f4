/*
 * Builds Android dialogs from inflated layouts. A public factory picks a layout and a corner flag,
 * and buildDialog then fills the title and message views, labels the buttons and hides them by
 * mode. buildDialog also wires the click handlers, which can dismiss the dialog before calling the
 * caller's listener. The show methods create and display a dialog in one call, and
 * createProgressDialog separately builds a non-cancelable loading spinner.
 */
package com.talretix.lexueui.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talretix.lexueui.R;

public class DialogHelper {
    /**
     * Neither the back key nor an outside tap can close this dialog, so the caller must dismiss it
     * explicitly.
     */
    public static Dialog createProgressDialog(Context context) {
        Dialog progressDialog = new Dialog(context,
                R.style.lexueui_progress_dialog);
        progressDialog.setContentView(R.layout.lexueui_progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = progressDialog.getWindow();

        // getWindow can return null, so the transparent background is applied only when a window
        // exists.
        if (dialogWindow != null) {
            dialogWindow
                    .setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView tvMsg = (TextView) progressDialog
                .findViewById(R.id.id_tv_loadingmsg);
        tvMsg.setText(R.string.loading_loading);
        return progressDialog;
    }

    /**
     * The only public path that passes true for hasRoundCorner, with caller-supplied dismiss flags
     * and a caller-inflated contentView.
     */
    public static AlertDialog createDialog(Context context, final int buttonMode, View contentView, CharSequence title, CharSequence content, CharSequence confirmText, boolean confirmDismiss, View.OnClickListener confirmListener, CharSequence cancelText, boolean cancelDismiss, View.OnClickListener cancelListener){
        return buildDialog(context, buttonMode, true, contentView, title, content, confirmText, confirmDismiss, confirmListener, cancelText, cancelDismiss, cancelListener);
    }

    /**
     * contentView must contain views with the ids tv_title, tv_content, btn_confirm and
     * btn_cancel. Setting cancelable false blocks the back key.
     */
    private static AlertDialog buildDialog(Context context, final int buttonMode, boolean hasRoundCorner, View contentView, CharSequence title, CharSequence content, CharSequence confirmText, final boolean confirmDismiss, final View.OnClickListener confirmListener, CharSequence cancelText, final boolean cancelDismiss, final View.OnClickListener cancelListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        final AlertDialog dialog;
        builder.setView(contentView);
        // The dialog is created before the handlers are set so the anonymous listeners below can
        // capture it as a final local.
        dialog = builder.create();
        TextView titleTV = (TextView) contentView.findViewById(R.id.tv_title);
        TextView contentTV = (TextView) contentView.findViewById(R.id.tv_content);
        final View btnConfirmView = contentView.findViewById(R.id.btn_confirm);
        final View btnCancelView = contentView.findViewById(R.id.btn_cancel);

        // If a required id is missing, a null view throws here. The remaining setup is then
        // skipped, but a dialog is still returned.
        try {
            if (TextUtils.isEmpty(title))
                titleTV.setVisibility(View.GONE);
            else {
                titleTV.setVisibility(View.VISIBLE);
                titleTV.setText(title);
            }

            if (TextUtils.isEmpty(content))
                contentTV.setVisibility(View.GONE);
            else {
                contentTV.setVisibility(View.VISIBLE);
                contentTV.setText(content);
            }

            // An empty label leaves the layout's own button text in place, and the label is set
            // only when the button view is a TextView.
            if (!TextUtils.isEmpty(confirmText)){
                if (btnConfirmView instanceof TextView)
                    ((TextView)btnConfirmView).setText(confirmText);
            }

            if (!TextUtils.isEmpty(cancelText)){
                if (btnCancelView instanceof TextView)
                    ((TextView)btnCancelView).setText(cancelText);
            }

            btnConfirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal happens before the caller's listener runs, and only if the dialog
                    // is still showing.
                    if (confirmDismiss && dialog.isShowing())
                        dialog.dismiss();
                    if (confirmListener != null)
                        confirmListener.onClick(v);
                }
            });

            btnCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelDismiss && dialog.isShowing())
                        dialog.dismiss();
                    if (cancelListener != null)
                        cancelListener.onClick(v);
                }
            });

            // Any mode other than 2, 3 or 4 leaves both buttons visible.
            switch (buttonMode){
                case 2://只显示确认按钮
                    btnCancelView.setVisibility(View.GONE);
                    break;
                case 3://只显示取消按钮
                    btnConfirmView.setVisibility(View.GONE);
                    break;
                case 4://隐藏两个button
                    btnConfirmView.setVisibility(View.GONE);
                    btnCancelView.setVisibility(View.GONE);
                    break;
            }

        }catch (NullPointerException e){
            e.printStackTrace();
        }
        // The transparent window background lets the layout's own rounded shape show through.
        if (hasRoundCorner)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }


    /**
     * Uses the plain confirm layout, so both buttons dismiss the dialog on click.
     */
    public static void showDialog(Context context, int buttonMode, CharSequence title, CharSequence content, CharSequence confirmText, View.OnClickListener confirmListener, CharSequence cancelText, View.OnClickListener cancelListener){
        AlertDialog dialog = createConfirmDialog(context, buttonMode, title, content, confirmText, confirmListener, cancelText, cancelListener);
        dialog.show();
    }

    public static void showNotificationDialog(Context context, CharSequence title, CharSequence content, CharSequence confirmText, View.OnClickListener confirmListener){
        View contentView = LayoutInflater.from(context).inflate(R.layout.lexueui_view_confirm_dialog_notification, null);
        // Mode 2 hides the cancel button, and the empty cancel text leaves its label unchanged.
        AlertDialog dialog = buildDialog(context, 2, false, contentView, title, content, confirmText, true, confirmListener, "", true, null);
        dialog.show();
    }

    /**
     * Both dismiss flags are true and the corner flag is false, so the window keeps its default
     * background.
     */
    public static AlertDialog createConfirmDialog(Context context, int buttonMode, CharSequence title, CharSequence content, CharSequence confirmText, View.OnClickListener confirmListener, CharSequence cancelText, View.OnClickListener cancelListener){
        View contentView = LayoutInflater.from(context).inflate(R.layout.lexueui_view_confirm_dialog, null);
        return buildDialog(context, buttonMode, false, contentView, title, content, confirmText, true, confirmListener, cancelText, true, cancelListener);
    }
}
