package com.pelvinia.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner shown while a request runs. It cannot be cancelled by the user; the request's
 * listeners cancel it.
 */
public class MyProgressDialog extends ProgressDialog {

    private MyProgressDialog(Context context) {
        super(context);
    }

    public static MyProgressDialog show(Context context, CharSequence title, CharSequence message) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
