package ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers.
 */
public class ViewUtil {

    /** Told when the soft keyboard shows or hides, with the height it covers. */
    public interface KeyboardHeightListener {
        void onKeyboardChanged(boolean visible, int overlayHeight);
    }

    public static void showKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Watches the root's layout: the part of the root below the visible window frame is the
     * keyboard. A height above a sixth of the root counts as shown; each change is reported.
     */
    public static void setKeyboardVisibilityListener(final View root, final KeyboardHeightListener listener) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getRootView().getHeight();
                int keyboardHeight = Math.max(0, rootHeight - visible.bottom);
                if (keyboardHeight != lastHeight) {
                    lastHeight = keyboardHeight;
                    listener.onKeyboardChanged(keyboardHeight > rootHeight / 6, keyboardHeight);
                }
            }
        });
    }
}
