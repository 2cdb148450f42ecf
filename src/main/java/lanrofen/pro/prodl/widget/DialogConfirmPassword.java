/*
 * Asks for the stored private password and reports the outcome to a DialogConfirmPasswordListener.
 * newInstance registers the listener and, when it is a Fragment, also sets it as the target
 * fragment so onAttach can recover it after the dialog is rebuilt. The dialog cannot be dismissed
 * by back or an outside touch. It ends either through Cancel, which calls onPasswordCancel, or
 * through a matching password in onClick, which calls onPasswordSuccess and dismisses.
 * MyOnShowListener routes the positive button to onClick so a wrong entry keeps the dialog open.
 */
package lanrofen.pro.prodl.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.helper.SharedPreSettingHelper;

public class DialogConfirmPassword extends DialogFragment implements View.OnClickListener {

    /**
     * Filled by addDialogConfirmPasswordListener or, after recreation, from the target fragment in
     * onAttach.
     */
    private DialogConfirmPasswordListener mListener;
    private Activity mContext;
    private EditText password;
    private CheckBox showpass;
    private TextView hint;

    public void addDialogConfirmPasswordListener(DialogConfirmPasswordListener listener) {
        this.mListener = listener;
    }//addDialogConfirmPasswordListener

    public interface DialogConfirmPasswordListener {
        void onPasswordSuccess();

        void onPasswordCancel();
    }//DialogConfirmPasswordListener

    public static DialogConfirmPassword newInstance(final DialogConfirmPasswordListener listener) {
        final DialogConfirmPassword d = new DialogConfirmPassword();
        d.addDialogConfirmPasswordListener(listener);
        if (listener instanceof Fragment) {
            // Kept by the fragment manager, so a dialog rebuilt after rotation finds its listener.
            d.setTargetFragment((Fragment) listener, 0);
        }
        return d;
    }//newInstance

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
        // The field is null in a recreated instance; a listener that is not a Fragment is held
        // only in this field, so the callbacks are then skipped.
        if (mListener == null && getTargetFragment() instanceof DialogConfirmPasswordListener) {
            mListener = (DialogConfirmPasswordListener) getTargetFragment();
        }
    }//onAttach

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Without this, back or an outside tap would close the dialog with neither callback
        // called.
        setCancelable(false);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_password, null);
        hint = (TextView) view.findViewById(R.id.text_view_password_tut);
        showpass = (CheckBox) view.findViewById(R.id.check_box_password_show);
        password = (EditText) view.findViewById(R.id.edit_text_password);
        // Starts masked, matching the checkbox's unchecked state.
        showpass.setChecked(false);
        showpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        builder.setTitle(R.string.dialog_confirm_password_title);
        builder.setView(view);
        builder.setPositiveButton(R.string.button_done, null);
        // Cancel closes the dialog through the default button behaviour after notifying the
        // listener.
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mListener != null) {
                    mListener.onPasswordCancel();
                }
            }
        });
        AlertDialog d = builder.create();
        d.setOnShowListener(new MyOnShowListener(d));
        return d;
    }//onCreateDialog

    @Override
    public void onClick(View v) {
        String pwd = password.getText().toString();
        // Checked in order: empty input, then a match against the stored password, then the
        // mismatch message.
        if (TextUtils.isEmpty(pwd)) {
            hint.setText(R.string.dialog_confirm_password_empty_pas);
            hint.setVisibility(View.VISIBLE);
        } else if (SharedPreSettingHelper.isPrivatePassword(mContext, pwd)) {
            if (mListener != null) {
                // Called before dismiss, while the fragment is still attached.
                mListener.onPasswordSuccess();
            }
            dismiss();
        } else {
            hint.setText(R.string.dialog_confirm_password_invalid_password);
            hint.setVisibility(View.VISIBLE);
        }
    }//onClick

    class MyOnShowListener implements DialogInterface.OnShowListener {
        AlertDialog alertDialog;

        MyOnShowListener(AlertDialog dialog) {
            alertDialog = dialog;
        }//MyOnShowListener

        public void onShow(DialogInterface dialog) {
            // The dialog's own positive click handler would dismiss on every press; replacing it
            // lets onClick decide when to close.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(DialogConfirmPassword.this);
        }//onShow
    }//MyOnShowListener
}
