/*
 * Builds a star-rating prompt once, in the constructor, and reports the user's choice to an
 * optional listener. The rating bar drives the flow. A rating of four or more dismisses the dialog
 * and sends the user toward the store through onGoAppStore, while a lower rating reveals the title
 * and description fields and enables Submit. Later, Submit and Never each forward to their own
 * callback. Because AlertDialog dismisses after those buttons, onDismiss follows them as well as
 * the store path.
 */
package lanrofen.pro.prodl.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brivotra.mysdk.helper.ActivityHelper;

import lanrofen.pro.prodl.R;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingDialog2 {
    public static final String TAG = RatingDialog2.class.getSimpleName();

    private Activity mContext;

    private String mName;

    private String mParam2;

    private MaterialRatingBar mRatingBar;

    private EditText mEditTextTitle;

    private EditText mEditTextDes;

    private AlertDialog mDialog;

    /**
     * Can be added after construction; each callback checks for null, so events that happen before
     * a listener is set are dropped.
     */
    private RatingDialog2Listener mListener;

    private LinearLayout mReviewLayout;

    public RatingDialog2(Activity context) {
        mContext = context;
        mDialog = createDialog();
    }

    /**
     * Shows the dialog built in the constructor, so repeated calls reuse the same instance with
     * its current rating and text.
     */
    public void show() {
        ActivityHelper.showDialog(mContext, mDialog);
    }

    /**
     * Each call inflates fresh views and repoints the view fields at them, while show keeps using
     * the dialog made in the constructor.
     */
    public AlertDialog createDialog() {
        View bodyView = mContext.getLayoutInflater().inflate(R.layout.rating_dialog_2, null);
        mRatingBar = (MaterialRatingBar) bodyView.findViewById(R.id.rating_bar);
        mEditTextTitle = (EditText) bodyView.findViewById(R.id.edit_text_title);
        mEditTextDes = (EditText) bodyView.findViewById(R.id.edit_text_des);
        mReviewLayout = (LinearLayout) bodyView.findViewById(R.id.review);
        mReviewLayout.setVisibility(View.GONE);
        mRatingBar.setNumStars(5);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(bodyView);
        builder.setNegativeButton(R.string.rating_dialog_2_button_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onLaterRating();
                }
            }
        });

        builder.setPositiveButton(R.string.rating_dialog_2_button_submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    // The rating passed here is the bar's float value, which is below four because
                    // a higher rating dismisses the dialog before Submit is pressed.
                    mListener.onSubmitRating(mEditTextTitle.getText().toString(), mEditTextDes.getText().toString(), mRatingBar.getRating());
                }
            }
        });

        builder.setNeutralButton(R.string.rating_dialog_2_button_never, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onNeverRating();
                }
            }
        });
        builder.setView(bodyView);

        final AlertDialog alertDialog = builder.create();

        mRatingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {

                // high ratings go straight to the store, lower ones open the review form
                if (rating >= 4.0F) {
                    // Example: 4.0 goes to the store and 3.5 opens the review form; the store path
                    // dismisses first, which also fires onDismiss.
                    ActivityHelper.dismissDialog(alertDialog);
                    if (mListener != null) {
                        mListener.onGoAppStore();
                    }
                } else {
                    mReviewLayout.setVisibility(View.VISIBLE);
                    // Only this branch enables Submit, so the user must pick a rating below four
                    // before Submit can be pressed.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Done on show because the buttons do not exist until then; Submit stays disabled
                // until the first rating below four.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        return alertDialog;
    }

    public void addRatingDialog2Listener(RatingDialog2Listener listener) {
        mListener = listener;
    }

    public interface RatingDialog2Listener {
        void onLaterRating();

        void onSubmitRating(String title, String des, float numberRating);

        void onNeverRating();

        void onDismiss();

        void onGoAppStore();
    }
}
