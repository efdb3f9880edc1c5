package app.base;

/**
 * A dialog that the code closes itself, not the user.
 */
public interface ClosableDialog {

    void dismiss();
}
