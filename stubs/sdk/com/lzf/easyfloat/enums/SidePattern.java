// Stand-in for the floating window library (not served by any registry): a small working replacement.
package com.lzf.easyfloat.enums;

/** RESULT_HORIZONTAL: after a drag the float settles at the nearer left or right edge. */
public enum SidePattern {
    DEFAULT, RESULT_HORIZONTAL
}
