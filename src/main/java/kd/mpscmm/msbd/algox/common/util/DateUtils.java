/*
 * Formats the current moment as yyyy-MM-dd HH:mm:ss in the JVM's default time zone.
 */
package kd.mpscmm.msbd.algox.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String getCurrentDateStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
