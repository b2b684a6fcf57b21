// Stands in for the payment SDK class stone.utils.StopWatch.
package stone.utils;

public class StopWatch {

    private long start;

    public void startCount() {
        start = System.currentTimeMillis();
    }

    /**
     * Milliseconds since startCount, as text.
     */
    public String stopCountAndGetTime() {
        return String.valueOf(System.currentTimeMillis() - start);
    }
}
