/*
 * Holds one shared integer constant, SIZE_EXTRA_ARRAYLIST, equal to 10.
 */
package com.android.arsnova.utils.model;

public class ListBase {
    public final static int SIZE_EXTRA_ARRAYLIST = 10;
}
