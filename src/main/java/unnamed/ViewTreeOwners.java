package unnamed;

import android.view.View;

public final class ViewTreeOwners {
    /**
     * Stores the owner as this view's tag under a fixed id, replacing any earlier owner.
     */
    public static final void setSavedStateRegistryOwner(View view, RegistryOwner owner) {
        view.setTag(ViewIds.view_tree_saved_state_registry_owner, owner);
    }
}
