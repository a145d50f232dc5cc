package unnamed;

import java.text.DecimalFormat;

/**
 * Overall average: all bytes over the summed time of every timed period.
 */
class SpeedTimer  {
    static DecimalFormat format = new DecimalFormat("#.##");


    double speedKbps = 0.0D;    //download speed in kb/s

    long downloadedBytes = 0L;                //downloaded size

    long reservedTime = 0L;

    long segmentStart = 0L;                    //start time of the current timing period

    long segmentEnd = 0L;                    //end time of the current timing period

    long totalCostMillis = 0L; //accumulated time of all timing periods

    boolean running = false;  //whether timing has started


    void startTiming() {
        segmentStart = System.currentTimeMillis();
        this.running = true;
    }

    void stopTiming() {
        if (running) {
            segmentEnd = System.currentTimeMillis();
            accumulateCost();
            this.running = false;
        } else {
            Logger.logWarning("Did not call start, reset times!");
            segmentEnd = 0L;
            segmentStart = 0L;
        }
    }

    void updateSpeed() {
        Logger
                .logInfo(new StringBuilder().append("mDownloadedBytes:").append(downloadedBytes).append("\t").append("mCostTimes:")
                        .append(totalCostMillis).toString());

        // The divisor is fractional seconds, so 2500 ms counts as 2.5. With no timed period the speed is 0.
        speedKbps = totalCostMillis > 0L ? (downloadedBytes / 1024.0D) / (totalCostMillis / 1000.0D) : 0.0D;
    }

    void accumulateCost() {
        // Periods add up, so gaps between stop and start are not counted.
        totalCostMillis += segmentEnd - segmentStart;
    }

    String getSpeedText() {
        updateSpeed();

        return new StringBuilder().append(format.format(speedKbps)).append(" kb/s").toString();
    }
}
