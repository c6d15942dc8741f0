package com.ralleria.app.base;

import com.ralleria.app.base.v3.BaseFragment;

/**
 * Base of the list pages shown as tabs of a pager or as a whole page. It shares the load state,
 * back handling, wait dialog and click hook of {@link BaseFragment}.
 */
public abstract class BaseTabFragment extends BaseFragment implements VisibilityControl {
}
