/*
 * The Builder only passes the context on to AlertDialog.Builder, so it offers that builder's
 * standard methods, such as setItems.
 */
package com.zalralin.chat.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A dialog that lists items; tapping one reports its index to the listener and closes it.
 */
public class ListDialog {

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
