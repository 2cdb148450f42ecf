/*
 * Lets the user replace the stored private password after typing the current one. onCreateDialog
 * builds an AlertDialog with two password fields and a show-password checkbox, and
 * MyOnShowListener then points the positive button at this fragment's onClick. onClick checks both
 * fields and the old password through SharedPreSettingHelper. It saves the new password and closes
 * only on success, and otherwise shows a message in the hint view.
 */
package lanrofen.pro.prodl.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.brivotra.mysdk.helper.ToastHelper;

import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.helper.SharedPreSettingHelper;

public class DialogChangePassword extends DialogFragment implements View.OnClickListener {
    private Activity mContext;
    private EditText password;
    private EditText newpassword;
    private CheckBox showpass;
    private TextView hint;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }//onAttach

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_password, null);
        hint = (TextView) view.findViewById(R.id.text_view_password_tut);
        showpass = (CheckBox) view.findViewById(R.id.check_box_password_show);
        password = (EditText) view.findViewById(R.id.edit_text_password_old);
        newpassword = (EditText) view.findViewById(R.id.edit_text_password_new);

        // Starts masked; toggling swaps the transformation on both fields together so they share
        // one state.
        showpass.setChecked(false);
        showpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        builder.setTitle(R.string.dialog_change_password_title);
        builder.setView(view);
        // Passing null still creates the button; its click handler is replaced in
        // MyOnShowListener.
        builder.setPositiveButton(R.string.button_change, null);
        builder.setNegativeButton(R.string.button_cancel, null);
        AlertDialog d = builder.create();
        // An AlertDialog button closes the dialog after any click, so the handler is swapped once
        // the dialog is shown, keeping it open when the input is wrong.
        d.setOnShowListener(new MyOnShowListener(d));
        return d;
    }//onCreateDialog

    @Override
    public void onClick(View view) {
        String pwd = password.getText().toString();
        String npwd = newpassword.getText().toString();
        // Empty old or new fields are checked first; only then is the old password compared with
        // the stored one.
        if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(npwd)) {
            if (SharedPreSettingHelper.isPrivatePassword(mContext, pwd)) {
                // Stores npwd as typed; there is no confirmation field, so the value is saved
                // after a single entry.
                SharedPreSettingHelper.setPrivatePassword(mContext, npwd);
                ToastHelper.show(mContext.getApplicationContext(), mContext.getString(R.string.dialog_change_password_success));
                dismiss();
            } else {
                // The fields keep their text, so the user can correct the old password and press
                // the button again.
                hint.setText(R.string.dialog_change_password_invalid_password);
                hint.setVisibility(View.VISIBLE);
            }
        } else {
            hint.setText(R.string.dialog_change_password_empty_password);
            hint.setVisibility(View.VISIBLE);
        }
    }

    class MyOnShowListener implements DialogInterface.OnShowListener {
        AlertDialog alertDialog;

        MyOnShowListener(AlertDialog dialog) {
            alertDialog = dialog;
        }

        public void onShow(DialogInterface dialog) {
            // Buttons exist only once the dialog is shown, so this is the earliest point at which
            // getButton returns them.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(DialogChangePassword.this);
        }
    }
}
