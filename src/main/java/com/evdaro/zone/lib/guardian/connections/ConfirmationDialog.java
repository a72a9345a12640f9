/*
 * Shows a confirm/cancel dialog built from the dialog_confirmation layout and reports the user's
 * choice through a Callback. The static open method builds, fills, wires and shows the dialog in
 * one call, and stores the callback before showing it. Button clicks and the back key all go
 * through onOk or onCancel, which call the callback when one is set and then dismiss the dialog.
 */
package com.evdaro.zone.lib.guardian.connections;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evdaro.zone.lib.guardian.R;

public class ConfirmationDialog extends Dialog {

    private Callback mCallback;

    public interface Callback {
        public void onOk();
        public void onCancel();
    }

    public ConfirmationDialog(Context context) {
        super(context);
    }

    public static ConfirmationDialog open(Context context, Callback callback, String title, String desc, String ok, String cancel) {
        final ConfirmationDialog dialog = new ConfirmationDialog(context);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);

        TextView tv = (TextView) dialog.findViewById(R.id.text1);
        // A null or empty title hides the title view instead of leaving a blank line. The
        // description is set with no such check.
        if (title != null && title.length() > 0) {
            tv.setText(title);
        } else {
            tv.setVisibility(View.GONE);
        }
        tv = (TextView) dialog.findViewById(R.id.text2);
        tv.setText(desc);

        Button btn = (Button) dialog.findViewById(R.id.btn_ok);
        // A null label hides the button, so passing null for ok or cancel gives a one-button
        // dialog. An empty string still shows an unlabelled button.
        if (ok != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(ok);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.onOk();
                }
            });
        } else {
            btn.setVisibility(View.GONE);
        }
        btn = (Button) dialog.findViewById(R.id.btn_cancel);
        if (cancel != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(cancel);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.onCancel();
                }
            });
        } else {
            btn.setVisibility(View.GONE);
        }

        // The callback is stored after the listeners are attached, which works because the
        // listeners read mCallback only when clicked.
        dialog.mCallback = callback;
        dialog.show();
        return dialog;
    }

    /**
     * The callback runs before dismiss, so it still sees the dialog as showing.
     */
    public void onOk() {
        if (mCallback != null) {
            mCallback.onOk();
        }
        dismiss();
    }

    public void onCancel() {
        if (mCallback != null) {
            mCallback.onCancel();
        }
        dismiss();
    }

    /**
     * To the callback, a back press counts as a cancel; the base back handling then runs after
     * onCancel has already dismissed.
     */
    @Override
    public void onBackPressed() {
        onCancel();
        super.onBackPressed();
    }
}
