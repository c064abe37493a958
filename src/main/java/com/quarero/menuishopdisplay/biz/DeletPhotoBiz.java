/*
 * Declares an empty public class with no fields or methods.
 */
package com.quarero.menuishopdisplay.biz;

public class DeletPhotoBiz {
}
