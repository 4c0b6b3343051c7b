package jaldevel.ui.common;

import javax.swing.DefaultBoundedRangeModel;

/**
 * Range model for scroll panes.<br/>
 * 1. When the maximum changes while the value is not being adjusted, the relative position of the view's
 * center is kept.<br/>
 * 2. The value that was replaced during such a change is rejected if it is set again right afterwards.<br/>
 * 3. The initial view is centred.
 */
public class CenterBoundedRangeModel extends DefaultBoundedRangeModel {

    private int oldScrollRange = 0;
    private int ignoreValue = Integer.MIN_VALUE;

    @Override
    public void setRangeProperties(int newValue, int newExtent, int newMin, int newMax, boolean adjusting) {
        int oldValue = getValue();
        if (newValue == 0) {
            // Initial state: center the view in case both old and new values are zero
            if ((oldValue == 0) && (newValue == 0) && (oldScrollRange == 0)) {
                // Centers the first view: min 0, max 1000, extent 200 gives 400.
                int val = newMin + (newMax - newMin - newExtent) / 2;
                if ((val >= newMin) && (val <= newMax)) {
                    newValue = val;
                }
            }
        } else if (!adjusting) {
            int oldMax = getMaximum();
            // Note, oldMax == 0 means scroll was unused
            if ((newMax != oldMax) && (oldMax != 0)) {
                // the range has changed: keep the relative center of the view
                // and remember the rejected value
                int halfExtent = newExtent / 2;
                int center = oldValue + halfExtent;
                // Relative position of the center. Value 100, extent 200, old max 1000 gives
                // center 200 (0.2); a new max of 2000 gives 400 - 100 = 300. The half extent uses
                // the new extent.
                double relative = (double) center / (double) oldMax;
                ignoreValue = newValue;
                center = (int) (newMax * relative);
                int tmpNew = Math.max(newMin, Math.min(center - halfExtent, newMax - newExtent));
                if (tmpNew < newMax) {
                    newValue = tmpNew;
                }
            } else if (newValue != oldValue) {
                // the value was changed without a range change;
                // the value rejected on the last range change stays rejected
                if (newValue == ignoreValue) {
                    newValue = oldValue;
                }
                // we can clear ignoreValue in any case as it is
                // relevant only during one change range event
                ignoreValue = Integer.MIN_VALUE;
            }
        }
        // Becomes non-zero after the first real range, which ends the initial centering.
        oldScrollRange = newMax - newMin - newExtent;
        super.setRangeProperties(newValue, newExtent, newMin, newMax, adjusting);
    }
}
