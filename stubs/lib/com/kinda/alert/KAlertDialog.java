// Stands for the KAlertDialog library (com.kinda.alert), which is not served: a plain Dialog with a
// type, a title, a text, confirm and cancel buttons and a progress bar, written from the app's calls.
package com.kinda.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds its whole view in code in the constructor, with a progress bar, title, hidden content
 * text and a cancel and confirm button row, and applyType picks progress and confirm visibility
 * and a title colour from the type; each button calls its listener if one is set and otherwise
 * dismisses, and every setter returns the dialog for chaining.
 */
public class KAlertDialog extends Dialog {
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(KAlertDialog kAlertDialog);
    }

    /** Colours the progress bar. */
    public class ProgressHelper {
        public void setBarColor(int color) {
            progress.setIndeterminateTintList(ColorStateList.valueOf(color));
        }
    }

    private final TextView title;
    private final TextView content;
    private final Button confirm;
    private final Button cancel;
    private final ProgressBar progress;
    private final ProgressHelper progressHelper = new ProgressHelper();
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    /** Any other type (the app passes -2) is a plain dialog with no type colour. */
    public KAlertDialog(Context context, int alertType) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        progress = new ProgressBar(context);
        progress.setId(android.R.id.progress);
        title = new TextView(context);
        title.setId(android.R.id.title);
        title.setTextSize(20);
        content = new TextView(context);
        content.setId(android.R.id.message);
        content.setVisibility(View.GONE);
        LinearLayout buttons = new LinearLayout(context);
        cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        cancel.setText(android.R.string.cancel);
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onClick(this);
            else dismiss();
        });
        confirm = new Button(context);
        confirm.setId(android.R.id.button1);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            if (confirmListener != null) confirmListener.onClick(this);
            else dismiss();
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(progress);
        root.addView(title);
        root.addView(content);
        root.addView(buttons);
        setContentView(root);
        applyType(alertType);
    }

    private void applyType(int alertType) {
        progress.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        confirm.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        int color = alertType == ERROR_TYPE ? Color.rgb(0xF2, 0x74, 0x74)
                : alertType == SUCCESS_TYPE ? Color.rgb(0xA5, 0xDC, 0x86)
                : alertType == WARNING_TYPE ? Color.rgb(0xF8, 0xBB, 0x86)
                : Color.DKGRAY;
        title.setTextColor(color);
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    public KAlertDialog setTitleText(String text) {
        title.setText(text);
        return this;
    }

    public String getTitleText() {
        return title.getText().toString();
    }

    public KAlertDialog setContentText(String text) {
        content.setText(text);
        content.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public String getContentText() {
        return content.getText().toString();
    }

    public KAlertDialog setConfirmText(String text) {
        confirm.setText(text);
        return this;
    }

    /** Giving the cancel button a text shows it. */
    public KAlertDialog setCancelText(String text) {
        cancel.setText(text);
        cancel.setVisibility(View.VISIBLE);
        return this;
    }

    public KAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public KAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * Dismisses at once with no animation, where the library's dialog animates out first.
     */
    public void dismissWithAnimation() {
        dismiss();
    }
}
