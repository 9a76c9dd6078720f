/*
 * Lets the user browse the device file system through JSR-75 FileConnection and add single MP3
 * files to the current playlist. changeDirectory updates currentPath and calls loadEntries, whose
 * background thread refills entries, swaps the soft-key commands, clears loading and repaints.
 * paintContent and the key handlers read that shared state, and keys are ignored while loading is
 * true. The highlighted entry is held as topIndex, the first entry on screen, plus selectedIndex,
 * the highlighted row on screen. Opening an MP3 runs addTrack on its own thread, which may read
 * the ID3v1 tag before handing the track to the PlaylistManager, while the bulk-add commands only
 * show a message dialog.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.PlaylistManager;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.mp3player.mp3data.Mp3Track;
import fi.bridarex.j2me.uiutils.tabs.TabPage;
import fi.bridarex.j2me.uiutils.tabs.TabbedCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * Gui browsing FileSystem.  This version is simply file browser
 */
public final class FileBrowser extends TabPage implements CommandListener, SelectionListener
{
    Logger logger = Logger.getInstance();
    Command okCommand = new Command("Ok", Command.OK, 0);
    Command addAllCommand = new Command("Add All", Command.OK, 0);
    Command addCommand = new Command("Add", Command.OK, 0);
    Command openCommand = new Command("Open", Command.OK, 0);
    Command addToListCommand =  new Command("Add to new list", Command.SCREEN, 0);
    Command backCommand = new Command("Back", Command.BACK, 0);
    /**
     * Lowercased audio subtype names read from the media Manager at construction; they are only
     * used in the message shown when a non-MP3 file is opened.
     */
    String[] audioTypes;
    /**
     * Name of the entry put first in every non-root listing; opening it moves to the parent
     * directory.
     */
    String parentDirName = "..";
    /**
     * Starts as "/", meaning the list of file system roots; after a successful listing it holds
     * the URL that FileConnection.getURL returned.
     */
    String currentPath = "/";
    /**
     * Names shown in the list, replaced as a whole by the loading thread; directory names from a
     * listing end with a slash.
     */
    Vector entries;
    Font font;
    /**
     * Index into entries of the first row on screen; the highlighted entry is entries[topIndex +
     * selectedIndex].
     */
    int topIndex;
    /**
     * Row on screen of the highlighted entry, from 0 to visibleRows - 1, not an index into
     * entries.
     */
    int selectedIndex;
    int visibleRows;
    
    PlaylistManager model;

    Image folderIcon;
    Image noteIcon;
    Image noteIconSelected;
    int rowHeight;
    /**
     * Vertical offset that centres text in a row taller than the font; it stays 0 when the folder
     * icon is not taller than the font.
     */
    int textOffset;
    /**
     * True from the start of a listing until its thread finishes; meanwhile paintContent shows a
     * loading message and handleKey ignores keys. A failed listing leaves it true.
     */
    boolean loading = true;
    /**
     * Same object as this, kept so the anonymous threads can pass it as a dialog command listener.
     */
    FileBrowser self;
    /**
     * Game action of the last handled key, reset to 0 by handleFire; a non-zero value on
     * deactivation means a key repeat may still be running.
     */
    int lastGameAction = 0;
    /**
     * False until the first listing starts, so the first paint triggers loading of the root list.
     */
    boolean listed = false;
    /**
     * Set when a listing throws; the Ok handler then moves to the parent directory.
     */
    boolean loadFailed = false;

    /**
     * Needs a canvas that already has a size, since visibleRows is taken from the canvas height
     * here. If an icon fails to load, the stack trace is printed and rows keep the font height.
     * Example: an 11 px font and a 15 px folder icon give rowHeight 15 and textOffset 2.
     */
    public FileBrowser(TabbedCanvas owner, PlaylistManager model)
    {
        super(owner, "Files");
        this.model = model;
        entries = new Vector(); 
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        rowHeight = font.getHeight();
        topIndex = 0;
        selectedIndex = 0;
        currentPath = "/";
        // rowHeight is still the font height here. onActivate recomputes the row count from
        // rowHeight, which a taller folder icon raises below.
        visibleRows = getCanvasHeight()/ font.getHeight();
        self = this;
        
        try
        {
            folderIcon = Image.createImage("/folder_icon.png");
            noteIcon = Image.createImage("/note_icon.png");
            noteIconSelected = Image.createImage("/note_icon_selected.png");
            if (folderIcon.getHeight() > rowHeight)
            {
                rowHeight = folderIcon.getHeight();
                textOffset = (rowHeight - font.getHeight()) / 2;
            }
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        loadSupportedTypes();
        // Only Open is shown at first; updateCommands and the listing thread swap commands once
        // entries exist.
        addCommand(openCommand);
        setCommandListener(this);
        
    }
    
    /**
     * Asks the media Manager for every content type it supports for any protocol and keeps those
     * under audio/. Each one is cut to the part after its last hyphen or, with no hyphen, to the
     * part after the six-character "audio/" prefix, and repeats are skipped.
     */
    private void loadSupportedTypes()
    {
        String[] audioTypeArray = Manager.getSupportedContentTypes(null);
        Vector supportedTypes = new Vector();
        for(int i = 0; i < audioTypeArray.length; i++)
        {
            logger.debug("XMX5XMX"+audioTypeArray[i]);
            if( (audioTypeArray[i].startsWith("audio/")) )
            {
                String type;
                // e.g. audio/x-wav gives wav
                 if(audioTypeArray[i].lastIndexOf('-') != -1)
                {
                    type = audioTypeArray[i].substring(audioTypeArray[i].lastIndexOf('-') + 1);                
                    if(!supportedTypes.contains(type))
                    {
                        supportedTypes.addElement(type);
                    }                    
                }
                 // e.g. audio/mpeg gives mpeg
                else
                        {
                            type = audioTypeArray[i].substring(6);
                            if(!supportedTypes.contains(type))
                            {
                                supportedTypes.addElement(type);
                            }
                        }
                        
                    }            
        }        
         audioTypes = new String[supportedTypes.size()];  
        for(int j = 0; j < audioTypes.length; j++)
        {
            audioTypes[j] = ((String)supportedTypes.elementAt(j)).toLowerCase();
            logger.debug(audioTypes[j]);
        }        
    }
                   
    /**
     * Case-insensitive test for a name ending in ".mp3"; it picks the note icon, marks a listing
     * as holding audio and decides whether opening a file adds it.
     */
    public static boolean isMp3Name(String fileName)
    {
        if(fileName.toLowerCase().endsWith(".mp3"))
        {
            return true;
        }
        return false;
    }

    /**
     * Takes the text after the last dot and accepts mp3 or mpeg3 in any case; a name with no dot
     * gives false. Example: "a.b.MPEG3" yields "MPEG3", which matches. Only addTrack uses it, to
     * decide whether to read a tag.
     */
    private static boolean isMp3Extension(String fileName)
    {
        String extension;
        if(fileName.indexOf('.') != -1)
        {
            extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        }
        else
        {
            return false;
        }
        String lowercase = extension.toLowerCase();
        if(lowercase.equals("mp3") || lowercase.equals("mpeg3"))
        {
            return true;
        }        
        return false;
        
    }

    /**
     * From "/" this sets the path to "/" again and lists the roots.
     */
    private void reloadCurrentPath()
    {
        changeDirectory(currentPath);
    }

    /**
     * Each paint may call PlaylistManager.containsTrack once for every visible MP3 row to choose
     * its icon.
     */
    protected final void paintContent(Graphics g)
    {
        // The first paint starts the listing; loadEntries sets listed at once, so later paints do
        // not start it again.
        if(!listed)
        {
            reloadCurrentPath();
        }
        g.setFont(font);
        // paint background
        g.setColor(0xA7BFD4);
        g.fillRect(0, 0, getCanvasWidth(), getCanvasHeight());
        g.setColor(0xFFFFFF);
        if(loading)
        {
            
            g.drawString("Loading...",  getCanvasWidth() / 3, getCanvasHeight() / 2, Graphics.TOP|Graphics.HCENTER);
            return;
        }
        String next;
        // Draws up to visibleRows + 1 rows so a partly visible last row is filled, and stops at
        // the end of entries. Example: 10 entries with topIndex 7 draw rows for entries 7, 8 and
        // 9.
        for(int i = 0; (i < entries.size()-topIndex)  && (i < visibleRows + 1) ; i++)
        {
            // selectedIndex is a screen row, so it is compared with i and not with i + topIndex.
            if(i == selectedIndex)
            {
                g.setColor(0x7491B4);
                g.fillRect(0, i * rowHeight, getCanvasWidth(), rowHeight);
                g.setColor(0xFFFFFF);
            }
            next = (String) entries.elementAt(i + topIndex);
            if(isMp3Name(next))
            {
                // the icon shows whether the track is already in the playlist
                Mp3Track check = new Mp3Track(currentPath + next, null, model.getCurrentPlaylist().getId());
                // The match depends on the track path being built here as in addTrack, from
                // currentPath followed by the entry name.
                if(model.containsTrack(check))
                {
                    g.drawImage(noteIconSelected, 0, i * rowHeight + 2, Graphics.TOP|Graphics.LEFT);
                }
                else
                {
                    g.drawImage(noteIcon, 0,  i * rowHeight + 2, Graphics.TOP|Graphics.LEFT);
                }
            }
            else if(next.endsWith("/") || next.equals(parentDirName))
            {
                g.drawImage(folderIcon, 0,  i * rowHeight, Graphics.TOP|Graphics.LEFT);
            }
            // Text starts one pixel right of an icon column whose width equals rowHeight.
            g.drawString(next, rowHeight+1, i * rowHeight + textOffset, Graphics.TOP|Graphics.LEFT); 
        }
        drawScrollBar(g, topIndex, visibleRows, entries.size());
    }
    
    /**
     * Recomputes the row count from rowHeight, which may be the icon height and not the font
     * height that the constructor used.
     */
    public final void onActivate()
    {
        logger.debug("XMX6XMX" + model.getActivePlaylist().getName());
        visibleRows = getCanvasHeight() / rowHeight;
        
    }
    /**
     * If a game action is still recorded, handleFire clears it and stops any key repeat, so
     * repeating does not go on after the tab is left.
     */
    public final void onDeactivate()
    {
        if(lastGameAction != 0)
        {
            handleFire();
        }
    }

    /**
     * Ends key repeat: it clears the recorded action and, when the host is a MainScreen, cancels
     * its repeat timer.
     */
    protected final int handleFire()
    {
        lastGameAction = 0;
        if(getTabCanvas() instanceof MainScreen)
        {
            ((MainScreen)getTabCanvas()).stopKeyRepeat();
        }
        return -1;
    }

    /**
     * Keys are ignored while a listing is loading. UP calls up and DOWN calls down. Holding UP
     * or DOWN starts auto-repeat in MainScreen.
     */
    protected final int handleKey(int keyCode)
    {
        if(loading)
        {
            return -1;
        }
        // The action is kept so that onDeactivate can tell a repeat might still be running.
        lastGameAction = getTabCanvas().getGameAction(keyCode);
        switch(getTabCanvas().getGameAction(keyCode))
        {
            case Canvas.UP:
                    up();
                    break;
                case Canvas.DOWN:
                    down();
                    break;
                case Canvas.FIRE:
                    openSelected();
                    break;
                default:
                    break;
            }
            // MainScreen starts a repeat only if none is running, and repeats the action through
            // this page's up and down methods.
            if((lastGameAction == Canvas.UP || lastGameAction == Canvas.DOWN) && getTabCanvas() instanceof MainScreen)
            {
                ((MainScreen)getTabCanvas()).startKeyRepeat(lastGameAction, this);
            }
            return -1;
    }

    /**
     * entries must not be empty, since the highlighted entry is fetched without a range check.
     */
    private void openSelected()
    {
        String next = (String) entries.elementAt(selectedIndex + topIndex);

        if(next.endsWith("/") || next.equals(parentDirName))
        {
            // Selection is reset before the directory changes; the listing thread resets it once
            // more when it succeeds.
            selectedIndex = 0;
            topIndex = 0;
            changeDirectory(next);
            return;
        }
        if(isMp3Name(next))
        {
            System.out.println("AUDIO FILE FOUND");

            // The track is added on a separate thread because addTrack may open the file and read
            // its tag. A dialog is pushed only when addTrack returns true; otherwise nothing is
            // shown.
            new Thread(new Runnable()
            {
                private final String fileName;
                private final FileBrowser browser;
                {      
                    browser = FileBrowser.this;
                    fileName = next;
                }
                public final void run()
                {
                    browser.logger.debug("XMX7XMX"+fileName);
                    int playlistId = browser.model.getCurrentPlaylist().getId();
                    
                    // add track here
                    if(addTrackFor(browser, playlistId, fileName))
                    {
                        MessageDialog dialog = new MessageDialog("Added 1 file to " + browser.model.getActivePlaylist().getName(), getCanvasWidth(browser) * 5 / 6, getCanvasHeight(browser) * 3 / 6);
                        dialog.setCommands(browser.okCommand, null);
                        dialog.setCommandListener(browser.self);
                        getHost(browser).pushScreen(dialog);
                    }                 
                }
                                
            }).start();

            return;
        }
        // Any other file, other audio types included, gets a message that lists each supported
        // type followed by a comma and a space.
        StringBuffer notAudioMessage = new StringBuffer();
        notAudioMessage.append("Only MP3 is available on demo version\n Full version supports these:\n");
        for(int i = 0; i < audioTypes.length; i++)
        {           
            notAudioMessage.append(audioTypes[i] + ", ");
        }
        MessageDialog dialog = new MessageDialog(notAudioMessage.toString(), getCanvasWidth() * 5 / 6, getCanvasHeight() * 3 / 6);
        dialog.setCommands(okCommand, null);
        dialog.setCommandListener(this);
        getTabCanvas().pushScreen(dialog);
        logger.info("XMX8XMX");
    }

    /**
     * Moves the highlight down, scrolling once it is on the last visible row, and wraps from the
     * last entry to the first. Example: 10 entries and 4 rows with topIndex 6 and selectedIndex 3
     * is entry 9, the last, so both go to 0.
     */
    public final void down()
    {
        if(selectedIndex + topIndex < entries.size() - 1)
        {
           if(selectedIndex < visibleRows - 1)
           {
               selectedIndex++;
           }
           else
           {
               topIndex++;
           }
        }
        else
        {
            // move to best position
            selectedIndex = 0;
            topIndex = 0;
        }
        updateCommands();
    }

    /**
     * From the first entry it wraps to the last one, putting it on the bottom row when the list is
     * longer than the screen. Example: 10 entries and 4 rows give topIndex 6 and selectedIndex 3,
     * which is entry 9.
     */
    public final void up()
    {
        if (topIndex + selectedIndex > 0) 
        {
            if (selectedIndex > 0) 
            {
                selectedIndex--;
            } 
            else 
                {
                    topIndex--;
                }
        } 
        else if (entries.size() > visibleRows)
        {
            // move to best position
            topIndex = entries.size() - visibleRows;
            selectedIndex = visibleRows - 1;
        } 
        else 
        {
            // move to best position
            selectedIndex = entries.size() - 1;
            topIndex = 0;
        }
        updateCommands();
    }
    
    /**
     * Offers Open for a directory or the parent entry and Add for anything else, so the command
     * shown matches what openSelected will do.
     */
    private void updateCommands()
    {
        String next = (String) entries.elementAt(selectedIndex + topIndex);
        if(next.endsWith("/") || next.equals(parentDirName))
        {
            addCommand(openCommand);
            removeCommand(addCommand);
        }
        else
        {
            addCommand(addCommand);
            removeCommand(openCommand);
        }
    }
    
    private void changeDirectory(String fileName)
    {
            // add directory
        if(currentPath.equals("/"))
        {
            currentPath = fileName;
        }
        else if(fileName.equals(parentDirName))
        {
           if(currentPath.equals("/"))
           {
               return;
           }
           String base = currentPath.substring(0, currentPath.length() - 1);
           int slash = base.lastIndexOf('/');
           if(slash != -1)
           {
               currentPath = currentPath.substring(0, slash + 1);
           }
           else
           {
               currentPath = "/";
           }
            
        }
        else
        {
            currentPath = currentPath + fileName;
        }
        
        logger.debug("XMX9XMX"+currentPath);
        loadEntries();
    }
    
    /**
     * Both flags are set before the thread starts, so the next paint shows the loading message and
     * does not start another listing.
     */
    private void loadEntries()
    {
        loading = true;
        listed = true;
        new Thread(new Runnable()
        {
            private final FileBrowser browser;            

        
          {
              browser = FileBrowser.this;
          }

          public final void run()
          {
              // Declared outside the try so the finally closes it when the listing fails.
              FileConnection conn = null;
              try
            {            
                Enumeration list;
                // The new Vector replaces entries at once; paint does not read it while loading is
                // true.
                browser.entries = new Vector();
                System.out.println("CREATING LIST of " + browser.currentPath);
                boolean audioFound = false;
                if("/".equals(browser.currentPath) || browser.currentPath.equals("file:///"))
                {
                     list = FileSystemRegistry.listRoots();
                     removeCommand(browser.backCommand);
                }
                 else
                 {
                    // Paths taken from the root list lack the URL scheme, so the prefix is added;
                    // later paths already carry it.
                    if(browser.currentPath.startsWith("file:///"))
                    {
                       
                        conn = (FileConnection) Connector.open(browser.currentPath, Connector.READ);
                    }
                    else
                    {
                        conn = (FileConnection) Connector.open("file:///" + browser.currentPath, Connector.READ);
                    }
                    if(conn.exists())
                    {
                        browser.logger.debug("XMX10XMX"+conn.getURL()+"XMX11XMX");
                    }
                    
                    // From here currentPath is the full URL, so addTrack can open currentPath plus
                    // a name with Connector.open as it is.
                    browser.currentPath = conn.getURL();
                    list = conn.list();
                    // Add parent
                    browser.entries.addElement(new String(parentDirName));
                    // Back is offered only below the root, and the root branch removes it.
                    addCommand(browser.backCommand);
                 }
                 String next;
                 while(list.hasMoreElements())
                 {
                     next = (String)list.nextElement();
                     
                     if(isMp3Name(next))
                     {
                         audioFound = true;
                     }
                     browser.entries.addElement(next);
                 }
                 if(conn != null)
                 {
                     conn.close();
                 }
                 // Add and the list commands are offered only when the listing holds at least one
                 // MP3 name.
                 if(audioFound)
                 {
                    addCommand(browser.addCommand);
                    addCommand(browser.addAllCommand);
                    addCommand(browser.addToListCommand);
                 }
                 else
                 {
                    removeCommand(browser.addCommand);
                    removeCommand(browser.addAllCommand);
                    removeCommand(browser.addToListCommand);
                 }
                 // Selection is reset and loading cleared only after the whole list is built, and
                 // the repaint then shows it.
                 browser.selectedIndex = 0;
                 browser.topIndex = 0;
                 browser.loading = false;
                 browser.repaint();
            }
            catch(SecurityException se)
            {
                // A denied file system permission offers only Exit, which commandAction turns into
                // quitting the MIDlet.
                MessageDialog dialog = new MessageDialog("You need to allow access to file system! \nGo to http://mp3vendor.example/helpme/ for help if unsure what to do.", getErrorWidth(browser) * 5 / 6, getErrorHeight(browser) * 3 / 6);
                dialog.setCommands(null, Commands.exitCommand);
                dialog.setCommandListener(browser.self);
                getErrorHost(browser).pushScreen(dialog);
            }
            catch(Throwable t)
            {
                // loadFailed makes the Ok handler go to the parent; loading stays true, so keys
                // are ignored until a later listing succeeds.
                browser.loadFailed = true;
                MessageDialog dialog = new MessageDialog("Can't open directory", getListWidth(browser) * 5 / 6, getListHeight(browser) * 3 / 6);
                dialog.setCommands(browser.okCommand, null);
                dialog.setCommandListener(browser.self);
                getListHost(browser).pushScreen(dialog);
                browser.logger.error(t);
                t.printStackTrace();
            }
            finally
            {
                try
                {
                    // The normal path may already have closed the connection; any error from
                    // closing it here is ignored.
                    if(conn != null)
                    {
                        conn.close();
                    }
                }
                catch(Throwable th)
                {
                    // close nicely
                }
            }
          }        
        }).start();
     }

    /**
     * Reads the ID3v1 tag from the last 128 bytes of the stream.
     * Returns the 125 bytes following "TAG", or null if there is no tag.
     */
    private byte[] readId3v1Tag(DataInputStream stream, long fileSize) throws IOException
    {
        if(stream == null)
        {
            logger.error("XMX12XMX"+fileSize);
            return null;
        }
        // The file must be longer than the 128-byte tag; at 128 bytes or less the stream is closed
        // and null returned.
        if(fileSize < 128 + 1)
        {
            logger.error("XMX13XMX"+fileSize);
            // Audio is too short
            stream.close();
            return null;
        }
      
        logger.debug("XMX14XMX");
        // Example: a 5000-byte file skips 4872 bytes, so the three marker bytes are 4872 to 4874
        // and the 125 tag bytes run to byte 4999.
        long bytesToSkip = fileSize - 128;
        logger.debug("XMX15XMX"+bytesToSkip);
        try
        {
           
            stream.skipBytes((int) bytesToSkip);
            logger.debug("XMX16XMX");
            
        }
        catch(Exception e)
        {
            logger.error(e.getMessage());
            stream.close();
            return null;
        }
        byte[] buffer = new byte[3];
        int bytesRead;
        
        if((bytesRead = stream.read(buffer, 0, 3)) != 3)
        {
            // no id3v1
            stream.close();
            logger.error("XMX17XMX");
            return null;
        }
        logger.debug("XMX18XMX");
        String checkTag = new String(buffer, 0, 3, "UTF-8");
        
        // On a missing marker the stream is left open here; addTrack closes it.
        if(!checkTag.equals("TAG"))
        {
            logger.error("XMX19XMX"+checkTag);
            return null;
        }
        logger.debug("XMX20XMX");
        
        // Found ID3v1 tag, read it
        byte[] restOfTagBuffer = new byte[125];        
        // readFully throws EOFException if fewer than 125 bytes remain; addTrack catches it as an
        // IOException and adds the track without a tag.
        stream.readFully(restOfTagBuffer, 0, 125);
        stream.close();
        logger.debug("XMX21XMX" + restOfTagBuffer.length);
        return restOfTagBuffer; 

    }
       
    /**
     * Handles soft-key commands from the page and from every dialog it pushes, since each dialog
     * gets this page as its listener.
     */
    public final void commandAction(Command command, Displayable d)
    {
       if(command == addCommand || command == openCommand)
       {
            openSelected();
            return;
       }
       // demo
       if(command == addAllCommand || command == Commands.addCommand)
       {
            MessageDialog dialog = new MessageDialog("Available in full version, go to www.mp3vendor.example to get yourself a copy. You can add single files by clicking on them.", getCanvasWidth() * 5 / 6, getCanvasHeight() * 3 / 6);
            dialog.setCommands(okCommand, null);
            dialog.setCommandListener(this);
            getTabCanvas().pushScreen(dialog);
            return;            
       }
       if(command == addToListCommand)
       {
            MessageDialog dialog = new MessageDialog("Available in full version, go to www.mp3vendor.example to get yourself a copy. You can add single files by clicking on them.", getCanvasWidth() * 5 / 6, getCanvasHeight() * 3 / 6);
            dialog.setCommands(okCommand, null);
            dialog.setCommandListener(this);
            getTabCanvas().pushScreen(dialog);
            return;            
       }
       if(command == okCommand)
       {
            // After a failed listing the parent is loaded before the error dialog is popped, and
            // the flag is cleared so later Ok presses only close dialogs.
            if(loadFailed)
            {
               
                changeDirectory(parentDirName);
                loadFailed = false;
            }
            getTabCanvas().popScreen();
            return;
       }
       if(command == Commands.cancelCommand)
       {
           
           getTabCanvas().popScreen();
           return;
       }
       if(command == Commands.exitCommand)
       {
           Mp3Player.instance.quit();
           return;
       }
       if(command == backCommand)
       {
            changeDirectory(parentDirName);
       }
    }

    
    /**
     * The ID3 tag is read only when Settings.useId3Tags is set and the extension is mp3 or mpeg3. Any
     * failure still adds the track without tag data. Returns whether the playlist accepted it.
     */
    private boolean addTrack(int playlistId, String fileName)
    {   
        boolean success = false;
        logger.debug("XMX22XMX"+fileName);
        Mp3Track track = null;
        if(Settings.useId3Tags && isMp3Extension(fileName))
        {
            FileConnection conn = null;
            DataInputStream stream = null;
            try
            {
                // currentPath already holds the full URL set by the listing.
                conn = (FileConnection) Connector.open(currentPath + fileName, Connector.READ);
                stream = conn.openDataInputStream();
                logger.debug("XMX23XMX");
                byte[] id3Tag = null;
                id3Tag = readId3v1Tag(stream, conn.fileSize());
                stream.close();
                conn.close();
                track = new Mp3Track(currentPath + fileName, id3Tag, playlistId);
            }
            catch(IOException ioe)
            {
                // Each failure falls back to a track with no tag data, so the file is still
                // offered to the playlist.
                logger.error(ioe.getMessage());
                track = new Mp3Track(currentPath + fileName, null, playlistId);
            }
            catch(Exception e)
            {
                logger.error("XMX24XMX"+e);
                track = new Mp3Track(currentPath + fileName, null, playlistId);
            }
            finally
            {
                try
                {
                    // These closes cover the paths that threw before the explicit closes; errors
                    // from closing are ignored.
                    if(stream != null)
                    {
                        stream.close();
                    }
                }
                catch(Throwable th)
                {
                    // close nicely
                }
                try
                {
                    if(conn != null)
                    {
                        conn.close();
                    }
                }
                catch(Throwable th)
                {
                    // close nicely
                }
            }
        }
        else
        {
            track = new Mp3Track(currentPath + fileName, null, playlistId);
        }
        // Success is whatever PlaylistManager.addTrack returns for the new track.
        if(model.addTrack(track))
        {
            success = true;
        }
        logger.debug("XMX25XMX"+currentPath+"XMX26XMX"+track.getFileName());
        return success;
    }

    /**
     * Static bridges called from the anonymous threads; addTrackFor runs addTrack on the given
     * page.
     */
    static boolean addTrackFor(FileBrowser ref, int playlistId, String fileName)
    {
        return ref.addTrack(playlistId, fileName);
    }

    /**
     * The width and height helpers ignore their argument and return the shared canvas size from
     * TabPage; the host helpers return the page's TabbedCanvas.
     */
    static int getCanvasWidth(FileBrowser ref)
    {
        return TabPage.getCanvasWidth();
    }

    static int getCanvasHeight(FileBrowser ref)
    {
        return TabPage.getCanvasHeight();
    }

    static TabbedCanvas getHost(FileBrowser ref)
    {
        return ref.getTabCanvas();
    }

    /**
     * Used to size the dialog for a denied file system permission.
     */
    static int getErrorWidth(FileBrowser ref)
    {
        return TabPage.getCanvasWidth();
    }

    static int getErrorHeight(FileBrowser ref)
    {
        return TabPage.getCanvasHeight();
    }

    static TabbedCanvas getErrorHost(FileBrowser ref)
    {
        return ref.getTabCanvas();
    }

    /**
     * Used to size the dialog for a directory that cannot be opened.
     */
    static int getListWidth(FileBrowser ref)
    {
        return TabPage.getCanvasWidth();
    }

    static int getListHeight(FileBrowser ref)
    {
        return TabPage.getCanvasHeight();
    }

    static TabbedCanvas getListHost(FileBrowser ref)
    {
        return ref.getTabCanvas();
    }
}
