// Stand-in for the ad layer's report figures: today's eCPMs of the impressions SQAdBridge reported.
package com.cssq.ad.util;

import java.time.LocalDate;

public final class AdReportUtil {

    public static final AdReportUtil INSTANCE = new AdReportUtil();

    private LocalDate day = LocalDate.now();
    private double todayCpm;
    private double todayLastRewardVideoCpm;

    private AdReportUtil() {
    }

    public synchronized void reportImpression(String adType, double ecpm) {
        rollDay();
        todayCpm += ecpm;
        if ("rewardVideo".equals(adType)) {
            todayLastRewardVideoCpm = ecpm;
        }
    }

    /** The sum of today's impression eCPMs. */
    public synchronized double getTodayCpm() {
        rollDay();
        return todayCpm;
    }

    /** The eCPM of today's last reward video, 0 before the first. */
    public synchronized double getTodayLastRewardVideoCpm() {
        rollDay();
        return todayLastRewardVideoCpm;
    }

    private void rollDay() {
        if (!day.equals(LocalDate.now())) {
            day = LocalDate.now();
            todayCpm = 0;
            todayLastRewardVideoCpm = 0;
        }
    }
}
