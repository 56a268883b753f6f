import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Runs jar2jad on MicroEmulator's headless phone, in this JVM, and works it as its user would.
 */
class Phone {

    static final String MANIFEST = "Manifest-Version: 1.0\r\nMIDlet-Name: Game\r\nMIDlet-Version: 1.0\r\n"
            + "MIDlet-Vendor: Me\r\nMIDlet-1: Game,,Game\r\nMicroEdition-Profile: MIDP-2.0\r\n"
            + "MicroEdition-Configuration: CLDC-1.1\r\n";

    /** The folder of the phone's files, under a home of its own; the roots are c/ and e/. */
    static final File files = fileSystem();

    static jar2jad midlet;

    private static File fileSystem() {
        try {
            File home = Files.createTempDirectory("phone").toFile();
            System.setProperty("user.home", home.getPath());
            File files = new File(home, ".microemulator/filesystem");
            new File(files, "c").mkdirs();
            new File(files, "e").mkdirs();
            return files;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the MIDlet on the phone that this stand-in gives, with the static fields of a new VM. */
    static void start(String phone) {
        if (midlet != null) {
            jar2jad.state = 0;
            jar2jad.currentPath = "";
        }
        Headless.main(new String[] {"--usesystemclassloader", "--impl", phone, "jar2jad"});
        midlet = (jar2jad) MIDletBridge.getCurrentMIDlet();
    }

    static boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Waits until the phone has handled all it was asked so far. */
    static void settle() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        jar2jad.display.callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await();
    }

    /** The screen on view. */
    static Displayable screen() throws InterruptedException {
        settle();
        return jar2jad.display.getCurrent();
    }

    static Vector commands(Displayable screen) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return (Vector) commands.invoke(screen);
    }

    /** Presses the command with this label on the screen on view. */
    static void press(String label) throws Exception {
        Displayable screen = screen();
        Vector commands = commands(screen);
        for (int i = 0; i < commands.size(); i++)
            if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
                display().commandAction((Command) commands.elementAt(i), screen);
                return;
            }
        throw new AssertionError("no command " + label + " on " + screen.getTitle());
    }

    /** Picks this item of the list on view with the phone's fire key. */
    static void select(String item) throws Exception {
        List list = (List) screen();
        list.setSelectedIndex(items().indexOf(item), true);
        display().keyPressed(DeviceFactory.getDevice().getInputMethod().getKeyCode(Canvas.FIRE));
        settle();
    }

    static ArrayList items() throws InterruptedException {
        List list = (List) screen();
        ArrayList items = new ArrayList();
        for (int i = 0; i < list.size(); i++)
            items.add(list.getString(i));
        return items;
    }

    /** The text on view: a text box's, or the first item's of a form. */
    static String text() throws InterruptedException {
        Displayable screen = screen();
        if (screen instanceof TextBox)
            return ((TextBox) screen).getString();
        return ((StringItem) ((Form) screen).get(0)).getText();
    }

    /** Writes a jar that holds this manifest, deflated, beside a class; null for none. */
    static byte[] jar(String path, String manifest) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        if (manifest != null) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(manifest.getBytes("UTF-8"));
        }
        zip.putNextEntry(new ZipEntry("Game.class"));
        zip.write(new byte[3000]);
        zip.close();
        return write(path, bytes.toByteArray());
    }

    static byte[] write(String path, byte[] data) throws IOException {
        File file = new File(files, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return data;
    }

    static byte[] read(String path) throws IOException {
        return Files.readAllBytes(new File(files, path).toPath());
    }

    /** The jad that the view shows for Phone.jar(path, MANIFEST) of this size, with this URL. */
    static String jad(int size, String url) {
        return "MIDlet-Name: Game\nMIDlet-Version: 1.0\nMIDlet-Vendor: Me\nMIDlet-1: Game,,Game\n"
                + "MIDlet-Jar-Size: " + size + "\nMIDlet-Jar-URL: " + url + "\n"
                + "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n";
    }
}
