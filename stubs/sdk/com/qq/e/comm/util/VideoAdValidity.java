// Stand-in for the GDT ad SDK (an ad service, not served by any registry): lets the code run, draws nothing.
package com.qq.e.comm.util;

public enum VideoAdValidity {
    VALID, SHOWED, OVERDUE, NONE_CACHE
}
