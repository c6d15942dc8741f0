package com.ralleria.app.ui.stickyheader;

/**
 * Specifies where headers should be drawn.
 */
public enum DrawOrder {
    /**
     * Headers are painted on top of the item views.
     */
    OverItems,
    UnderItems
}
