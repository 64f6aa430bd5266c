/*
 * On every global layout pass, repositions and refreshes the helper's popup while checkAnchor
 * accepts the current anchor, and otherwise dismisses the popup.
 */
package cd;

import android.view.ViewTreeObserver;

class PopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PopupHelper helper;

    PopupLayoutListener(PopupHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onGlobalLayout() {
        if (helper.checkAnchor(helper.anchor)) {
            helper.updatePosition();
            PopupHelper.refreshPopup(helper);
            return;
        }
        helper.dismiss();
    }
}
