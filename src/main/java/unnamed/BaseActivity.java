/*
 * A base for the app's activities that adds one helper: it turns the current configuration's
 * orientation into the matching ActivityInfo orientation request, so a screen can hold its
 * rotation where it is.
 */
package unnamed;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's screens share this AppCompat base; each brings its own Toolbar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The requested orientation that keeps the one the screen has now, for a locked rotation.
     */
    public int currentOrientation() {
        // Any orientation other than landscape, including an undefined one, maps to portrait.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
