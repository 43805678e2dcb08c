/*
 * Stores a saved-state registry owner on a view as a tag under a fixed resource id, replacing any
 * earlier tag stored under that id.
 */
package unnamed;

import android.view.View;

import androidx.savedstate.SavedStateRegistryOwner;

import com.ralmetix.control.R;

public final class ViewTreeOwners {
    public static final void setSavedStateRegistryOwner(View view, SavedStateRegistryOwner owner) {
        view.setTag(R.id.view_tree_saved_state_registry_owner, owner);
    }
}
