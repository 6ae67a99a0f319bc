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
        // The division only runs while total is positive, so a counter that is reset or has no
        // total never divides by zero.
        if (total > 0) {
            long percent = progress * 100 / total;
        }
    }
}
