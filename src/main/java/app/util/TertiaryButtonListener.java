/*
 * Click handler for the right label, which always lands in the second of two buttons. It stores
 * the checkbox state in the task's result (false without a checkbox, with no lookup then), runs
 * the task if one is set, then dismisses the dialog.
 */
package app.util;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import app.constants.Task2;
import res.ViewIds;

class TertiaryButtonListener implements View.OnClickListener {
    final Task2 task;
    final boolean withCheckBox;
    final AlertDialog dialog;

    TertiaryButtonListener(Task2 task, boolean withCheckBox, AlertDialog dialog) {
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
