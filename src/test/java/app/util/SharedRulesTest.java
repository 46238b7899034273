/*
 * Plain JUnit tests, with no runner, for shared helpers: Utils.indexOfPath over a list that mixes
 * group headers with tracks, XmlText.get over a parsed DOM, BaseActivity.parseTracksXml and
 * ArtworkTrack edge values, and SortItemComparator orders for Track and TagInfo lists. Each test
 * builds its own data, so the tests share no state.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.library.ArtworkTrack;
import app.library.Track;
import app.storage.SortItemComparator;
import util.Utils;

import com.mitarix.mp3tageditor.BaseActivity;
import com.mitarix.mp3tageditor.TagInfo;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Rules the jobs rest on: finding a track by path in a list with group headers, reading the
 * autotag XML, and the list orders.
 */
public class SharedRulesTest {

    /**
     * Only the path, the artist and the date (the eleventh argument) vary. Title, album and media
     * id are fixed.
     */
    private static Track track(String path, String artist, String date) {
        return new Track(path, artist, "t", "a", "1", "", "", "", "", "", date, null);
    }

    @Test
    public void indexOfPathSkipsHeaderRows() {
        List<Track> list = new ArrayList<>();
        list.add(track("/m/a.mp3", "A", ""));
        // A group header, as Mp3ListAdapter.sortItemsByField inserts it: same path, albumId = group
        Track header = new Track("/m/b.mp3", "B", "t", "a", "2", "", "", "", "", "");
        header.albumId = "B";
        list.add(header);
        list.add(track("/m/b.mp3", "B", ""));

        // Index 1 holds a header with the same path but with albumId set, so the match is the real
        // row at 2. The first row is found at 0, and a path that is not in the list gives -1.
        assertEquals(2, Utils.indexOfPath("/m/b.mp3", list));
        assertEquals(0, Utils.indexOfPath("/m/a.mp3", list));
        assertEquals(-1, Utils.indexOfPath("/m/c.mp3", list));
    }

    @Test
    public void xmlTextReadsFirstChildOrNull() throws Exception {
        String xml = "<Autotag><Tracks><Track><TrackName>One</TrackName><Year>2001</Year></Track>"
                + "<Track><TrackName>Two</TrackName></Track></Tracks></Autotag>";
        InputSource source = new InputSource(new StringReader(xml));
        Element first = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source)
                .getElementsByTagName("Track").item(0);

        // The lookup is scoped to the first Track element, so its TrackName is One, not Two.
        assertEquals("One", XmlText.get(first, "TrackName"));
        assertEquals("2001", XmlText.get(first, "Year"));
        // A tag missing from that element yields null, not an empty string.
        assertNull(XmlText.get(first, "PictureURL"));
    }

    /** parseTracksXml copies the editor's disc number into each candidate, cut to four characters. */
    @Test
    public void autotagCandidateKeepsFourCharactersOfTheDiscNumber() {
        ArtworkTrack tags = new ArtworkTrack("/m/a.mp3", "", "", "", "", "", "", "", "", "", "2019-05-01", "", "", "", "", "5", null);
        // The eleventh constructor argument, 2019-05-01, is what comes back as the disc number,
        // cut to 2019. A single empty Track element is enough to produce a candidate.
        assertEquals("2019", BaseActivity.parseTracksXml(tags, "<Autotag><Tracks><Track/></Tracks></Autotag>").getDiscNumber());
    }

    /** An edited track whose size was cleared formats as "" instead of throwing. */
    @Test
    public void clearedSizeFormatsEmpty() {
        ArtworkTrack tags = new ArtworkTrack("/m/a.mp3", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "5", null);
        tags.setSize(null);
        assertEquals("", tags.getFormattedSize());
    }

    @Test
    public void tracksSortByTheFieldOfTheirMode() {
        // Dates are stored as text in this dd MMM yyyy form. GregorianCalendar months count from
        // 0, so (2019, 1, 28) is 28 February 2019.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        Track older = track("/1", "Beta", format.format(new GregorianCalendar(2019, 1, 28).getTime()));
        Track newer = track("/2", "alpha", format.format(new GregorianCalendar(2020, 0, 1).getTime()));
        Track newest = track("/3", "gamma", format.format(new GregorianCalendar(2020, 0, 2).getTime()));
        List<Track> list = new ArrayList<>(Arrays.asList(newest, older, newer));

        // Mode 2 orders by artist with case ignored, giving alpha, Beta, gamma. A plain string
        // compare would put Beta first, because uppercase letters sort before lowercase.
        list.sort(new SortItemComparator(2));
        assertEquals(Arrays.asList(newer, older, newest), list);
        // Mode 6 orders by the parsed date, oldest first. As text the day number leads, so the
        // 2020 dates starting with 01 and 02 would sort before the one starting with 28 in 2019.
        list.sort(new SortItemComparator(6));
        assertEquals(Arrays.asList(older, newer, newest), list);
    }

    @Test
    public void tagGroupsSortByAlbumOrTitle() {
        TagInfo first = new TagInfo("b-title", "1", "2 tracks", "A-album", 1);
        TagInfo second = new TagInfo("A-title", "2", "1 track", "z-album", 1);
        List<TagInfo> list = new ArrayList<>(Arrays.asList(first, second));

        // Mode 7 puts A-title before b-title, so it follows the title with case ignored. Mode 6
        // then puts first back ahead of second, following A-album before z-album.
        list.sort(new SortItemComparator(7));
        assertEquals(Arrays.asList(second, first), list);
        list.sort(new SortItemComparator(6));
        assertEquals(Arrays.asList(first, second), list);
    }
}
