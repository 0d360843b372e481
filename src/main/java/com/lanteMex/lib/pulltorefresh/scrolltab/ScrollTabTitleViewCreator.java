package com.lanteMex.lib.pulltorefresh.scrolltab;

import android.content.Context;
import android.view.View;

/**
 * Supplies the button view used for each tab title.
 */
public interface ScrollTabTitleViewCreator {
    /**
     * you can create a button like radio button for the title
     * view according to your own style
     * @param context
     * @return
     */
    View createTitleButton(Context context);
}
