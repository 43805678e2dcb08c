/*
 * Index 0 lets the sensor pick any orientation; index 1 stays landscape but lets the sensor flip
 * it.
 */
package unnamed;

import android.content.pm.ActivityInfo;

/**
 * The screen orientations the app requests: any by sensor, or landscape by sensor when locked.
 */
public class OrientationHolder {

    public int[] values = {ActivityInfo.SCREEN_ORIENTATION_SENSOR, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE};
}
