package com.syrirex.ramaindonesiashinta.Helper;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.syrirex.ramaindonesiashinta.R;

/**
 * The app's standard dialogs.
 */
public class DialogTerminal {

    /**
     * Shows a message dialog with one button. A null buttonText gives an "OK" button; a null
     * listener makes the button only close the dialog. Back or a tap outside closes it without
     * running the listener.
     */
    public static void simpleShow(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText != null ? buttonText : context.getString(R.string.ok), listener)
                .show();
    }

    /**
     * Builds, without showing, the dialog used to edit one report: "Save" runs saveListener,
     * "Remove" runs removeListener and is left out when that is null, "Cancel" runs
     * cancelListener. The caller sets the form view and shows it.
     */
    public static AlertDialog dialogReportInput(Context context, String title, DialogInterface.OnClickListener saveListener,
                                                DialogInterface.OnClickListener removeListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(R.string.save, saveListener)
                .setNegativeButton(R.string.cancel, cancelListener);

        if (removeListener != null) {
            builder.setNeutralButton(R.string.remove, removeListener);
        }

        return builder.create();
    }
}
