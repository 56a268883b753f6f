import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * The jobs on a Siemens phone; run without JSR-75 on the classpath.
 */
public class SiemensPhoneTest extends Phone {

    @Test
    public void makeJadWithSiemensJadUrl() throws Exception {
        start("phone.SiemensPhone");
        assertEquals(0, FileHandle.apiLevel);
        assertTrue(commands(screen()).contains(List.SELECT_COMMAND));
        // The last line has no line end: Siemens-Jad-URL still goes on a line of its own.
        byte[] jar = jar("c/siemens/game.jar", MANIFEST.trim());
        select("c/");
        select("siemens/");
        select("game.jar");
        assertEquals("http://game.jar", text());
        press("\ue44e");
        press("Siemens-Jad-URL");
        assertEquals("http://game.jad", text());
        press("Назад");
        String jad = jad(jar.length, "http://game.jar");
        assertEquals(jad.trim(), text());
        press("Siemens-Jad-URL");
        press("\ue44e");
        jad += "Siemens-Jad-URL: http://game.jad";
        assertEquals(jad, text());
        press("\ue44e");
        assertEquals(jad, new String(read("c/siemens/game.jad"), "UTF-8"));
        assertArrayEquals(jar, read("c/siemens/game.jar"));
        select("game.jar");
        assertEquals("java.lang.Exception: Jad уже существует", text());
    }
}
