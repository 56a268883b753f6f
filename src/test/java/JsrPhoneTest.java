import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs on a JSR-75 phone, worked through the running MIDlet.
 */
public class JsrPhoneTest extends Phone {

    @Before
    public void startTheMidlet() {
        start("phone.JsrPhone");
    }

    static ArrayList sorted(ArrayList items) {
        Collections.sort(items);
        return items;
    }

    @Test
    public void startShowsTheRoots() throws Exception {
        assertEquals("Выберите jar", screen().getTitle());
        assertEquals(Arrays.asList("c/", "e/"), sorted(items()));
    }

    @Test
    public void browseListsFoldersAndJarsAndBackGoesUp() throws Exception {
        new File(files, "c/browse/sub").mkdirs();
        write("c/browse/a.JAR", new byte[1]);
        write("c/browse/b.txt", new byte[1]);
        write("c/browse/c.jar", new byte[1]);
        select("c/");
        select("browse/");
        assertEquals(Arrays.asList("a.JAR", "c.jar", "sub/"), sorted(items()));
        press("Назад");
        select("browse/");
        assertEquals(Arrays.asList("a.JAR", "c.jar", "sub/"), sorted(items()));
        press("Назад");
        press("Назад");
        assertEquals(Arrays.asList("c/", "e/"), sorted(items()));
        press("Назад");
        assertEquals(Arrays.asList("c/", "e/"), sorted(items()));
    }

    @Test
    public void makeJadWritesTheViewBesideTheJar() throws Exception {
        byte[] jar = jar("c/make/game.jar", MANIFEST);
        String configuration = "MicroEdition-Configuration: CLDC-1.1\n";
        byte[] profileOnly = jar("c/make/profile.jar", MANIFEST.replace(configuration.replace("\n", "\r\n"), ""));
        select("c/");
        select("make/");
        select("game.jar");
        assertEquals("MIDlet-Jar-URL", screen().getTitle());
        assertEquals("http://game.jar", text());
        ((TextBox) screen()).setString("http://host/game.jar");
        press("OK");
        assertEquals("Просмотр jad", screen().getTitle());
        String jad = jad(jar.length, "http://host/game.jar");
        assertEquals(jad, text());
        press("OK");
        assertEquals(Arrays.asList("game.jar", "profile.jar"), sorted(items()));
        assertEquals(jad, new String(read("c/make/game.jad"), "UTF-8"));
        assertArrayEquals(jar, read("c/make/game.jar"));
        select("profile.jar");
        press("OK");
        assertEquals(jad(profileOnly.length, "http://profile.jar").replace(configuration, ""), text());
    }

    @Test
    public void backFromTheBoxAndTheViewThenOkAddsTheKeysOnce() throws Exception {
        byte[] jar = jar("c/back/game.jar", MANIFEST);
        select("c/");
        select("back/");
        select("game.jar");
        press("Назад");
        assertEquals(Arrays.asList("game.jar"), items());
        select("game.jar");
        press("OK");
        press("Назад");
        assertEquals("MIDlet-Jar-URL", screen().getTitle());
        ((TextBox) screen()).setString("http://new/game.jar");
        press("OK");
        assertEquals(jad(jar.length, "http://new/game.jar"), text());
    }

    @Test
    public void refusalsShowTheErrorAndOkReturnsToTheList() throws Exception {
        jar("c/refuse/done.jar", MANIFEST);
        write("c/refuse/done.jad", new byte[1]);
        write("c/refuse/text.jar", "not a zip".getBytes());
        jar("c/refuse/bare.jar", null);
        select("c/");
        select("refuse/");
        String[][] refusals = {
            {"done.jar", "java.lang.Exception: Jad уже существует"},
            {"text.jar", "java.lang.IllegalArgumentException: Bad signature in ZIP format."},
            {"bare.jar", "java.lang.Exception: Файл META-INF/MANIFEST.MF не найден"}};
        for (int i = 0; i < refusals.length; i++) {
            select(refusals[i][0]);
            assertEquals("Ошибка", screen().getTitle());
            assertEquals(refusals[i][1], text());
            press("OK");
            assertSame(jar2jad.fileList, screen());
        }
    }

    @Test
    public void aFailedSaveLeavesItsErrorOnScreen() throws Exception {
        jar("c/save/game.jar", MANIFEST);
        select("c/");
        select("save/");
        select("game.jar");
        press("OK");
        new File(files, "c/save/game.jad").mkdir();
        press("OK");
        assertEquals("Ошибка", screen().getTitle());
        press("OK");
        assertEquals("Просмотр jad", screen().getTitle());
    }

    @Test
    public void aboutAndBack() throws Exception {
        press("О программе");
        assertEquals("О программе", screen().getTitle());
        press("Назад");
        assertEquals("Выберите jar", screen().getTitle());
    }

    @Test
    public void exitEndsTheMidletFromEachScreenThatOffersIt() throws Exception {
        jar("c/exit/game.jar", MANIFEST);
        String[] onTheWay = {"game.jar", "OK", "Siemens-Jad-URL"};
        for (int screens = 0; screens <= onTheWay.length; screens++) {
            if (screens > 0)
                start("phone.JsrPhone");
            select("c/");
            select("exit/");
            for (int i = 0; i < screens; i++)
                if (i == 0)
                    select(onTheWay[i]);
                else
                    press(onTheWay[i]);
            press("Выход");
            assertFalse("Exit after " + screens + " steps", running());
        }
    }
}
