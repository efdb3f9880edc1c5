package q1;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.base.BaseDialogFragment;
import app.dialog.BaseDialog;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

/**
 * A one-button dialog whose title and message the caller fills in through a view initializer,
 * before the button is wired. The button index passed to the button listener is always 0, and the
 * dialog closes after it.
 */
public class CustomDialogFragment extends BaseDialog {

    /**
     * Receives the dialog's root view (holding dialog_title and dialog_message) once it is created.
     */
    public interface DialogViewInitializer {
        void initView(View view);
    }

    public interface DialogButtonListener {
        void onButtonClick(CustomDialogFragment dialog, int which);
    }

    public void setViewInitializer(final DialogViewInitializer initializer) {
        setClickListener(new BaseDialogFragment.ClickListener() {
            @Override
            public void onClick(View view) {
                initializer.initView(view);
            }
        });
    }

    public void setButtonListener(final DialogButtonListener listener) {
        setSelectionListener(new BaseDialogFragment.SelectionListener() {
            @Override
            public void onSelected(BaseDialogFragment fragment, int which) {
                listener.onButtonClick(CustomDialogFragment.this, which);
            }
        });
    }

    /**
     * Shows the dialog with its layout's own error texts over the activity in front.
     */
    public void showError() {
        FragmentActivity activity = (FragmentActivity) ToyoRentaApplication.activityLifecycleCallbacks.getCurrentActivity();
        show(activity.getSupportFragmentManager(), "showError");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_custom, container, false);
    }
}
