/*
 * Checks that SoundJsonParser.parseSounds splits one catalogue answer into a tab list and one JSON
 * text per category, both read back through JsonFileStore. It also checks that
 * SongPlayer.parseSongs turns a category's text into SongItem rows with full urls and local paths.
 * Text that cannot be read gives null rather than an empty list.
 */
package app.music.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import com.zenvaza.photovideomaker.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import app.music.model.Category;
import app.music.model.SongItem;

@RunWith(RobolectricTestRunner.class)
public class SoundJsonParserTest {

    @Test
    public void catalogueIsSplitIntoTabAndCategoryFiles() throws Exception {
        // Two categories: Rain carries a size and Wind has no Sound_Size, while Party has an empty
        // sounds array.
        JSONObject answer = new JSONObject("{\"sound_path\":\"http://host/files/\",\"data\":["
                + "{\"Sound_Category_Id\":\"1\",\"Category_Name\":\"Calm\",\"sounds\":["
                + "{\"Sound_Name\":\"Rain\",\"Sound_Url\":\"Calm/Rain.mp3\",\"Sound_Size\":1234},"
                + "{\"Sound_Name\":\"Wind\",\"Sound_Url\":\"Calm/Wind.mp3\"}]},"
                + "{\"Sound_Category_Id\":\"2\",\"Category_Name\":\"Party\",\"sounds\":[]}]}");
        new SoundJsonParser().parseSounds(answer, RuntimeEnvironment.getApplication());

        // Tabs keep the order in which the server listed the categories.
        ArrayList<Category> tabs = JsonFileStore.parseCategories(JsonFileStore.readTabJson());
        assertEquals(2, tabs.size());
        assertEquals("Calm", tabs.get(0).getName());
        assertEquals("Party", tabs.get(1).getName());

        ArrayList<SongItem> calm = new SongPlayer().parseSongs(JsonFileStore.readCategoryJson("Calm"), MyApplication.getInstance());
        assertEquals(2, calm.size());
        SongItem rain = calm.get(0);
        assertEquals("Rain", rain.title);
        assertEquals("http://host/files/Calm/Rain.mp3", rain.url);
        assertEquals(1234, rain.size);
        // The local path keeps only the file name, so the category folder Calm is dropped.
        assertEquals(new SongPlayer().getTheamSongDir() + File.separator + "Rain.mp3", rain.getPath());
        assertFalse(rain.downloading || rain.isLocal());
        // An empty sounds array gives an empty list, not null.
        assertEquals(0, new SongPlayer().parseSongs(JsonFileStore.readCategoryJson("Party"), MyApplication.getInstance()).size());
    }

    @Test
    public void unreadableCatalogueGivesNoCategories() {
        // Unparseable text gives null, unlike the empty but valid Party category above, which
        // gives size 0.
        assertEquals(null, JsonFileStore.parseCategories("{not json"));
        // Text that parseSongs cannot turn into songs also yields null.
        assertEquals(null, new SongPlayer().parseSongs("[{\"Sound_Name\":\"x\"}]", MyApplication.getInstance()));
    }
}
