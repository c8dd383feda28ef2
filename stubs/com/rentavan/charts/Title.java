// Stand-in for the chart library's missing Title (no registry serves the library): only the positions used.
package com.rentavan.charts;

public class Title {

    public enum Position { CENTER }
}
