/*
 * Click handler used when the middle label fills the first of two buttons. It stores the checkbox
 * state in the task's result, which is false without a checkbox and then skips the lookup. It runs
 * the task if one is set, then dismisses the dialog.
 */
package app.util;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import app.constants.Task2;
import res.ViewIds;

class FallbackButtonListener implements View.OnClickListener {
    final Task2 task;
    final boolean withCheckBox;
    final AlertDialog dialog;

    FallbackButtonListener(Task2 task, boolean withCheckBox, AlertDialog dialog) {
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
