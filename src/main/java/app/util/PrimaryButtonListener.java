/*
 * Click handler for the first of two buttons when the left label is present. It stores the
 * checkbox state in the task's result, which is false and skips the lookup when withCheckBox is
 * off. It runs the task if one is set, then dismisses the dialog.
 */
package app.util;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import app.constants.Task2;
import res.ViewIds;

class PrimaryButtonListener implements View.OnClickListener {
    final Task2 task;
    final boolean withCheckBox;
    final AlertDialog dialog;

    PrimaryButtonListener(Task2 task, boolean withCheckBox, AlertDialog dialog) {
        this.task = task;
        this.withCheckBox = withCheckBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (task != null) {
            task.result = withCheckBox && ((CheckBox)v.getRootView().findViewById(ViewIds.dialogCheckbox)).isChecked();
            task.run();
        }
        dialog.dismiss();
    }
}
