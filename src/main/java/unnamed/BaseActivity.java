package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's screens share this AppCompat base; each brings its own Toolbar.
 */
public class BaseActivity extends AppCompatActivity {
}
