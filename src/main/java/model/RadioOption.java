package model;

import android.view.View;

/**
 * One row of RadioOptionAdapter: its text, its checked state and its own click listener. A row
 * that is not selectable keeps its check mark hidden.
 */
public class RadioOption {

    private final int id;

    private boolean checked;

    private final String text;

    private final View.OnClickListener onClickListener;

    private boolean selectable;

    public RadioOption(int id, boolean checked, String text, View.OnClickListener onClickListener) {
        this.id = id;
        this.checked = checked;
        this.text = text;
        this.onClickListener = onClickListener;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isCheckHidden() {
        return !selectable;
    }
}
