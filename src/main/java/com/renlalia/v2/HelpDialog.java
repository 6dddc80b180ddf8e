/*
 * Builds an about dialog from the help_dialog layout, with the app icon, a title ending in the
 * version string resource, and a close button whose null listener only dismisses the dialog.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import hy.ysg.uc.R;

/**
 * 版本说明
 *
 */
public class HelpDialog extends AlertDialog {

    public HelpDialog(Context context) {
        super(context);
        
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.help_dialog, null);

        this.setButton(context.getText(R.string.close), (DialogInterface.OnClickListener)null);
        this.setIcon(R.drawable.icon);
        this.setTitle("御三国 version:" + context.getString(R.string.version));
        this.setView(view);
    }
}
