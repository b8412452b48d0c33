/*
 * Inclusive start and end indices; any range whose start exceeds its end becomes the empty range 0
 * to -1.
 */
package com.eldato.android.component.cvTableView;

public class IndexRange {
    int start;
    int end;

    public IndexRange(int start, int end) {
        if (start > end) {
            this.start = 0;
            this.end = -1;
        }
        else {
            this.start = start;
            this.end = end;
        }
    }
}
