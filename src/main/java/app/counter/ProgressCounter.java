/*
 * Holds a count, a total and a running progress. addProgress adds a delta, and reset zeroes all
 * three.
 */
package app.counter;

public class ProgressCounter {
    public int count;
    public long total;
    public long progress;

    public ProgressCounter() {
        reset();
    }

    public void reset() {
        count = 0;
        total = 0;
        progress = 0;
    }

    public void addProgress(long delta) {
        progress = progress + delta;
    }
}
