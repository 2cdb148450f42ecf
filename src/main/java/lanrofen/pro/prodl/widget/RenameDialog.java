/*
 * Lets the user enter a new file name in a dialog fragment, prefilled with the name passed to
 * newInstance. Cancel and Submit are the layout's own buttons, so Submit can refuse a name shorter
 * than two characters by showing an error line and keeping the dialog open. An accepted name goes
 * to the optional listener before the dialog closes. As a file browser listener, it also writes a
 * chosen path into the location text view.
 */
package lanrofen.pro.prodl.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lanrofen.pro.prodl.R;

public class RenameDialog extends DialogFragment implements FileBrowserDialog.FileBrowserDialogListener {
    public static final String TAG = RenameDialog.class.getSimpleName();
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Activity mContext;
    private EditText mEditTextFileName;
    private String mName;
    private String mParam2;
    /**
     * Set through addRenameDialogListener rather than the arguments; with no listener an accepted
     * name is dropped, but the dialog still closes.
     */
    private RenameDialogListener mListener;
    private TextView mTextViewErrorMsg;
    private Button mButtonCancel;
    private Button mButtonSubmit;
    private TextView mTextViewLocation;

    public RenameDialog() {
        // Required empty public constructor
    }

    public void addRenameDialogListener(RenameDialogListener listener) {
        mListener = listener;
    }

    /**
     * param1 is the current file name, which onCreate reads back into mName to prefill the field.
     */
    public static RenameDialog newInstance(String param1, String param2) {
        RenameDialog fragment = new RenameDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mName = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog is set by now because onCreateDialog runs before onActivityCreated.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.WindowSlideAnimation;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View bodyView = mContext.getLayoutInflater().inflate(R.layout.rename_layout, null);
        mEditTextFileName = (EditText) bodyView.findViewById(R.id.edit_text_file_name);
        mTextViewErrorMsg = (TextView) bodyView.findViewById(R.id.text_view_error_message);
        mButtonCancel = (Button) bodyView.findViewById(R.id.button_cancel);
        mButtonSubmit = (Button) bodyView.findViewById(R.id.button_submit);
        mTextViewLocation = (TextView) bodyView.findViewById(R.id.text_view);
        // mName is null when no arguments were given, which leaves the field empty.
        mEditTextFileName.setText(mName);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.FileBrowserDialog);
        builder.setTitle(mContext.getString(R.string.rename));

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length counts raw characters without trimming: "a" is rejected, while "ab"
                // or two spaces pass.
                if (mEditTextFileName.getText().toString().length() < 2) {
                    mTextViewErrorMsg.setVisibility(View.VISIBLE);
                } else {
                    mTextViewErrorMsg.setVisibility(View.GONE);
                    if (mListener != null) {
                        // The listener runs before dismiss and receives the text exactly as typed.
                        mListener.onRenameAlready(mEditTextFileName.getText().toString());
                    }
                    dismiss();
                }
            }
        });
        builder.setView(bodyView);
        return builder.create();
    }

    /**
     * Requires onCreateDialog to have run, since that is where mTextViewLocation is assigned.
     */
    @Override
    public void onResultAlready(String path) {
        mTextViewLocation.setText(path);
    }

    public interface RenameDialogListener {
        void onRenameAlready(String name);
    }
}
