/*
 * Plain data holder: an availability flag, an int type, a font size that defaults to 32, and a
 * list of names.
 */
package com.telvitor.sdk.task;

import java.util.List;

public class task {
    public boolean available;
    public int type;
    public int fontsize =32;
    public List<String> name;
}
