package com.ralsalor.pocketbox.data;

/**
 * The result type of DataHelper.OnFindColorsListener; nothing fills it yet.
 */
public class ColorWrapper {
}
