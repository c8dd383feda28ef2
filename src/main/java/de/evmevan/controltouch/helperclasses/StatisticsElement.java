/*
 * Plain data holder with no methods: a Date, null until set, plus four int and four float public
 * fields.
 */
package de.evmevan.controltouch.helperclasses;

import java.util.Date;

public class StatisticsElement {
    public Date time = null;
    public int mini;
    public int meani;
    public int maxi;
    public int totali;
    public float minf;
    public float meanf;
    public float maxf;
    public float totalf;
}
