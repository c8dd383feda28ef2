// Stand-in for the chart library's missing StackDirection (no registry serves the library).
package com.rentavan.charts;

enum StackDirection { POSITIVE, NEGATIVE }
