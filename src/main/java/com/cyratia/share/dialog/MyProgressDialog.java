/*
 * A ProgressDialog that can be shown from any thread and given a background colour; show checks
 * whether it runs on the main looper and otherwise posts the platform's show there.
 */
package com.cyratia.share.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

public class MyProgressDialog extends ProgressDialog {
    public MyProgressDialog(Context context) {
        super(context);
    }

    public void setBackgroundColor(int color) {
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * May be called from a worker thread: the dialog then opens on the main thread a moment later.
     */
    @Override
    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) super.show();
        else new Handler(Looper.getMainLooper()).post(super::show);
    }
}
