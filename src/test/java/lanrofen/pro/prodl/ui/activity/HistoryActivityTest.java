/*
 * Seeds two visits through HistoryDao, which is DaoFactory's dao 2, then opens HistoryActivity.
 * The test checks the list order, the intent that opens a visit in MainActivity, and the row
 * delete button. waitFor polls until the adapter, which fills asynchronously, reaches the expected
 * state. The MainActivity step builds that activity from the captured intent and waits for the web
 * view in the fragment tagged "2" to load the URL.
 */
package lanrofen.pro.prodl.ui.activity;

import org.junit.Before;
import lanrofen.pro.prodl.Host;
import static lanrofen.pro.prodl.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.HistoryDao;
import lanrofen.pro.prodl.database.model.HistoryModel;

/**
 * The history screen lists visited pages newest first, opens one in the main browser and
 * deletes one.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    @Before
    public void freshLocalBroadcasts() throws Exception {
        Host.freshLocalBroadcasts();
    }


    @Test
    public void listOpenDelete() throws Exception {
        HistoryDao historyDao = (HistoryDao) DaoFactory.getDao(2);
        // "Old page" is inserted first, and the list is expected to show it second, below "New
        // page".
        historyDao.insert(visit("Old page", "http://127.0.0.1:9/old"));
        historyDao.insert(visit("New page", "http://127.0.0.1:9/new"));

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.list_view);
        // The adapter is set and filled after setup, so the test waits for both rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // populateItems lays out the child rows so getChildAt can reach them.
        shadowOf(list).populateItems();
        assertEquals("New page", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_name)).getText().toString());
        assertEquals("http://127.0.0.1:9/old", ((TextView) list.getChildAt(1).findViewById(R.id.text_view_url)).getText().toString());

        // A tap asks MainActivity to open the page; the host delivers that intent to it.
        shadowOf(list).performItemClick(1);
        // The tapped row is position 1, the older visit, so its URL is expected in the intent.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/old", open.getStringExtra(Constant.BROWSER_URL_KEY));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // The fragment tagged "2" holds the browser's web view.
        WebView webView = main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.web_view);
        waitFor(() -> "http://127.0.0.1:9/old".equals(shadowOf(webView).getLastLoadedUrl()));

        // The row's delete button removes it from the table and the list.
        list.getChildAt(0).findViewById(R.id.image_button_delete).performClick();
        // The delete tapped was on row 0, the newer visit, so only "Old page" remains in both the
        // list and the table.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, historyDao.getAll(true).size());
        assertEquals("Old page", historyDao.getAll(true).get(0).getName());
    }

    /**
     * Builds an unsaved model with only a name and a URL.
     */
    private static HistoryModel visit(String name, String url) {
        HistoryModel model = new HistoryModel();
        model.setName(name);
        model.setUrl(url);
        return model;
    }
}
