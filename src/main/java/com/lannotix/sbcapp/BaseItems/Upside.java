/*
 * Two int constants naming the upside states: off is 0, on is 1.
 */
package com.lannotix.sbcapp.BaseItems;

public class Upside {
    public static final int UPSIDE_OFF = 0;
    public static final int UPSIDE_ON = 1;
}
