/*
 * Checks the two static URL extractors. For each input, isVideoUrl decides whether an address is
 * accepted as a video page, and getStandardUrl reduces an accepted address to one canonical form.
 */
package lanrofen.pro.prodl.bussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address patterns by which the browser recognises Dailymotion and Vimeo videos. */
@RunWith(RobolectricTestRunner.class)
public class UrlExtractorTest {

    @Test
    public void dailymotionPatterns() {
        // Every accepted Dailymotion variant must reduce to this form: http, the www host, /video/
        // and the bare id, with any slug dropped.
        String standard = "http://www.dailymotion.com/video/x5abc12";
        assertTrue(DailymotionUrlExtractor.isVideoUrl("http://www.dailymotion.com/video/x5abc12_funny-cat"));
        assertEquals(standard, DailymotionUrlExtractor.getStandardUrl("http://www.dailymotion.com/video/x5abc12_funny-cat"));
        // An https api host with a query still maps to the http www form, so the scheme and host
        // are rewritten, not copied.
        assertTrue(DailymotionUrlExtractor.isVideoUrl("https://api.dailymotion.com/video/x5abc12?fields=title"));
        assertEquals(standard, DailymotionUrlExtractor.getStandardUrl("https://api.dailymotion.com/video/x5abc12?fields=title"));
        assertTrue(DailymotionUrlExtractor.isVideoUrl(standard));
        assertEquals(standard, DailymotionUrlExtractor.getStandardUrl(standard));
        // An id shorter than the accepted x5abc12 is rejected.
        assertFalse(DailymotionUrlExtractor.isVideoUrl("http://www.dailymotion.com/video/x5ab"));
        // https on the www host is rejected, although https on the api host is accepted above.
        assertFalse(DailymotionUrlExtractor.isVideoUrl("https://www.dailymotion.com/video/x5abc12_funny-cat"));
    }

    @Test
    public void vimeoPatterns() {
        assertTrue(VimeoUrlExtractor.isVideoUrl("https://vimeo.com/123456789/abcdef?autoplay=1"));
        // Vimeo keeps https and the numeric id, and drops the trailing path segment and the query.
        assertEquals("https://vimeo.com/123456789", VimeoUrlExtractor.getStandardUrl("https://vimeo.com/123456789/abcdef?autoplay=1"));
        // A seven-digit id is rejected, while the nine-digit id above is accepted.
        assertFalse(VimeoUrlExtractor.isVideoUrl("https://vimeo.com/1234567"));
        assertNull(VimeoUrlExtractor.getStandardUrl("https://vimeo.com/channels/staffpicks"));
        // Plain http is refused for Vimeo.
        assertFalse(VimeoUrlExtractor.isVideoUrl("http://vimeo.com/123456789"));
    }
}
