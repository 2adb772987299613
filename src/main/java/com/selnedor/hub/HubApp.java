package com.selnedor.hub;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/** Process-wide setup: the notification channels. */
public final class HubApp extends Application {

    /**
     * The system stores channels by ID, so renaming one leaves the old channel behind.
     */
    public static final String CHANNEL = "updates";
    /** Quiet channel for the note posted after the hub updated apps by itself. */
    public static final String CHANNEL_AUTO = "auto";

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager nm = getSystemService(NotificationManager.class);

        // Recreated on every launch; an existing channel keeps the importance it was first created
        // with, so editing the importance here reaches new installs only.
        NotificationChannel c = new NotificationChannel(
                CHANNEL, "Updates", NotificationManager.IMPORTANCE_DEFAULT);
        c.setDescription("Tells you when a newer Ghost app is ready, or needs a tap to finish");
        nm.createNotificationChannel(c);

        // Low importance: posted when the hub applied an update itself.
        NotificationChannel auto = new NotificationChannel(
                CHANNEL_AUTO, "Updated by itself", NotificationManager.IMPORTANCE_LOW);
        auto.setDescription("A quiet note when Ghost Hub has updated apps for you");
        nm.createNotificationChannel(auto);
    }
}
