package app.ui;

import androidx.lifecycle.s_2;

/**
 * Adds one accessor for the SavedStateRegistry on top of what s_2 requires.
 */
public interface SavedStateOwner extends s_2 {

    SavedStateRegistry getSavedStateRegistry();
}
