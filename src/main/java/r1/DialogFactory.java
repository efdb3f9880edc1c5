package r1;

import q1.CustomDialogFragment;

/**
 * Creates the custom one-button dialogs of the booking screens.
 */
public class DialogFactory extends CustomDialogFragment {

    public static CustomDialogFragment create() {
        return new DialogFactory();
    }

    public static CustomDialogFragment newCustomDialog() {
        return create();
    }
}
