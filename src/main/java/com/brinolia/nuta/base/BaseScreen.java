package com.brinolia.nuta.base;

import com.brinolia.nuta.dataclass.GoposOptions;

/**
 * What the base activity and fragments share: the outlet options and the screen shape. Declared in
 * Java so that Kotlin callers reach each getter both as a function (getGoposOptions(), isTablet())
 * and as a property (goposOptions, isTablet), as the screens use them.
 */
public interface BaseScreen {
    GoposOptions getGoposOptions();

    boolean isTablet();

    boolean isLandscape();
}
