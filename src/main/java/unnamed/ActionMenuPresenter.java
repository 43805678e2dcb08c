/*
 * Declares the one configuration-change callback that a view holding a menu presenter forwards to
 * it.
 */
package unnamed;

import android.content.res.Configuration;

/**
 * Stands for appcompat's ActionMenuPresenter, which the library keeps package-private: the part
 * of it that an action bar view hands a configuration change to.
 */
public interface ActionMenuPresenter {

    void onConfigurationChanged(Configuration newConfig);
}
