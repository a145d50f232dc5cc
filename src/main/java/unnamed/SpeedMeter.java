/*
 * Measures download speed for one DownloadTask as a short moving average.
 * DownloadTask.addDownloadedBytes adds to sampleBytes, and startMeasure and stopMeasure bracket a
 * sample. getSpeedText closes the current sample, turns it into bytes per second, averages it with
 * recent samples and formats it with a binary unit. resetMeasure clears everything, and
 * DownloadTask calls it with startMeasure when status becomes 1.
 */
package unnamed;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SpeedMeter  {
    long                   startMillis;          // the start time
    long                   endMillis;                // the end time
    long                   elapsedMillis;
    boolean                running;                      // whether timing has started
    long                   sampleBytes;            // downloaded size since the last start
    long                   totalBytes;
    double                 speed;
    double                 accumulatedSpeed;
    /**
     * Boxed Double speeds from recent samples; getSpeedText keeps at most six.
     */
    ArrayList              speedSamples;
    double                 sampleSum;
    private DecimalFormat  formatter;
    final DownloadTask     task;

    public SpeedMeter(DownloadTask task) {
        this.task = task;
        formatter = new DecimalFormat("#.##");
        speed = 0;
        sampleBytes = 0;
        totalBytes = 0;
        startMillis = 0;
        endMillis = 0;
        elapsedMillis = 0;
        running = false;
        accumulatedSpeed = 0;
        speedSamples = new ArrayList();
        sampleSum = 0;
    }

    public void startMeasure() {
        startMillis = System.currentTimeMillis();
        sampleBytes = 0;
        running = true;
    }

    /**
     * Without a prior start it logs a warning and zeroes the times and speeds, leaving
     * elapsedMillis as it was.
     */
    public void stopMeasure() {
        if (running) {
            endMillis = System.currentTimeMillis();
            computeElapsed();
            running = false;
        } else {
            Logger.logWarning("Did not call start, reset times!");
            endMillis = 0;
            startMillis = 0;
            speed = 0;
            accumulatedSpeed = 0;
        }
    }

    public void resetMeasure() {
        endMillis = 0;
        startMillis = 0;
        speed = 0;
        accumulatedSpeed = 0;
        totalBytes = 0;
        sampleBytes = 0;
        speedSamples.clear();
        running = false;
    }

    public void computeSpeed() {
        if (elapsedMillis > 0 && sampleBytes > 0) {
            speed = sampleBytes / (elapsedMillis / 1000.0d);
        } else {
            speed = 0;
        }
    }

    public void computeElapsed() {
        elapsedMillis = endMillis - startMillis;
    }

    /**
     * Samples of 500 ms or less are not used: running is set back on and startMillis kept, so the
     * next call measures a longer span, and the last speed is shown again. Example: 3072 bytes
     * over 1500 ms gives 2048 B/s; as the only sample it averages to 2048 and prints "2KB/s".
     */
    public String getSpeedText() {
        sampleSum = 0;
        stopMeasure();
        if (elapsedMillis > 500) {
            computeSpeed();
            startMeasure();
            // Trimming to five before adding caps the window at six samples, dropping the oldest
            // first.
            for (; speedSamples.size() > 5;) {
                speedSamples.remove(0);
            }
            speedSamples.add(speed);
            for (Object objSample : speedSamples) {
                sampleSum += (Double) objSample;
            }
            speed = sampleSum / speedSamples.size();
        } else {
            running = true;
        }
        String speedString = null;
        if (speed < 1024) {
            speedString = formatter.format(speed) + "B/s";
        } else if (speed < 1024 * 1024) {
            speedString = formatter.format(speed / 1024) + "KB/s";
        } else if (speed < 1024 * 1024 * 1024) {
            speedString = formatter.format(speed / (1024 * 1024)) + "MB/s";
        } else {
            speedString = formatter.format(speed / (1024 * 1024 * 1024)) + "GB/s";
        }
        return speedString;
    }
}
