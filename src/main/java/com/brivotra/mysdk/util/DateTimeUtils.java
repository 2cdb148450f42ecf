package com.brivotra.mysdk.util;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class DateTimeUtils {

    /**
     * Seeded from the clock so ids differ from those of an earlier process, then counted up so
     * each call in this process gets a new one.
     */
    private static final AtomicInteger sNotifyId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * A new id for a notification or a PendingIntent request code.
     */
    public static int getNotifyId() {
        return sNotifyId.incrementAndGet();
    }
}
