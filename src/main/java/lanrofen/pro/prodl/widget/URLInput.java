package lanrofen.pro.prodl.widget;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.brivotra.mysdk.widget.IconPopupMenu;

import lanrofen.pro.prodl.R;

/**
 * The browser's address bar, built from the url_input layout: a search view for addresses and
 * queries, a menu button with refresh, back and forward, and a page progress bar below them.
 */
public class URLInput extends LinearLayout {
    public static final String TAG = URLInput.class.getSimpleName();

    private SearchView mSearchView;

    private ImageButton mImageButtonMenu;

    private ProgressBar mProgressBar;

    private IconPopupMenu.OnMenuItemClickListener mPopupMenuListener;

    private URLInputListener mListener;

    /**
     * Declares no callbacks; the popup's callbacks go through IconPopupMenu.OnMenuItemClickListener.
     */
    public interface URLInputListener {
    }

    /**
     * Holds one listener only: a new call replaces the previous one.
     */
    public void addURLInputListener(URLInputListener listener) {
        mListener = listener;
    }

    public URLInput(Context context) {
        super(context);
        init();
    }

    public URLInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflation attaches the children to this view, so the lookups below must come after it.
        inflate(getContext(), R.layout.url_input, this);
        setOrientation(VERTICAL);
        mSearchView = (SearchView) findViewById(R.id.search_view);
        mImageButtonMenu = (ImageButton) findViewById(R.id.image_button_menu);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setMax(100);
        mSearchView.setQueryHint(getContext().getString(R.string.search_video));
        mSearchView.setIconifiedByDefault(false);
        initBehavior();
    }

    private void initBehavior() {
        mImageButtonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IconPopupMenu popupMenu = new IconPopupMenu(getContext(), mImageButtonMenu);
                popupMenu.inflate(R.menu.menu_url_input_popup);
                popupMenu.setOnMenuItemClickListener(mPopupMenuListener);
                popupMenu.show();
            }
        });
    }

    public SearchView getSearchView() {
        return mSearchView;
    }

    /**
     * Shows the bar while a page loads (below 100) and hides it when the page is done.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        mProgressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the address in the query without submitting it.
     */
    public void setUrl(String url) {
        mSearchView.setQuery(url, false);
    }

    public void setSearchQueryListener(SearchView.OnQueryTextListener listener) {
        mSearchView.setOnQueryTextListener(listener);
    }

    public void setPopupMenuListener(IconPopupMenu.OnMenuItemClickListener listener) {
        mPopupMenuListener = listener;
    }

    /**
     * Takes suggestions and search intents from the activity's searchable configuration.
     */
    public void setSearchManager(Activity activity) {
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
    }
}
