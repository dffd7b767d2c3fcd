/*
 * Click handler for the lone button of a one-button dialog built from three optional labels. It
 * picks the slot the same way the label was picked: the first non-empty text in left, middle,
 * right order. That slot's Task2 gets the checkbox state in result and runs. If that Task2 is null
 * nothing runs, even when another slot has one. The dialog is dismissed either way.
 */
package app.util;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import app.constants.Task2;
import res.ViewIds;

class MultiButtonClickListener implements View.OnClickListener {
    final String leftText;
    final Task2 leftButton;
    final boolean withCheckBox;
    final String middleButtonText;
    final Task2 middleButton;
    final String rightText;
    final Task2 rightButton;
    final AlertDialog dialog;

    MultiButtonClickListener(String leftText, Task2 leftButton, boolean withCheckBox, String middleButtonText, Task2 middleButton, String rightText, Task2 rightButton, AlertDialog dialog) {
        this.leftText = leftText;
        this.leftButton = leftButton;
        this.withCheckBox = withCheckBox;
        this.middleButtonText = middleButtonText;
        this.middleButton = middleButton;
        this.rightText = rightText;
        this.rightButton = rightButton;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // For example, left null, middle "Later" and right empty makes the middle branch run
        // middleButton.
        if (leftText != null && leftText.length() > 0) {
            if (leftButton != null) {
                leftButton.result = withCheckBox && ((CheckBox)v.getRootView().findViewById(ViewIds.dialogCheckbox)).isChecked();
                leftButton.run();
            }
        } else if (middleButtonText != null && middleButtonText.length() > 0) {
            if (middleButton != null) {
                middleButton.result = withCheckBox && ((CheckBox)v.getRootView().findViewById(ViewIds.dialogCheckbox)).isChecked();
                middleButton.run();
            }
        } else if (rightText != null && rightText.length() > 0) {
            if (rightButton != null) {
                rightButton.result = withCheckBox && ((CheckBox)v.getRootView().findViewById(ViewIds.dialogCheckbox)).isChecked();
                rightButton.run();
            }
        }
        dialog.dismiss();
    }
}
