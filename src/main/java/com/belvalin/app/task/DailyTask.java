package com.belvalin.app.task;

import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.UserConfig;
import com.belvalin.analytics2.Analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base for work that runs on each invocation, followed by a daily report that is sent at most once
 * per calendar day.
 */
public abstract class DailyTask implements Runnable {

    /**
     * date formatter for <i>yyyy-MM-dd</i>, which would be used for comparing days
     */
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    protected abstract void doWork();

    // true when no last date is stored, or today is later than the stored date
    public static boolean needsUpdate(String today, String lastTime) {
        // String comparison works because yyyy-MM-dd sorts in date order, for example "2019-03-10"
        // is greater than "2019-03-09".
        return TextUtils.isEmpty(lastTime)
                || (!TextUtils.isEmpty(today) && today.compareTo(lastTime) > 0);
    }

    @Override
    public final void run() {
        try {
            // The date and stored value are read before doWork, so the comparison uses the day the
            // run started.
            final String today = dateFormat.format(new Date());
            final String lastReportTime = UserConfig.getInstance().getAfReport(BelvaLinApp.getInstance());
            doWork();

            // report at most once a day
            if (needsUpdate(today, lastReportTime)) {
                Analytics.reportSession(BelvaLinApp.getInstance());
                // update last report time
                UserConfig.getInstance().setAfReport(today);
            }
        } catch (Exception e) {
            // Any exception, from doWork or from reporting, is swallowed here; the stored date
            // then stays unchanged.
            e.printStackTrace();
        }
    }
}
