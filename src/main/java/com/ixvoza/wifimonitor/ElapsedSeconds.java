package com.ixvoza.wifimonitor;

public class ElapsedSeconds {
    private int totalSeconds;

    public ElapsedSeconds(int totalSeconds) {
        super();
        this.totalSeconds = totalSeconds;
    }

    /**
     * Shows MM:SS under one hour and HH:MM:SS otherwise: 3725 gives "01:02:05". Hours are not
     * capped: 216000 gives "60:00:00".
     */
    public String to_s() {
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 60 / 60;

        if (hours == 0) {
            return String.format("%02d:%02d", minutes, seconds);
        } else {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }
}
