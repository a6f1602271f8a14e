/*
 * Tooltip tied to one Labeled target, counting as truncated only when that label's text is
 * clipped.
 */
package com.selnenia.goodmanagement.controls.tooltips;

import com.selnenia.goodmanagement.controls.utils.TextCalculations;

import javafx.scene.control.Labeled;

public class LabelTooltip extends OverlayTooltip {

    public LabelTooltip(Labeled target) {
        super();
        setTarget(target);
        setStyle("-fx-font-family: \"Montserrat Bold\";-fx-background-color:white; -fx-text-fill:#424242; -fx-font-size:14px;-fx-padding:0;");
    }

    @Override
    public boolean isTruncated() {
        // A null target counts as not truncated; otherwise the target is assumed to be the Labeled
        // set in the constructor.
        return getTarget() != null && TextCalculations.isTruncated((Labeled) getTarget());
    }
}
