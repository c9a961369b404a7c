/*
 * Builds a dialog with no title from the dialog_permission layout, holding a message given as a
 * string resource id and two buttons. Builder collects each button's text and listener. create
 * inflates the layout and wires each button to call its listener with the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. The buttons do not dismiss the dialog themselves, so any
 * closing is up to the listeners.
 */
package com.solvalor.videoback.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solvalor.videoback.R;

/**
 * Dialog that explains a missing permission, with two buttons.
 */
public class PermissionDialog extends Dialog {

    public PermissionDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * A string resource id, not text; it stays 0 unless setMessage is called before create.
         */
        private int message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(int message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public PermissionDialog create() {
            final PermissionDialog dialog = new PermissionDialog(context);
            // Requested before setContentView, since window features must be set before the
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with no parent, so layout parameters on the layout's root view are not
            // applied.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
            ((TextView) layout.findViewById(R.id.message_tv)).setText(message);
            bindButton(dialog, (Button) layout.findViewById(R.id.positive_btn), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.negative_btn), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void bindButton(final PermissionDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button needs a listener, because it is called without a check; which
                    // tells a listener shared by both buttons which one was pressed.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
