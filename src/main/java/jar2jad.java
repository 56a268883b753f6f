/*
 * Builds a JAD descriptor for a chosen JAR file and saves it beside that JAR. A numeric state (0
 * file browser, 1 JAR URL entry, 2 about screen, 3 JAD preview, 4 Jad-URL entry) selects both the
 * screen that update() builds and how commandAction() reads a command. commandAction() tells
 * commands apart only by their priority: 0 confirms, 1 goes back, 2 opens the about screen or the
 * Jad-URL entry, 99 exits. loadJar() reads the manifest into the shared jadText, and later states
 * add lines to that text before it is written out.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class jar2jad extends MIDlet implements CommandListener
{
    /**
     * All screens and the shared text are static, so every handler reads and writes the same
     * values.
     */
    static Display display;
    
    /**
     * Rebuilt by showList() each time state 0 is shown, so the entries always match currentPath.
     */
    static List fileList;
    /**
     * Empty means the root of the browser; folder names ending in "/" are appended to it.
     */
    static String currentPath = "";
    
    /**
     * Full path of the chosen JAR (currentPath plus the selected name), also used to derive the
     * .jad path.
     */
    static String jarUrl;
    
    static String selectedName;
    /**
     * Manifest text without carriage returns and without its Manifest-Version line, then extended
     * by states 1 and 4.
     */
    static String jadText = null;
    
    static Form aboutForm;
    static Form jadForm;
    static TextBox urlBox;
    
    /**
     * One of 0 to 4, as listed above; it is set only in commandAction(), which then calls
     * update().
     */
    static int state;
    /**
     * The state to return to when the about screen is left.
     */
    static int prevState;
    
    /**
     * Byte count from the JAR handle, written out as MIDlet-Jar-Size.
     */
    static int jarSize;
    
    
    // komandy:
    static Command backCommand = new Command("Назад", Command.BACK, 1);
    /**
     * Priority 2 is how commandAction() recognises this command, since commands are matched by
     * priority and not by identity.
     */
    static Command aboutCommand = new Command("О программе", Command.ITEM, 2);
    /**
     * Priority 99 marks exit in every state that handles commands.
     */
    static Command exitCommand = new Command("Выход", Command.ITEM, 99);
    
    public jar2jad()
    {
        display = Display.getDisplay(this);
        
        aboutForm = new Form("О программе");
        aboutForm.append("(c) Author 2006\n"+
                        "e-mail: author@mail.example\n"+
                        "ICQ: 000000000");
        aboutForm.addCommand(backCommand);
        aboutForm.setCommandListener(this);
    }
    
    final void showList(String title)
    {
        fileList = new List(title, List.IMPLICIT);
        // When FileHandle.apiLevel is nonzero, a custom command with priority 0 is used for
        // selection, so picking an entry runs the priority-0 branch.
        if (FileHandle.apiLevel != 0)
        {
            Command c = new Command("Выбор", Command.OK, 0);
            fileList.addCommand(c);
            fileList.setSelectCommand(c);
        }
        else fileList.addCommand(List.SELECT_COMMAND);
        fileList.addCommand(exitCommand);
        fileList.setCommandListener(this);
    }
    
    final void update()
    {
        // Each case builds a new screen rather than reusing the old one, so its contents always
        // reflect the current fields.
        switch(state)
        {
            case 0: // vibor jar ili kataloga
                showList("Выберите jar");
                showFileList();
                break;
            case 1: // vvodim MIDlet-Jar-URL
                showJarUrlBox();
                break;
            case 2:
                display.setCurrent(aboutForm);
                break;
            case 3:
                showJadView();
                break;
            case 4:
                showJadUrlBox();
                break;
        }
    }
    
    final void showFileList()
    {
        // Back (priority 1) moves to the parent folder, and about (priority 2) opens state 2.
        fileList.addCommand(backCommand);
        fileList.addCommand(aboutCommand);
        
        fillList();
        display.setCurrent(fileList);
    }
    
    final void showJarUrlBox()
    {
        urlBox = new TextBox("MIDlet-Jar-URL", "http://"+selectedName, 255, TextField.URL);
        urlBox.addCommand(backCommand);
        urlBox.addCommand(exitCommand);
        if (FileHandle.apiLevel != 0) urlBox.addCommand(new Command("OK", Command.SCREEN, 0));
        else urlBox.addCommand(new Command("\ue44e", Command.SCREEN, 0));
        urlBox.setCommandListener(this);
        display.setCurrent(urlBox);
    }
    
    final void showJadUrlBox()
    {
        urlBox = new TextBox("Siemens-Jad-URL", "http://"+selectedName.substring(0, selectedName.length()-3)+"jad", 255, TextField.URL);
        urlBox.addCommand(backCommand);
        urlBox.addCommand(exitCommand);
        if (FileHandle.apiLevel != 0) urlBox.addCommand(new Command("OK", Command.SCREEN, 0));
        else urlBox.addCommand(new Command("\ue44e", Command.SCREEN, 0));
        urlBox.setCommandListener(this);
        display.setCurrent(urlBox);
    }
    
    static boolean loadJar()
    {
        try
        {
            // zagruzka manifesta:
            FileHandle conn = FileHandle.open(jarUrl);
            
            // The whole JAR is read into one array, so memory use grows with the file size.
            jarSize = conn.length();
            
            byte[] data = conn.read(0, jarSize);
            
            ZipReader  reader = new ZipReader(data);
            conn.close();
            
            InputStream is = reader.getInputStream("META-INF/MANIFEST.MF");
            int len;
            // A missing or empty manifest is turned into an exception, which the catch block below
            // shows as an error.
            if ((len = reader.getSize("META-INF/MANIFEST.MF")) < 1 || is == null)
                throw new Exception("Файл META-INF/MANIFEST.MF не найден");
            
            data = new byte[len];
            is.read(data);
            is.close();
            
            // ybiraem CR, ostatsa LF:
            byte[] _data = new byte[ data.length ];
            int pos = 0;
            // Drops every byte 13, so CRLF line ends become LF; pos ends as the count of bytes
            // kept.
            for (int i = 0; i < data.length; i++)
                if (data[i] != 13) _data[pos++] = data[i];
                
            // konvertim v string i udaliaem stroku Manifest-Version:
            jadText = new String(_data, 0, pos);
            // If no Manifest-Version key is present, ver is -1 and substring throws, so the error
            // form is shown.
            int ver = jadText.indexOf("Manifest-Version");
            String stime = jadText.substring(0, ver);
            // A Manifest-Version line with no newline ends the text, and nothing comes after it.
            int end = jadText.indexOf("\n", ver);
            // Example: "Manifest-Version: 1.0\nMIDlet-Name: X\n" keeps only "MIDlet-Name: X\n".
            String presm = end < 0 ? "" : jadText.substring(end+1, jadText.length());
            jadText = stime+presm;
            return true;
        }
        catch(Exception e)
        {
            // The error form is given fileList, so it can return to the browser.
            display.setCurrent(new ErrorForm(e, fileList));
            return false;
        }
    }
    
    final void showJadView()
    {
        jadForm = new Form("Просмотр jad");
        // A priority-0 command saves the file, priority 1 reloads the manifest for the URL step,
        // and priority 2 moves to Jad-URL entry.
        if (FileHandle.apiLevel != 0) jadForm.addCommand(new Command("OK", Command.SCREEN, 0));
        else jadForm.addCommand(new Command("\ue44e", Command.SCREEN, 0));
        jadForm.addCommand(backCommand);
        jadForm.addCommand(exitCommand);
        jadForm.addCommand(new Command("Siemens-Jad-URL", Command.ITEM, 2));
        jadForm.setCommandListener(this);
        jadForm.append(jadText);
        display.setCurrent(jadForm);
    }
    
    static void fillList()
    {
        try
        {
            String[] flist = FileHandle.list(currentPath);
            for (int i = 0; i < flist.length; i++)
            {
                // Only names ending in ".jar" in any letter case, or folders ending in "/", are
                // listed.
                if (flist[i].toUpperCase().endsWith(".JAR") || flist[i].endsWith("/"))
                    
                    fileList.append(flist[i], null);
            }
        }
        catch(Exception e){}
    }
    
    /* METODI MIDLET */
    public void startApp()
    {
        update();
    }
    
    public void pauseApp()
    {
    }
    
    public void destroyApp(boolean unconditional)
    {
    }
    
    /* OBRABOTCHIK KOMAND */
    public void commandAction(Command c, Displayable d)
    {
        switch(state)
        {
            case 0: /* vibor jar ili kataloga: */
                try
                {
                    // With no selection, getString throws and selectedName becomes empty.
                    selectedName = fileList.getString(fileList.getSelectedIndex());
                }
                catch (Exception e){selectedName = "";}
                
                switch(c.getPriority())
                {
                    case 0:{
                        jarUrl = currentPath+selectedName;
                        
                        if (selectedName.endsWith("/")) currentPath = jarUrl;
                        else
                        {
                            // An existing .jad next to the JAR stops the process, so the file is
                            // never overwritten.
                            if (FileHandle.exists(jarUrl.substring(0, jarUrl.length()-3)+"jad"))
                            {
                                display.setCurrent(new ErrorForm(new Exception("Jad уже существует"), fileList));
                                return;
                            }
                            else
                            {
                                // The state moves to 1 only when the manifest loads; on failure
                                // the error form stays on screen.
                                if (loadJar()) state = 1;
                                else return;
                            }
                        }
                        break;
                    }
                    case 1:{
                        // At the root, back does nothing.
                        if (!currentPath.equals(""))
                            currentPath = FileHandle.parentDir(currentPath);
                        break;
                    }
                    case 2:{
                        prevState = state;
                        state = 2;
                        break;
                    }
                    case 99:{
                        notifyDestroyed();
                        break;
                    }
                }
                
                break;
            case 1: /* podtverjdenie Midlet-Jar-URL: */
                switch(c.getPriority())
                {
                    case 0:{
                        // MIDlet-Jar-Size and MIDlet-Jar-URL go in just before whichever
                        // MicroEdition key comes first in the text, or at its start when it has
                        // neither.
                        int conf = jadText.indexOf("MicroEdition-Configuration");
                        int prof = jadText.indexOf("MicroEdition-Profile");
                        // Example: Configuration at 40 and Profile at 10 give 10; only Profile at
                        // 10 gives min(10,10)=10; neither gives max(0,-1)=0.
                        int min = Math.max(0, Math.min(conf < 0 ? prof : conf, prof < 0 ? conf : prof));
                        String stime = jadText.substring(0, min);
                        String presm = jadText.substring(min, jadText.length());
                        // The URL is taken from the box as the user edited it.
                        jadText = stime+"MIDlet-Jar-Size: "+jarSize+"\nMIDlet-Jar-URL: "+urlBox.getString()+"\n"+presm;
                        state = 3;
                        break;
                    }
                    case 1:{
                        state = 0;
                        // Returns without update(), so the existing list is shown again without
                        // being rebuilt.
                        display.setCurrent(fileList);
                        return;
                    }
                    case 2:{
                        prevState = state;
                        state = 2;
                        break;
                    }
                    case 99:{
                        notifyDestroyed();
                        break;
                    }
                }
                
                break;
            case 2: /* o programme */
                // Any command on the about screen goes back to where it was opened from.
                state = prevState;
                break;
            case 3: /* v menu okna prosmotra složit v fail ili perejit vobratno: */
                switch(c.getPriority())
                {
                    case 0: /* složit v fail i perejti v glavnoe menu */
                        try
                        {
                            String jadUrl = jarUrl.substring(0, jarUrl.length()-3)+"jad";
                            FileHandle conn = FileHandle.open(jadUrl);
                            // Writes the text with the platform default encoding, then returns to
                            // the browser.
                            conn.write(jadText.getBytes());
                            conn.close();
                            state = 0;
                        }
                        catch (Exception e){display.setCurrent(new ErrorForm(e, jadForm)); return;}
                        break;
                    case 1: /* vernutsea k podtverj.URL */
                        // The manifest is loaded again, so that OK on the box adds
                        // MIDlet-Jar-Size and MIDlet-Jar-URL once.
                        if (loadJar()) state = 1;
                        else {state = 0; return;}
                        break;
                    case 2: /* Siemens-Jad-URL */
                        state = 4;
                        break;
                    // There is no branch here for the about command, so in this state it only
                    // redraws the preview.
                    case 99:
                        notifyDestroyed();
                        break;
                }
                break;
            case 4: /* vvod Siemens-Jad-URL */
                switch(c.getPriority())
                {
                    case 0:
                        // A newline is added first if needed, so the new key starts on its own
                        // line.
                        if (!jadText.endsWith("\n")) jadText += "\n";
                        jadText += "Siemens-Jad-URL: "+urlBox.getString();
                    // After the line is appended, control falls through, and both OK and back
                    // return to the preview.
                    case 1:
                        state = 3;
                        break;
                    case 99:
                        notifyDestroyed();
                        break;
                }
                break;
        }
        
        update();
    }
}
