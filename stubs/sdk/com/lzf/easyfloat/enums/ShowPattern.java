// Stand-in for the floating window library (not served by any registry): a small working replacement.
package com.lzf.easyfloat.enums;

/** Where the float shows: over the given activity only, or over the app's activities while it is in front. */
public enum ShowPattern {
    CURRENT_ACTIVITY, FOREGROUND
}
