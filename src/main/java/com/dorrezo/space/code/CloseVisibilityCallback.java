package com.dorrezo.space.code;

import com.dorrezo.space.web.BaseJsCallback;

/**
 * A page callback that also follows the page's close button setting.
 */
public interface CloseVisibilityCallback extends BaseJsCallback {

    /**
     * Called with the page's requested visibility; true means the close button should show.
     */
    void setCloseVisible(boolean visible);
}
