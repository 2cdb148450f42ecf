/*
 * A horizontal bar that inflates a layout holding a search view, a text view, a progress bar and a
 * navigate button, restyles the search view, and reports taps on the text view to one listener.
 * Every constructor runs init, which finds the children, sets the progress scale, attaches the
 * click handler and then styles the search view. Registering a listener replaces any earlier one.
 */
package lanrofen.pro.prodl.widget;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivotra.mysdk.util.SystemUtils;

import lanrofen.pro.prodl.R;

public class URLInputFake extends LinearLayout {
    public static final String TAG = URLInputFake.class.getSimpleName();

    /**
     * Holds at most one listener. It may stay null, because the click handler checks for null
     * before calling it.
     */
    private URLInputFakeListener mListener;

    private SearchView mSearchView;

    private TextView mTextViewSearch;

    private ImageButton mImageButtonNavigate;

    private ProgressBar mProgressBar;

    public interface URLInputFakeListener {
        void onSearchClick();
    }

    /**
     * Overwrites the stored listener rather than adding another one, so only the most recent
     * caller is notified.
     */
    public void addURLInputFakeListener(URLInputFakeListener listener) {
        mListener = listener;
    }

    public URLInputFake(Context context) {
        super(context);
        init();
    }

    public URLInputFake(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public URLInputFake(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflating with this view as the root attaches the layout's children directly to it. The
     * findViewById lookups must come after inflation, or they return null.
     */
    private void init() {
        inflate(getContext(), R.layout.url_input_fake, this);
        setOrientation(HORIZONTAL);
        mSearchView = (SearchView) findViewById(R.id.search_view);
        mTextViewSearch = (TextView) findViewById(R.id.text_view_search);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mImageButtonNavigate = (ImageButton) findViewById(R.id.image_button_navigate);
        // Progress values are read against 100, so 50 fills half the bar.
        mProgressBar.setMax(100);
        // initBehavior uses mTextViewSearch with no null check, so the layout must contain
        // text_view_search.
        initBehavior();
        setupSearchView();
    }

    private void setupSearchView() {
        if (mSearchView != null) {

            mSearchView.setQueryHint(getContext().getString(R.string.search_video));
            // Keeps the query field expanded instead of collapsing it to an icon.
            mSearchView.setIconifiedByDefault(false);

            // The support search view's ids live in the app's own package. If no view has a
            // resolved id, the null check skips styling.
            int searchEditTextId = mSearchView.getContext().getResources().getIdentifier("search_src_text", "id", getContext().getPackageName());
            EditText searchEditText = (EditText) mSearchView.findViewById(searchEditTextId);
            if (searchEditText != null) {
                searchEditText.setTextColor(SystemUtils.getColor(getContext(), android.R.color.black));
            }

            // A fully qualified name needs no type or package argument.
            int searchPlateId = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
            View searchPlate = mSearchView.findViewById(searchPlateId);
            if (searchPlate != null) {
                searchPlate.setBackgroundResource(R.drawable.search_view_bg);
            }

            // Hide the magnifier icon by shrinking it to zero size
            int searchIconId = mSearchView.getContext().getResources().getIdentifier("search_mag_icon", "id", getContext().getPackageName());
            ImageView searchIcon = (ImageView) mSearchView.findViewById(searchIconId);
            if (searchIcon != null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
                searchIcon.setLayoutParams(layoutParams);
            }
        }
    }

    private void initBehavior() {
        mTextViewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that arrive before any listener is registered are dropped.
                if (mListener != null) {
                    mListener.onSearchClick();
                }
            }
        });
    }

}
