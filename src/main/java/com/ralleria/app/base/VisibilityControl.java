/*
 * Declares one method reporting whether a fragment is currently visible.
 */
package com.ralleria.app.base;

/**
 * fragment 可见性控制
 */
public interface VisibilityControl {
    boolean isVisible();
}
