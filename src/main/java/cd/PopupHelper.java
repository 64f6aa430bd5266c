package cd;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Keeps a popup window below its anchor view. PopupLayoutListener calls it on every layout pass:
 * while the anchor is still shown the popup follows it, otherwise the popup is dismissed.
 */
class PopupHelper {
    final PopupWindow popup;
    final View anchor;
    private int x;
    private int y;

    PopupHelper(PopupWindow popup, View anchor) {
        this.popup = popup;
        this.anchor = anchor;
    }

    boolean checkAnchor(View anchor) {
        return anchor != null && anchor.isShown();
    }

    void updatePosition() {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        x = location[0];
        y = location[1] + anchor.getHeight();
    }

    static void refreshPopup(PopupHelper helper) {
        if (helper.popup.isShowing()) {
            helper.popup.update(helper.x, helper.y, -1, -1);
        }
    }

    void dismiss() {
        popup.dismiss();
    }
}
