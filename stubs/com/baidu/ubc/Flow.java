// Stand-in for com.baidu.ubc.Flow of Baidu's UBC statistics SDK (not available here): a timed
// statistics event that starts when it is created and is ended once by the app.
package com.baidu.ubc;

public class Flow {
    private final String id;
    private final long startTime;
    private long endTime;

    public Flow(String id) {
        this.id = id;
        this.startTime = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isEnded() {
        return endTime != 0;
    }

    /**
     * Ends the flow; later calls keep the first end time.
     */
    public void end() {
        if (endTime == 0) {
            endTime = System.currentTimeMillis();
        }
    }

    /**
     * Milliseconds from start to end, or to now while the flow is still open.
     */
    public long getDuration() {
        return (endTime != 0 ? endTime : System.currentTimeMillis()) - startTime;
    }
}
