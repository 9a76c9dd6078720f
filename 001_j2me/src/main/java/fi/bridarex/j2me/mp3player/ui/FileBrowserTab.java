/*
 * Shows the file system roots and directories through the FileConnection API and lets the user
 * move through them with up, down and fire, adding .mp3 files to the playlist. changeDirectory
 * updates currentPath and calls reloadEntries, which fills entries on a background thread; while
 * loading is true, paintContent draws only the background. The selection is topIndex, the first
 * entry on screen, plus selectedIndex, the row within the view; moveUp and moveDown are also
 * driven by the PlayerTabs scroll timer through ScrollListener. Adding runs on separate threads
 * through addFile and readId3Tag, and each result dialog carries okCommand, which commandAction
 * handles by hiding the dialog.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Config;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.Playlist;
import fi.bridarex.j2me.mp3player.mp3data.Track;
import fi.bridarex.j2me.uiutils.Dialog;
import fi.bridarex.j2me.uiutils.tabs.TabPage;
import fi.bridarex.j2me.uiutils.tabs.TabbedCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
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

public final class FileBrowserTab extends TabPage implements CommandListener, ScrollListener {

    Logger log = Logger.getLogger();

    Command okCommand = new Command("Ok", Command.OK, 0);

    Command addAllCommand = new Command("Add All", Command.OK, 0);

    Command addToNewListCommand = new Command("Add to new list", Command.SCREEN, 0);

    Command backCommand = new Command("Back", Command.BACK, 0);

    /**
     * Added as the first entry of each directory listing except the root list; choosing it or Back
     * goes up one level.
     */
    String parentEntry = "..";

    /**
     * "/" means the list of roots; otherwise it is a root name plus directory names as listed,
     * each ending in a slash, e.g. "E:/Music/", so a file name can be appended directly.
     */
    String currentPath = "/";

    /**
     * Names as listed, with directories ending in "/"; each reload replaces the whole Vector.
     */
    Vector entries;

    Font font;

    /**
     * Index into entries of the first row on screen.
     */
    int topIndex;

    /**
     * Row of the highlight within the visible window, from 0 to visibleRows - 1; the selected
     * entry is entries[topIndex + selectedIndex].
     */
    int selectedIndex;

    /**
     * Number of whole rows that fit in the content area, set once in the constructor.
     */
    int visibleRows;

    Playlist playlist;

    // graphic resources
    Image folderIcon;

    Image noteIcon;

    Image noteSelectedIcon;

    /**
     * Starts as the font height and grows to the folder icon height when the icon is taller.
     */
    int rowHeight;

    /**
     * Moves the text down so it is centred in a row taller than the font; stays 0 when the icon
     * fits within the font height.
     */
    int iconOffset;

    // flag for loading screen
    boolean loading = true;

    /**
     * The same object as this; the single-file add thread uses it as the dialog's command
     * listener.
     */
    FileBrowserTab thisTab;

    public FileBrowserTab(TabbedCanvas owner, Playlist playlist) {
        super(owner, "Files");
        this.playlist = playlist;
        entries = new Vector();
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        rowHeight = font.getHeight();
        topIndex = 0;
        selectedIndex = 0;
        currentPath = "/";
        // With currentPath already "/", changeDirectory keeps "/" and lists the roots; the listing
        // thread may still be running when the count below is printed.
        changeDirectory(currentPath);
        System.out.println("FILES FOUND:" + entries.size());
        thisTab = this;
        try {
            folderIcon = Image.createImage("/folder_icon.png");
            noteIcon = Image.createImage("/note_icon.png");
            noteSelectedIcon = Image.createImage("/note_icon_selected.png");
            // Only the folder icon sets the row height; the note icons are drawn 2 pixels below
            // the row top.
            if (folderIcon.getHeight() > rowHeight) {
                rowHeight = folderIcon.getHeight();
                iconOffset = (rowHeight - font.getHeight()) / 2;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Uses the final rowHeight; e.g. a 200-pixel content area with 20-pixel rows gives 10
        // rows.
        visibleRows = getContentHeight() / rowHeight;
        setCommandListener(this);
    }

    /**
     * The background is filled first so that during loading the panel shows empty; after that each
     * row is drawn from topIndex down, with a highlight bar behind the selected row.
     */
    protected final void paintContent(Graphics g) {
        g.setFont(font);
        g.setColor(10993620);
        g.fillRect(0, 0, getCanvasWidth(), getContentHeight());

        g.setColor(255, 255, 255);
        if (loading) {
            return;
        }
        // Stops at the end of entries or after visibleRows + 1 rows, the extra row being cut off
        // at the bottom; e.g. with 10 entries and topIndex 7, it draws 3 rows.
        for (int i = 0; i < entries.size() - topIndex && i < visibleRows + 1; i++) {
            // selected?
            if (i == selectedIndex) {
                // selectedIndex is already relative to topIndex, so it is compared directly with
                // the row counter i.
                g.setColor(7639476);
                g.fillRect(0, i * rowHeight, getCanvasWidth(), rowHeight);
                // restore text color
                g.setColor(255, 255, 255);
            }

            // filename
            String name = (String) entries.elementAt(i + topIndex);

            // The .mp3 test ignores case here; the note is marked as selected when the playlist
            // already contains a Track with this full path in the active list.
            if (name.toLowerCase().endsWith(".mp3")) {
                // selected or not selected icon
                if (playlist.contains(
                        new Track(currentPath + name, null, playlist.getActiveList().getId()))) {
                    g.drawImage(noteSelectedIcon, 0, i * rowHeight + 2,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(noteIcon, 0, i * rowHeight + 2, Graphics.TOP
                            | Graphics.LEFT);
                }
            } else if (name.endsWith("/") || name.equals(parentEntry)) {
                // The folder icon is drawn at the row top, unlike the note icons; other files get
                // no icon.
                g.drawImage(folderIcon, 0, i * rowHeight, Graphics.TOP
                        | Graphics.LEFT);
            }
            // The text starts one pixel past a column rowHeight wide that is kept for the icon.
            g.drawString(name, rowHeight + 1, i * rowHeight + iconOffset,
                    Graphics.TOP | Graphics.LEFT);

        }
        paintScrollbar(g, topIndex, visibleRows, entries.size());
    }

    public final void onActivate() {
        log.debug("Current Playlist:" + playlist.getCurrentList().getName());

    }

    /**
     * If a direction key is still held when the tab loses focus, the release is simulated so that
     * the scroll timer stops moving this list.
     */
    public final void onDeactivate() {
        if (lastGameAction != 0) {
            handleKeyReleased();
        }
    }

    /**
     * Game action of the last key handled, reset to 0 on release; a nonzero value means timed
     * scrolling may be running.
     */
    int lastGameAction = 0;

    protected final int handleKeyReleased() {
        // stop timed scroll
        lastGameAction = 0;
        if (getOwner() instanceof PlayerTabs)
            ((PlayerTabs) getOwner()).stopScroll();
        return -1;
    }

    protected final int handleKey(int keyCode) {
        // Recorded before the switch so that the timed scroll below knows the direction.
        lastGameAction = getOwner().getGameAction(keyCode);

        switch (getOwner().getGameAction(keyCode)) {

            case Canvas.DOWN:
                moveDown();
                break;
            case Canvas.UP:
                moveUp();
                break;
            case Canvas.FIRE:
                // Ignored while loading or when the list is empty, since the index would fall
                // outside entries.
                if (loading || selectedIndex + topIndex >= entries.size())
                    break;
                String name = (String) entries.elementAt(selectedIndex
                        + topIndex);
                // Adding opens the file, so it runs on its own thread; the thread copies the name
                // in its initializer.
                if (name.toLowerCase().endsWith(".mp3")) {
                    System.out.println("MP3 FILE FOUND");

                    // Adding only the selected file
                    new Thread(new Runnable() {

                        private final String fileName;

                        private final FileBrowserTab tab;

                        {
                            this.tab = FileBrowserTab.this;
                            fileName = name;
                        }

                        public final void run() {

                            tab.log.debug("Adding a new file " + fileName);

                            // get current playlist
                            int currentList = tab.playlist.getActiveList().getId();
                            // When addFile returns false, no dialog is shown.
                            if (tab.addFile(currentList, fileName)) {

                                Dialog dialog = new MessageBox(
                                        "Added 1 file to "
                                                + tab.playlist.getCurrentList()
                                                        .getName(),
                                        getCanvasWidth() * 5 / 6,
                                        getContentHeight() * 3 / 6);
                                dialog.setCommands(
                                        tab.okCommand,
                                        null);
                                dialog.setCommandListener(tab.thisTab);

                                tab.getOwner().showDialog(dialog);
                            }
                        }
                    }).start();
                } else if (name.endsWith("/") || name.equals(parentEntry)) {
                    // The selection is reset before the path changes, and reloadEntries resets it
                    // again once the new list is in place.
                    selectedIndex = 0;
                    topIndex = 0;
                    changeDirectory(name);
                } else {
                    log.persist("Don't know what to do with file");
                }
                break;
        };
        // start timed scroll
        if ((lastGameAction == Canvas.UP || lastGameAction == Canvas.DOWN)
                && getOwner() instanceof PlayerTabs) {
            ((PlayerTabs) getOwner()).startScroll(lastGameAction, this);
        }
        return -1;
    }

    /**
     * Moves the highlight down to the last visible row, then scrolls the window instead; e.g. with
     * 5 visible rows and selectedIndex 4, topIndex grows. Does nothing on the last entry.
     */
    public final void moveDown() {
        if (selectedIndex + topIndex < entries.size() - 1) {
            if (selectedIndex < visibleRows - 1) {
                selectedIndex++;
            } else {
                topIndex++;
            }
        }
    }

    /**
     * Mirror of moveDown: the highlight moves up to row 0, then topIndex shrinks; does nothing on
     * the first entry.
     */
    public final void moveUp() {
        if ((topIndex + selectedIndex) > 0) {
            if (selectedIndex > 0) {
                selectedIndex--;
            } else {
                topIndex--;
            }
        }
    }

    /**
     * From the root, newDir is a root name and becomes the whole path. Elsewhere, ".." removes the
     * last directory: "E:/Music/" loses its trailing slash to give "E:/Music", the slash is found
     * at index 2, and the path becomes "E:/"; from "E:/", no slash remains in "E:", so the path
     * goes back to "/". Any other name is appended.
     */
    private void changeDirectory(String newDir) {

        if (currentPath.equals("/")) {
            currentPath = newDir;
        } else {
            if (newDir.equals(parentEntry)) {
                if (currentPath.equals("/"))
                    return;
                int lastSlashPos = currentPath.substring(0,
                        currentPath.length() - 1).lastIndexOf('/');
                if (lastSlashPos != -1) {
                    currentPath = currentPath
                            .substring(0, (lastSlashPos + 1));
                } else
                    currentPath = "/";
            } else {
                // go to subdir
                currentPath = currentPath + newDir;
            }

        }

        reloadEntries();
    }

    /**
     * loading hides the list until the background listing finishes, and a new Vector replaces the
     * old one. A SecurityException shows a dialog offering only Exit. Any other failure is logged
     * and ends loading, with the entries read so far.
     */
    private void reloadEntries() {
        loading = true;
        new Thread(new Runnable() {
            private final FileBrowserTab tab;

            {
                tab = FileBrowserTab.this;
            }
            public final void run() {
                Connection con = null;
                try {
                    tab.entries = new Vector();
                    System.out.println("CREATING LIST");
                    Enumeration en = null;
                    boolean foundMp3 = false;
                    // currentPath root-> browse system
                    if ("/".equals(currentPath)) {
                        // The root list has no parent, so Back is removed.
                        en = FileSystemRegistry.listRoots();
                        tab.removeCommand(backCommand);
                    } else {
                        con = (FileConnection) Connector.open("file:///"
                                + currentPath, Connector.READ);
                        en = ((FileConnection) con).list();
                        // ".." goes in before the directory contents, so it is always at index 0.
                        entries.addElement(new String(parentEntry));
                        addCommand(backCommand);
                    }
                    String element;
                    while (en.hasMoreElements()) {
                        element = (String) en.nextElement();
                        // Only names ending in lowercase ".mp3" turn on the two add commands.
                        if (element.endsWith(".mp3")) {
                            foundMp3 = true;
                        }
                        tab.entries.addElement(element);
                    }
                    if (con != null)
                        con.close();
                    if (foundMp3) {
                        tab.addCommand(tab.addAllCommand);
                        tab.addCommand(tab.addToNewListCommand);
                    } else {
                        tab.removeCommand(tab.addAllCommand);
                        tab.removeCommand(tab.addToNewListCommand);

                    }
                    // The view starts at the top of the new list before loading is cleared and the
                    // panel is repainted.
                    tab.selectedIndex = 0;
                    tab.topIndex = 0;
                    tab.loading = false;
                    tab.repaint();
                } catch (SecurityException e){
                    // loading stays true in this case, so the list stays hidden behind the dialog.
                    Dialog dialog = new MessageBox(
                            "You need to allow access to file system!",
                        getCanvasWidth() * 5 / 6,
                        getContentHeight() * 3 / 6);
                    
                    dialog.setCommands(null,
                        MenuCommands.exitCommand);
                    dialog.setCommandListener(tab);
                    getOwner().showDialog(dialog);
                    
                } catch (Throwable e) {
                    log.error(e);
                    // A failure while closing is ignored, so loading is still cleared.
                    try {
                        if (con != null)
                            con.close();
                    } catch (IOException ex) {
                    }
                    tab.loading = false;
                    tab.repaint();
                }
            }
        }).start();

    }

    /**
     * Reads the 125 bytes that follow the "TAG" marker in the last 128 bytes
     * of the file, or returns null if there is no such tag.
     */
    private byte[] readId3Tag(DataInputStream stream, long fileSize)
            throws IOException {

        if (stream == null) {
            log.error("stream null:" + fileSize);
            return null;
        }
        // check that the file is big enough
        if (fileSize < 129) {
            log.error("file too short:" + fileSize);
            stream.close();
            return null;
        }

        log.debug("skipping to tag position");

        // The tag takes the last 128 bytes; e.g. a 4000-byte file skips 3872 bytes, checks bytes
        // 3872 to 3874 for "TAG", then reads the 125 bytes that end the file.
        long seekPos = (fileSize - 128);
        log.debug("seekPos:" + seekPos);

        try {
            stream.skipBytes((int) seekPos);
            log.debug("Skipped");
        } catch (Exception e) {
            log.error(e.getMessage());
            stream.close();
            return null;
        }

        byte[] buffer = new byte[3];

        // Fewer than 3 bytes means the stream ended early.
        if ((stream.read(buffer, 0, 3) != 3)) {
            stream.close();
            log.error("Read beyond end of file");
            return null;
        }
        log.debug("Testdata read");

        String testTag = new String(buffer, 0, 3, "UTF-8");

        if (!testTag.equals("TAG")) {
            log.error("wrong tag:" + testTag);
            stream.close();
            return null;
        }
        log.debug("testTag ok");

        byte[] id3Body = new byte[125];

        // readFully throws instead of returning a short read, so the error reaches the caller's
        // catch with the stream still open.
        stream.readFully(id3Body, 0, 125);

        stream.close();
        
        log.debug("buffer length:" + id3Body.length);

        return id3Body;
    }

    /**
     * okCommand and cancelCommand close the open dialog, exitCommand quits the player, and
     * backCommand goes to the parent directory.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == addAllCommand || c == MenuCommands.addCommand) {
            // Adding all mp3 files of the directory
            new Thread(new Runnable() {
                private final FileBrowserTab tab;

                {
                    tab = FileBrowserTab.this;
                }

                public void run() {

                    int filesAdded = 0;

                    // get current playlist
                    int currentList = playlist.getCurrentList()
                            .getId();

                    for (int i = 0; i < entries.size(); i++) {
                        String fileName = (String) entries.elementAt(i);
                        if (fileName.endsWith(".mp3")) {
                            if (tab.addFile(currentList, fileName)) {
                                filesAdded++;
                            }
                        }
                    }

                    Dialog dialog = new MessageBox("Added "
                            + filesAdded + " files to "
                            + tab.playlist.getCurrentList().getName(), getCanvasWidth()
                            * 5 / 6,
                            getContentHeight() * 3 / 6);

                    dialog.setCommands(tab.okCommand, null);
                    dialog.setCommandListener(tab);
                    tab.getOwner().showDialog(dialog);
                }
            }).start();

        } else if (c == addToNewListCommand) {

            // Only shows a message; no list is created.
            Dialog dialog = new MessageBox(
                    "Available in full version, go to www.fullversion.example to get yourself a copy",
                    getCanvasWidth() * 5 / 6, getContentHeight() * 3
                            / 6);

            dialog.setCommands(okCommand, null);
            dialog.setCommandListener(this);
            getOwner().showDialog(dialog);

        } else if (c == okCommand) {
            getOwner().hideDialog();
        } else if (c == MenuCommands.cancelCommand) {
            getOwner().hideDialog();
        } else if (c == MenuCommands.exitCommand) {
            Mp3Player.instance.quit();
        }

        // Go to parent
        else if (c == backCommand)

        {
            changeDirectory(parentEntry);
        }
    }

    /**
     * Builds a Track for currentPath + fileName, with tag data when Config.readTags is set, and
     * returns the result of playlist.add. A failure while reading the tag still adds the track,
     * with null tag data.
     */
    private boolean addFile(int currentList, String fileName) {
        
        boolean isAdded = false;
        
        this.log.debug("Adding a new file " + fileName);

    Track track = null;
    // create track
    if (Config.readTags){
        try {
            FileConnection connection = (FileConnection) Connector.open(
                                "file:///" + currentPath + fileName,
                                Connector.READ);
            DataInputStream stream = connection.openDataInputStream();
            this.log.debug("stream opened");
            // get id3 tag data
            byte[] tagData = readId3Tag(stream,
                    connection.fileSize());
            // readId3Tag has already closed the stream on its normal paths; this closes the
            // connection itself.
            connection.close();
            track = new Track(currentPath + fileName,
                    tagData, currentList);
        } catch (IOException e) {
            this.log.error(e.getMessage());
            track = new Track(currentPath + fileName, null, currentList);
            
        } catch (Exception e){
            this.log.error("whaat:"+e);
            track = new Track(currentPath + fileName, null, currentList);
        }
    } else {
            track = new Track(currentPath + fileName,
                    null, currentList);
    }

    // add the file
    if (playlist.add(track)) {
        isAdded = true;
    }
    // Logged whether or not the playlist accepted the track.
    this.log
            .debug("added file:"
                    + track.getFileName());
        
        return isAdded;
    }
}
