// Stand-in for the 2345 statistics SDK (com.statistic2345, not served): OAID lookup.
// No OAID provider is available to the stand-in, so it answers an empty id.
package com.statistic2345.util;

public class WlbOAIDUtils {

    public static String getOaid() {
        return "";
    }
}
