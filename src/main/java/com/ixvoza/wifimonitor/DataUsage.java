package com.ixvoza.wifimonitor;

/**
 * Converts a byte count to MB and picks MB, GB or TB. GB starts at 999.99 MB, so 1000 MB shows as
 * "0.98 GB". TB starts likewise at 999.99 GB.
 */
public class DataUsage {
    private static final int M_BYTES = 1048576;
    private static final float GB_MBYTES = 1024;
    private static final float TB_MBYTES = M_BYTES;
    private static final float GB_LIMIT = 999.99f;
    private static final float TB_LIMIT = GB_LIMIT * GB_MBYTES;
    private float totalMb;

    public DataUsage(long bytes) {
        totalMb = (float)bytes / M_BYTES;
    }

    public String volume(){
        if (totalMb >= TB_LIMIT){
            return String.format("%.2f", (totalMb / TB_MBYTES));
        }
        else if (totalMb >= GB_LIMIT){
            return String.format("%.2f", (totalMb / GB_MBYTES));
        }
        else {
            return String.format("%.2f", totalMb);
        }
    }

    public String units() {
        if (totalMb >= TB_LIMIT) {
            return "TB";
        } else if (totalMb >= GB_LIMIT) {
            return "GB";
        } else {
            return "MB";
        }
    }
}
