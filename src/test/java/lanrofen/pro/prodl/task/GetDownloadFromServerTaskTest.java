/*
 * Tests the server lookup against a local HttpServer whose pages come from mPages. setUp starts
 * that server and points DownloadData at its port before each test, and tearDown stops it
 * afterwards. Each lookUp call puts a JSON answer under /api/info, runs GetDownloadFromServerTask
 * on the test thread and then drains the main looper, so the listener's callback has fired before
 * its result is read. The last two tests skip the server: one checks
 * DownloadFormatResponse.getResolution directly, and the other reaches DownloadData's base choice
 * through reflection.
 */
package lanrofen.pro.prodl.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivotra.mysdk.restful.model.ConnectionResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanrofen.pro.prodl.Host;
import lanrofen.pro.prodl.model.DownloadFormatResponse;
import lanrofen.pro.prodl.model.DownloadRequest;
import lanrofen.pro.prodl.model.DownloadResponse;
import lanrofen.pro.prodl.restful.data.DownloadData;

/**
 * GetDownloadFromServerTask's format rules against a download-info answer served on 127.0.0.1,
 * DownloadData's choice among its bases and DownloadFormatResponse's resolution.
 */
@RunWith(RobolectricTestRunner.class)
public class GetDownloadFromServerTaskTest {
    /**
     * The server started in setUp serves this map. Tests change it between lookups, and clearing
     * it leaves no /api/info page, which the 404 case needs.
     */
    private final Map<String, String> mPages = new HashMap<>();
    private HttpServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = Host.serve(mPages);
        // The port is read back from the bound server, so the task's requests reach this instance.
        Host.pointDownloadDataAt("http://127.0.0.1:" + mServer.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // A delay of zero closes the server at once, so each test gets a new one.
        mServer.stop(0);
    }

    /**
     * acodec goes in unquoted, so callers pass null or a quoted string such as "\"mp4a\"". Each
     * format's url ends in its own id.
     */
    private static String format(String id, String protocol, String ext, String format, String acodec) {
        return "{\"format_id\": \"" + id + "\", \"url\": \"http://127.0.0.1/" + id + "\", \"protocol\": \"" + protocol
                + "\", \"ext\": \"" + ext + "\", \"format\": \"" + format + "\", \"acodec\": " + acodec + "}";
    }

    /** Runs the server lookup for the answer's info: the DownloadResponse, the ConnectionResponse or null. */
    private Object lookUp(String info) {
        // A null info leaves the pages as they are, so a caller that cleared mPages first gets no
        // info page at all.
        if (info != null) {
            mPages.put("/api/info", "{\"url\": \"http://127.0.0.1/page\", \"info\": " + info + "}");
        }
        DownloadRequest request = new DownloadRequest();
        request.setUrl("http://127.0.0.1/page");
        // A one-slot array lets the anonymous listener store the result, because a captured local
        // variable cannot be reassigned.
        final Object[] result = new Object[1];
        GetDownloadFromServerTask task = new GetDownloadFromServerTask(RuntimeEnvironment.getApplication(), request, true);
        task.addGetDownloadFromServerTaskListener(new GetDownloadFromServerTask.GetDownloadFromServerTaskListener() {
            @Override
            public void onResultAlready(DownloadResponse downloadResponse) {
                result[0] = downloadResponse;
            }

            @Override
            public void onErrorAlready(ConnectionResponse connectionResponse) {
                result[0] = connectionResponse;
            }
        });
        task.run();
        // Idling the main looper runs any callback the task posted there, so result[0] is filled
        // before it is returned.
        ShadowLooper.idleMainLooper();
        return result[0];
    }

    @Test
    public void formatsAreFilteredAndReversed() {
        // Six formats go in, and only b and a come back, in that order. c is dropped for its
        // m3u8_native protocol, d for its webm ext, e for its DASH video format and f for acodec
        // "none". The two survivors come back reversed.
        String info = "{\"title\": \"t\", \"formats\": [" + format("a", "http", "mp4", "0 - 640x360", "null") + ", "
                + format("b", "https", "mp4", "1 - 1280x720", "\"mp4a\"") + ", "
                + format("c", "m3u8_native", "mp4", "2", "null") + ", " + format("d", "https", "webm", "3", "null") + ", "
                + format("e", "https", "mp4", "4 - 1920x1080 (DASH video)", "null") + ", "
                + format("f", "https", "mp4", "5", "\"none\"") + "]}";
        List<String> ids = new ArrayList<>();
        for (DownloadFormatResponse item : ((DownloadResponse) lookUp(info)).getInfo().getFormats()) {
            ids.add(item.getFormat_id());
        }
        assertEquals(List.of("b", "a"), ids);

        // Nothing left after filtering: the error callback with the server's answer.
        Object error = lookUp("{\"formats\": [" + format("c", "m3u8_native", "mp4", "2", "null") + ", "
                + format("d", "https", "webm", "3", "null") + "]}");
        // The status is 200 because the server answered normally. The task itself routes an empty
        // filtered list to onErrorAlready.
        assertEquals(200, ((ConnectionResponse) error).getStatusCode());
    }

    @Test
    public void noFormatsUseTheInfoUrlOrReportAnError() {
        // With an empty formats list but a top-level url, the task builds one format from the info
        // itself. The ext "unknown_video" becomes mp4, and the format "480" resolves to "480p".
        DownloadResponse response = (DownloadResponse) lookUp("{\"title\": \"t\", \"url\": \"http://127.0.0.1/v\", "
                + "\"ext\": \"unknown_video\", \"format\": \"480\", \"protocol\": \"http\", \"formats\": []}");
        assertEquals(1, response.getInfo().getFormats().size());
        DownloadFormatResponse only = response.getInfo().getFormats().get(0);
        assertEquals("http://127.0.0.1/v", only.getUrl());
        assertEquals("mp4", only.getExt());
        assertEquals("480p", only.getResolution());

        // Without formats or a url, the error callback still carries the server's 200.
        assertEquals(200, ((ConnectionResponse) lookUp("{\"title\": \"t\"}")).getStatusCode());

        mPages.clear();
        // Once mPages is cleared, /api/info answers 404, and that status reaches onErrorAlready.
        assertEquals(404, ((ConnectionResponse) lookUp(null)).getStatusCode());
    }

    @Test
    public void resolutionFromSizeOrThreeCharacterFormat() {
        // A width and height both set give "WxH". Otherwise a three-character format gives that
        // format plus "p", and anything else gives "unknown". Traced: "1080" has four characters
        // and gives unknown, and a width alone changes nothing. "720" then gives "720p", and
        // adding height 720 gives "1280x720", which wins over the format.
        DownloadFormatResponse format = new DownloadFormatResponse();
        format.setFormat("1080");
        assertEquals("unknown", format.getResolution());
        format.setWidth(1280);
        assertEquals("unknown", format.getResolution());
        format.setFormat("720");
        assertEquals("720p", format.getResolution());
        format.setHeight(720);
        assertEquals("1280x720", format.getResolution());
    }

    /** Each of the twenty bases takes about one request in twenty. */
    @Test
    public void downloadDataSpreadsOverAllBases() throws Exception {
        Map<String, Integer> counts = new HashMap<>();
        // Each public API_BASE field is overwritten with its own name, so every value getAPIBase
        // returns shows which field it came from.
        for (Field field : DownloadData.class.getFields()) {
            if (field.getName().startsWith("API_BASE")) {
                field.set(null, field.getName());
                counts.put(field.getName(), 0);
            }
        }
        // There must be exactly twenty such fields.
        assertEquals(20, counts.size());
        // getAPIBase is private, so it is called through reflection.
        Method getAPIBase = DownloadData.class.getDeclaredMethod("getAPIBase");
        getAPIBase.setAccessible(true);
        DownloadData data = new DownloadData(RuntimeEnvironment.getApplication());
        // 4000 draws over 20 bases average 200 each, and the bounds of 100 and 300 leave room for
        // the spread of the choice.
        for (int i = 0; i < 4000; i++) {
            counts.merge((String) getAPIBase.invoke(data), 1, Integer::sum);
        }
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            assertTrue(count.getKey() + " " + count.getValue(), count.getValue() > 100 && count.getValue() < 300);
        }
    }
}
