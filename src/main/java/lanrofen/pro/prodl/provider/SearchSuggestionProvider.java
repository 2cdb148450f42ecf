/*
 * Keeps recent search queries for the search suggestions list, stored under this authority in
 * query-only mode.
 */
package lanrofen.pro.prodl.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "lanrofen.pro.prodl.SearchSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionProvider() {
        // The authority passed here must match the provider's authority in the manifest.
        setupSuggestions(AUTHORITY, MODE);
    }
}
