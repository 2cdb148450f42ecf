/*
 * Shows a dialog that asks for a bookmark name and hands the entered text to a registered
 * listener. newInstance packs its arguments into a Bundle that onCreate reads back, and onAttach
 * keeps the host activity. onCreateDialog inflates the rename layout and wires that layout's own
 * Cancel and Submit buttons instead of the dialog's built-in ones. Submit accepts the name only
 * when it has at least two characters, then calls onBookmarkNameAlready and dismisses.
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

public class BookmarkNameDialog extends DialogFragment {
    public static final String TAG = BookmarkNameDialog.class.getSimpleName();
    /**
     * Set through addBookmarkNameDialogListener; it is a plain field, not stored in the arguments,
     * so it is null in a recreated fragment.
     */
    private BookmarkNameDialogListener mListener;

    private Activity mContext;

    public void addBookmarkNameDialogListener(BookmarkNameDialogListener listener) {
        this.mListener = listener;
    }//addBookmarkNameDialogListener

    private EditText mEditTextFileName;
    private TextView mTextViewName;
    private TextView mTextViewErrorMsg;
    private Button mButtonCancel;
    private Button mButtonSubmit;

    public interface BookmarkNameDialogListener {
        void onBookmarkNameAlready(String result);
    }//BookmarkNameDialogListener

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mName;
    private String mParam2;

    /**
     * The framework recreates fragments through this empty constructor, so state comes in through
     * the arguments set by newInstance.
     */
    public BookmarkNameDialog() {
    }//BookmarkNameDialog


    public static BookmarkNameDialog newInstance(String name, String param2) {
        BookmarkNameDialog fragment = new BookmarkNameDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, name);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }//newInstance

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was created without newInstance.
        if (getArguments() != null) {
            mName = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }//onCreate

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = (Activity) context;
    }//onAttach

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog is non-null here because onCreateDialog runs before this callback, so the
        // slide animation can be set on its window.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.WindowSlideAnimation;
    }//onActivityCreated

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // attaches the view.
        View bodyView = mContext.getLayoutInflater().inflate(R.layout.rename_layout, null);

        //initialize layout
        mTextViewName = (TextView) bodyView.findViewById(R.id.text_view);
        mEditTextFileName = (EditText) bodyView.findViewById(R.id.edit_text_file_name);
        mTextViewErrorMsg = (TextView) bodyView.findViewById(R.id.text_view_error_message);
        mButtonCancel = (Button) bodyView.findViewById(R.id.button_cancel);
        mButtonSubmit = (Button) bodyView.findViewById(R.id.button_submit);

        mTextViewName.setText(mContext.getString(R.string.bookmark_dialog_edit_text_hint));
        mEditTextFileName.setHint("");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.FileBrowserDialog);
        builder.setTitle(mContext.getString(R.string.bookmark_dialog_title));

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }//onClick
        });

        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: "a" has length 1 and shows the error, while "ab" passes. Spaces count
                // toward the length, since nothing is trimmed.
                if (mEditTextFileName.getText().toString().length() < 2) {
                    mTextViewErrorMsg.setVisibility(View.VISIBLE);
                } else {
                    mTextViewErrorMsg.setVisibility(View.GONE);
                    // A missing listener still lets the dialog close; the name is just dropped.
                    if (mListener != null) {
                        mListener.onBookmarkNameAlready(mEditTextFileName.getText().toString());
                    }
                    dismiss();
                }//else
            }//onClick
        });

        builder.setView(bodyView);
        return builder.create();
    }//onCreateDialog
}
