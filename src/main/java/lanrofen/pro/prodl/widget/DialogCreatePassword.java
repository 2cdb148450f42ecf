/*
 * Asks the user for a new private password in a dialog fragment and saves it through the settings
 * helper. onCreateDialog inflates the layout, wires a checkbox that toggles masking of the
 * password field, and builds an AlertDialog whose Create button gets its real click handler only
 * once the dialog is shown. That handler, onClick, rejects an empty password by showing a hint
 * line and keeping the dialog open. Otherwise it stores the password, notifies the optional
 * listener, shows a toast and dismisses. The host Activity captured in onAttach is the context for
 * saving and for the toast.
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

public class DialogCreatePassword extends DialogFragment implements
        View.OnClickListener {

    private Activity mContext;
    private EditText password;
    private EditText email;
    private TextView hint;
    private CheckBox showpass;
    /**
     * Set only by addDialogCreatePasswordListener, so an instance made through the empty
     * constructor has none; onClick checks for null before calling it.
     */
    private DialogCreatePasswordListener mListener = null;

    public void addDialogCreatePasswordListener(DialogCreatePasswordListener listener) {
        mListener = listener;
    }

    public static DialogCreatePassword newInstance(DialogCreatePasswordListener listener) {
        DialogCreatePassword fragment = new DialogCreatePassword();
        fragment.addDialogCreatePasswordListener(listener);
        return fragment;
    }

    public DialogCreatePassword() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as an Activity because onClick uses it both as the settings context and for string
        // lookup; the cast throws for a host that is not an Activity.
        mContext = (Activity) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_password, null);
        hint = (TextView) view.findViewById(R.id.text_view_password_tut);
        showpass = (CheckBox) view.findViewById(R.id.check_box_password_show);
        password = (EditText) view.findViewById(R.id.edit_text_password);
        email = (EditText) view.findViewById(R.id.edit_text_email_recovery);

        // Set before the change listener is attached, so this initial state fires no callback.
        showpass.setChecked(false);

        showpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the typed characters; unchecked swaps back to dot masking.
                if (isChecked) {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        builder.setTitle(R.string.dialog_create_password_title);

        builder.setView(view);
        // A null handler here would still let AlertDialog dismiss after any click, so the real
        // handler is installed in onShow instead.
        builder.setPositiveButton(R.string.button_create, null);
        builder.setNegativeButton(R.string.button_cancel, null);

        final AlertDialog d = builder.create();

        d.setOnShowListener(new MyOnShowListener(d));

        return d;
    }

    class MyOnShowListener implements DialogInterface.OnShowListener {

        AlertDialog mDialog;

        MyOnShowListener(AlertDialog dialog) {
            mDialog = dialog;
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // Buttons exist only once the dialog is shown; setting the View listener directly
            // replaces the built-in one that would dismiss, which lets onClick keep the dialog
            // open on an empty password.
            mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(DialogCreatePassword.this);
        }
    }

    @Override
    public void onClick(View v) {
        String pwd = password.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            hint.setText(R.string.dialog_create_password_empty_pas);
            hint.setVisibility(View.VISIBLE);
        } else {
            // The password is saved before the listener and toast run, so the listener can already
            // read it from settings.
            SharedPreSettingHelper.setPrivatePassword(mContext, pwd);
            if (mListener != null)
                mListener.onCreatePasswordSuccess();
            ToastHelper.show(mContext.getApplicationContext(), mContext.getString(R.string.dialog_create_password_success));
            dismiss();
        }
    }

    public interface DialogCreatePasswordListener {
        void onCreatePasswordSuccess();
    }
}
