/*
 * Collapsible menu: once inflated it hides every child after the first, and each toggle flips them
 * together between VISIBLE and GONE, so closed items take no space.
 */
package zalvator.raisehighvolume;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The tap-bar menu. Closed, it shows only its first child, the bar's word; open, all of them.
 */
public class CustomMenu extends LinearLayout {

    private boolean open = false;

    public CustomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs here because the children exist only once inflation is done.
        show(false);
    }

    public void toggle() {
        show(!open);
    }

    private void show(boolean open) {
        this.open = open;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(open ? VISIBLE : GONE);
        }
    }
}
