/*
 * Lets an implementer be handed a ToolbarFragment instance.
 */
package com.ralleria.app.activity.common.fragment;

public interface ToolbarFragmentControl {

    void setToolBarFragment(ToolbarFragment fragment);

}
