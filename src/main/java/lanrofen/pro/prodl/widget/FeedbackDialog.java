/*
 * Collects a free-text feedback message in a dialog fragment and records it as an analytics event.
 * The dialog uses the Cancel and Submit buttons from its inflated layout rather than AlertDialog
 * buttons, so clicking Submit with an empty message shows an error line and leaves the dialog
 * open. A non-empty message is sent under the FEEDBACK category. This dialog is then dismissed and
 * a plain confirmation dialog is shown through the activity helper. The host Activity stored in
 * onAttach is the context for inflating, building and showing both dialogs.
 */
package lanrofen.pro.prodl.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivotra.mysdk.helper.ActivityHelper;

import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.helper.GGAnalyticsManager;

public class FeedbackDialog extends DialogFragment {
    public static final String TAG = FeedbackDialog.class.getSimpleName();
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Activity mContext;
    private EditText mEditTextMessage;
    private String mParam1;
    private String mParam2;
    private TextView mTextViewErrorMsg;
    private Button mButtonCancel;
    private Button mButtonSubmit;


    /**
     * Both strings travel in the arguments bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static FeedbackDialog newInstance(String param1, String param2) {
        FeedbackDialog fragment = new FeedbackDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FeedbackDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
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
        // Runs after onCreateDialog, so getDialog is not null here; the slide style sets the
        // window's enter and exit animations.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.WindowSlideAnimation;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mContext is already set here because onAttach comes before onCreateDialog in the
        // fragment lifecycle.
        View bodyView = mContext.getLayoutInflater().inflate(R.layout.feedback_layout, null);
        mEditTextMessage = (EditText) bodyView.findViewById(R.id.edit_text_file_name);
        mTextViewErrorMsg = (TextView) bodyView.findViewById(R.id.text_view_error_message);
        mButtonCancel = (Button) bodyView.findViewById(R.id.button_cancel);
        mButtonSubmit = (Button) bodyView.findViewById(R.id.button_submit);


        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.FileBrowserDialog);
        builder.setTitle(mContext.getString(R.string.feed_back_dialog_title));

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = mEditTextMessage.getText().toString();
                if (TextUtils.isEmpty(message)) {
                    mTextViewErrorMsg.setVisibility(View.VISIBLE);
                } else {
                    mTextViewErrorMsg.setVisibility(View.GONE);
                    // The message text itself is the second argument to trackEvent; a message of
                    // only spaces passes the isEmpty check and is sent too.
                    GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager.AnalyticsCategory.FEEDBACK.getValue(), mEditTextMessage.getText().toString());
                    // This dialog is dismissed first, and the confirmation, which has only a Close
                    // button, takes its place.
                    dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.feed_back_dialog_title)
                            .setMessage(R.string.feed_back_dialog_sent_message).setCancelable(true)
                            .setPositiveButton(R.string.close, null);
                    ActivityHelper.showDialog(mContext, builder.create());
                }
            }
        });

        builder.setView(bodyView);
        return builder.create();
    }
}
