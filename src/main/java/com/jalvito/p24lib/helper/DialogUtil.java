/*
 * Builds and shows Android alert dialogs through static helpers. Every button installed here calls
 * the caller's listener, if one is given, and then cancels the dialog, so callers never have to
 * dismiss it themselves. A title is applied only when it is non-null and non-empty. The
 * two-argument info dialog and the initialization error both go through the four-argument info
 * dialog, and the error variant supplies a listener that ends the activity.
 */
package com.jalvito.p24lib.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
    
    public static void showInfoDialog(Context context, String message, String title, final DialogInterface.OnClickListener okButtonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The caller's listener runs before cancel(), so it still sees the dialog open.
                if(okButtonListener != null) { okButtonListener.onClick(dialog, which); }
                dialog.cancel();
            }
        });

        // A null or empty title leaves the dialog without a title bar text.
        if (title != null && !"".equals(title)) {
            builder.setTitle(title);  
        }
        
        builder.create().show();
    }

    public static void showInfoDialog(Context context, String message, String title) {
        showInfoDialog(context, message, title, null);
    }
    
    public static void showInitializationError(final Activity activity, String message, String title) {
        // Nulls become empty strings, and the empty title then fails the title check in
        // showInfoDialog, so the dialog has no title.
        if(message == null) { message = ""; }
        if(title == null) { title = ""; }
        
        showInfoDialog(activity, message, title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing the activity here is what makes this dialog an error exit; the wrapper
                // listener cancels the dialog afterwards.
                activity.finish();
            }
        });
    }
    
    public static void showConfirmDialog(Context context, String message, String title, 
            String okButtonText, final DialogInterface.OnClickListener okButtonListener, 
            String cancelButtonText, final DialogInterface.OnClickListener cancelButtonListener) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // A null label falls back to a default text, so callers may pass null for either button.
        builder.setPositiveButton(okButtonText != null  
                ? okButtonText : "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(okButtonListener != null) { okButtonListener.onClick(dialog, which); }
                dialog.cancel();
            }
        });
        
        
        // As with the positive button, the cancel listener may be null and the dialog is cancelled
        // either way.
        builder.setNegativeButton(cancelButtonText != null ? cancelButtonText : "Anuluj", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(cancelButtonListener != null) { cancelButtonListener.onClick(dialog, which); }
                dialog.cancel();
            }
        }); 
        
        if (title != null && !"".equals(title)) {
            builder.setTitle(title);  
        }
        
        builder.create().show();
    }      
}
