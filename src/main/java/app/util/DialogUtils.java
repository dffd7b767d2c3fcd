/*
 * Builds custom AlertDialogs from inflated layouts: a one-button message, the same with an action,
 * a text-input dialog, a dialog with one to three buttons and an optional checkbox, and a plain
 * item list. Every public entry first returns silently when the context is an Activity that is
 * finishing or destroyed. It then hands the construction to
 * VideoEditorApplication.runOnMainThread. Button clicks pass results back through Task2 fields
 * (result, input), which are set just before run(). In the multi-button path, each button slot
 * gets its own small listener class.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.constants.Task2;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import com.briderio.videoandimageeditor.VideoEditorApplication;

import java.util.ArrayList;

public abstract class DialogUtils {

    /**
     * Shows a non-cancelable dialog with a title, a message and one button whose tap only
     * dismisses it. The Activity check applies only when the context is an Activity; other
     * contexts go straight through.
     */
    public static void showMessageDialog(final Context context, final String title, final String message, final String buttonText) {
        // A finishing or destroyed Activity has no usable window to attach a dialog to, so the
        // request is dropped instead.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }

        // Building happens inside the posted Runnable, so inflation and show() both run wherever
        // runOnMainThread places them.
        VideoEditorApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                // Inflated with a null parent because the AlertDialog supplies the container
                // through setView; the lint warning about that is suppressed.
                @SuppressLint("InflateParams") final View myView = View.inflate(context, LayoutIds.messageDialog, null);
                ((TextView) myView.findViewById(ViewIds.dialogTitle)).setText(title);
                ((TextView) myView.findViewById(ViewIds.dialogMessage)).setText(message);
                ((TextView) myView.findViewById(ViewIds.positiveButton)).setText(buttonText);

                // The click target is the whole single-button layout, not just the positiveButton
                // text inside it.
                myView.findViewById(ViewIds.singleButtonLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setView(myView);
                // Non-cancelable: back presses and outside taps are ignored, so the button is the
                // only way to close the dialog.
                dialog.setCancelable(false);
                dialog.show();
            }
        });

    }

    /**
     * Same as showMessageDialog, but the button runs the optional action while the dialog is still
     * showing and dismisses it afterwards; a null action only dismisses.
     */
    public static void showMessageDialogWithAction(final Context context, final String title, final String message, final String buttonText, final Runnable action) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }

        VideoEditorApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                @SuppressLint("InflateParams") final View myView = View.inflate(context, LayoutIds.messageDialog, null);
                ((TextView) myView.findViewById(ViewIds.dialogTitle)).setText(title);
                ((TextView) myView.findViewById(ViewIds.dialogMessage)).setText(message);
                ((TextView) myView.findViewById(ViewIds.positiveButton)).setText(buttonText);

                myView.findViewById(ViewIds.singleButtonLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(action != null)
                        action.run();
                        dialog.dismiss();
                    }
                });
                dialog.setView(myView);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

    }


    /**
     * Shows a text-input dialog. The right (positive) button passes the EditText as onNext.result
     * and the dialog as onNext.input, then hides the keyboard; dismissing is left to onNext. The
     * left (negative) button runs leftButton, hides the keyboard and dismisses. A button whose
     * text is null or empty keeps its layout text and gets no listener here.
     */
    public static void showInputDialog(final Context context, final String title, final String message, final String leftText, final String rightText, final Runnable leftButton, final Task2 onNext) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        VideoEditorApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                @SuppressLint("InflateParams") final View myView = View.inflate(context, LayoutIds.inputDialog, null);
                ((TextView) myView.findViewById(ViewIds.dialogTitle)).setText(title);
                ((TextView) myView.findViewById(ViewIds.dialogMessage)).setText(message);
                final EditText input = myView.findViewById(ViewIds.dialogInput);


                // Before show(), a non-empty label is applied and any listener is cleared; the
                // working listeners are attached further down.
                if (leftText != null && leftText.length() > 0) {
                    ((TextView) myView.findViewById(ViewIds.negativeButton)).setText(leftText);
                    myView.findViewById(ViewIds.negativeButton).setOnClickListener(null);
                }
                if (rightText != null && rightText.length() > 0) {
                    ((TextView) myView.findViewById(ViewIds.positiveButton)).setText(rightText);
                    myView.findViewById(ViewIds.positiveButton).setOnClickListener(null);
                }

                dialog.setView(myView);
                dialog.setCancelable(false);
                dialog.show();

                // The handlers are attached only after show(), on the same inflated view.
                if (rightText != null && rightText.length() > 0) {
                    ((TextView) myView.findViewById(ViewIds.positiveButton)).setText(rightText);
                    myView.findViewById(ViewIds.positiveButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(onNext != null) {
                                // onNext reads the typed text through result and can close the
                                // dialog itself through input.
                                onNext.result = input;
                                onNext.input = dialog;
                                onNext.run();
                            }
                            // Only the keyboard is hidden here; the dialog stays open unless
                            // onNext dismisses it.
                            AppUtils.hideKeyboard(context, input);
                        }
                    });
                }if (leftText != null && leftText.length() > 0) {
                    ((TextView) myView.findViewById(ViewIds.negativeButton)).setText(leftText);
                    myView.findViewById(ViewIds.negativeButton).setOnClickListener(null);
                    myView.findViewById(ViewIds.negativeButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (leftButton != null) {
                                leftButton.run();
                            }
                            AppUtils.hideKeyboard(context, input);
                            dialog.dismiss();
                        }
                    });
                }

            }
        });

    }

    /**
     * Convenience overload that calls showThreeButtonDialogFull with largeTitle set to false.
     */
    public static void showThreeButtonDialog(final Context context, final String title, final String message, final String leftText, final String middleText, final String rightText, final Task2 leftButton, final Task2 middleButton, final Task2 rightButton, final boolean showCheckbox) {

        showThreeButtonDialogFull(context, title, message, leftText, middleText, rightText, leftButton, middleButton, rightButton, showCheckbox, false);
    }


    /**
     * The layout depends on how many of leftText, middleText and rightText are non-empty. Each
     * button's Task2 gets the checkbox state in result before run(), and every button dismisses
     * the dialog afterwards.
     */
    public static void showThreeButtonDialogFull(final Context context, final String title, final String message, final String leftText, final String middleText, final String rightText, final Task2 leftButton, final Task2 middleButton, final Task2 rightButton, final boolean showCheckbox, final boolean largeTitle) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        // The lambda defers building to runOnMainThread and reorders the arguments to match
        // buildDialog's parameter list.
        VideoEditorApplication.runOnMainThread(()-> buildDialog(context, title, largeTitle, message, leftText, middleText, rightText, leftButton, showCheckbox, middleButton, rightButton));

    }

    /**
     * Uses the messageDialog layout, which holds a single-button row plus two- and three-button
     * rows. For two or three labels, the single row is hidden and the matching row is shown.
     */
    private static void buildDialog(final Context context, final String title, final boolean largeTitle, final String message, final String leftText, final String middleText, final String rightText, final Task2 leftButton, final boolean showCheckbox, final Task2 middleButton, final Task2 rightButton) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        @SuppressLint("InflateParams") final View myView = View.inflate(context, LayoutIds.messageDialog, null);
        ((TextView) myView.findViewById(ViewIds.dialogTitle)).setText(title);
        // With largeTitle, the message view (not the title) is made multi-line with no line limit.
        if (largeTitle) {
            ((TextView) myView.findViewById(ViewIds.dialogMessage)).setSingleLine(false);
            ((TextView) myView.findViewById(ViewIds.dialogMessage)).setMaxLines(Integer.MAX_VALUE);
        }
        ((TextView) myView.findViewById(ViewIds.dialogMessage)).setText(message);

        // Counts the non-empty labels. For example, left "Cancel", middle null and right "OK"
        // gives 2.
        final int numButtons = (leftText != null && leftText.length() > 0 ? 1 : 0) + (middleText != null && middleText.length() > 0 ? 1 : 0) + (rightText != null && rightText.length() > 0 ? 1 : 0);

        if (numButtons == 1) {
            // Takes the first non-empty text in left, middle, right order.
            String text = leftText != null && leftText.length() > 0 ? leftText : (middleText != null && middleText.length() > 0 ? middleText : (rightText != null ? rightText : ""));

            ((TextView) myView.findViewById(ViewIds.positiveButton)).setText(text);
            // The one listener for the lone button checks the three texts again in the same left,
            // middle, right order, so the callback that belongs to the shown label is the one that
            // runs.
            myView.findViewById(ViewIds.singleButtonLayout).setOnClickListener(new MultiButtonClickListener(leftText, leftButton, showCheckbox, middleText, middleButton, rightText, rightButton, dialog));

        } else {
            //2 buttons
            if (numButtons == 2) {

                // Two buttons: the first slot takes the left label if there is one, otherwise the
                // middle label. The second slot takes the middle label when left is present,
                // otherwise the right label.
                myView.findViewById(ViewIds.singleButtonLayout).setVisibility(View.GONE);
                myView.findViewById(ViewIds.twoButtonsLayout).setVisibility(View.VISIBLE);

                // show first button
                if (leftText != null && leftText.length() > 0) {
                    ((TextView) myView.findViewById(ViewIds.twoButtonsFirst)).setText(leftText);
                    myView.findViewById(ViewIds.twoButtonsFirst).setOnClickListener(new PrimaryButtonListener(leftButton, showCheckbox, dialog));
                }

                if (middleText != null && middleText.length() > 0) {
                    if (leftText == null || leftText.length() == 0) {
                        ((TextView) myView.findViewById(ViewIds.twoButtonsFirst)).setText(middleText);
                        // Left is empty, so middle moves into the first slot. With middle "No" and
                        // right "Yes", No comes first and Yes second.
                        myView.findViewById(ViewIds.twoButtonsFirst).setOnClickListener(new FallbackButtonListener(middleButton, showCheckbox, dialog));
                    } else {
                        ((TextView) myView.findViewById(ViewIds.twoButtonsSecond)).setText(middleText);
                        myView.findViewById(ViewIds.twoButtonsSecond).setOnClickListener(new SecondaryButtonListener(middleButton, showCheckbox, dialog));
                    }
                }
                // Right always lands in the second slot. With exactly two labels it cannot clash
                // with middle there, because middle only takes that slot when left is present.
                if (rightText != null && rightText.length() > 0) {
                    ((TextView) myView.findViewById(ViewIds.twoButtonsSecond)).setText(rightText);
                    myView.findViewById(ViewIds.twoButtonsSecond).setOnClickListener(new TertiaryButtonListener(rightButton, showCheckbox, dialog));
                }


                //3 buttons
            } else if (numButtons == 3) {
                // Three buttons: all three texts are non-empty here, so each label goes into its
                // own slot in order without further checks.
                myView.findViewById(ViewIds.singleButtonLayout).setVisibility(View.GONE);
                myView.findViewById(ViewIds.threeButtonsLayout).setVisibility(View.VISIBLE);

                ((TextView) myView.findViewById(ViewIds.threeButtonsFirst)).setText(leftText);
                myView.findViewById(ViewIds.threeButtonsFirst).setOnClickListener(new FirstOfThreeListener(leftButton, showCheckbox, dialog));

                ((TextView) myView.findViewById(ViewIds.threeButtonsSecond)).setText(middleText);
                myView.findViewById(ViewIds.threeButtonsSecond).setOnClickListener(new SecondOfThreeListener(middleButton, showCheckbox, dialog));


                ((TextView) myView.findViewById(ViewIds.threeButtonsThird)).setText(rightText);
                myView.findViewById(ViewIds.threeButtonsThird).setOnClickListener(new ThirdOfThreeListener(rightButton, showCheckbox, dialog));
            }
        }
        // The checkbox is only made visible here; the listeners read its checked state at click
        // time through the clicked view's root.
        if (showCheckbox) {
            myView.findViewById(ViewIds.dialogCheckbox).setVisibility(View.VISIBLE);
        }

        dialog.setView(myView);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Shows a plain item list. Tapping position which casts tasks.get(which) to Runnable and runs
     * it if it is not null. tasks needs an entry for every item index, and title must not be null
     * because its length is read.
     */
    public static void showListDialog(final Context context, final String title, final boolean cancel, final CharSequence[] items, final ArrayList tasks) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        VideoEditorApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // With an empty title, neither a title nor an icon is set, so only the list is
                // shown.
                if (title.length() > 0) {
                    builder.setTitle(title);
                    builder.setIcon(DrawableIds.dialogIcon);
                }
                // cancel decides whether back presses and outside taps close the list.
                builder.setCancelable(cancel);

                // An items list dismisses its dialog on a tap by itself, so the handler only has
                // to run the task.
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int which) {
                        if (tasks.get(which) != null) {
                            Runnable task = (Runnable) tasks.get(which);
                            task.run();
                        }
                    }
                });
                builder.create().show();

            }
        });
    }

}
