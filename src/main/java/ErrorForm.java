/*
 * Shows an exception's text on a form with a fixed title and one OK command. Pressing OK makes the
 * shared display held in jar2jad.display show the screen that was passed in at construction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ErrorForm extends Form implements CommandListener {

    Displayable previous;

    public ErrorForm(Exception exception, Displayable displayable) {
        super("\u041e\u0448\u0438\u0431\u043a\u0430");
        previous = displayable;
        append(exception.toString());
        addCommand(new Command("OK", Command.BACK, 0));
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        jar2jad.display.setCurrent(previous);
    }
}
