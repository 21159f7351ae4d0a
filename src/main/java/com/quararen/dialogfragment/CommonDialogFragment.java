package com.quararen.dialogfragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

/** A dialog showing a given view; built by Builder, shown by show(manager, view). */
public class CommonDialogFragment extends DialogFragment {
    private View content;
    private int gravity;
    private boolean cancelOutside;

    /** Shows the dialog with view as its content. */
    public void show(FragmentManager manager, View view) {
        content = view;
        show(manager, "CommonDialogFragment");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (content == null) {
            // Recreated by the system without the view it was shown with: its owner shows a new one.
            dismissAllowingStateLoss();
            return null;
        }
        ViewParent parent = content.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(content);
        }
        return content;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(cancelOutside && isCancelable()); // true would make a dialog set not cancelable cancelable again
        Window window = getDialog().getWindow();
        if (window != null && gravity != 0) {
            window.setGravity(gravity);
        }
    }

    public static class Builder {
        private int gravity;
        private boolean cancelOutside;

        /** Window gravity. */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Whether a touch outside closes the dialog. */
        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public CommonDialogFragment build() {
            CommonDialogFragment f = new CommonDialogFragment();
            f.gravity = gravity;
            f.cancelOutside = cancelOutside;
            return f;
        }
    }
}
