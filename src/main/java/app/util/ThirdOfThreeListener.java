/*
 * Click handler for the last of three dialog buttons. It stores the checkbox state in the task's
 * result; when withCheckBox is false the result is false and the checkbox is never looked up. It
 * runs the task if one is set, then dismisses the dialog.
 */
package app.util;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import app.constants.Task2;
import res.ViewIds;

class ThirdOfThreeListener implements View.OnClickListener {
    final Task2 task;
    final boolean withCheckBox;
    final AlertDialog dialog;

    ThirdOfThreeListener(Task2 task, boolean withCheckBox, AlertDialog dialog) {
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
