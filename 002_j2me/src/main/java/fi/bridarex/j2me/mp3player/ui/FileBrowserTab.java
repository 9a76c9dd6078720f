/*
 * A file-system browser tab that lists storage roots or a directory, moves a highlighted row,
 * opens folders and adds audio files to the active playlist. Listing runs on a worker thread
 * started from changeDirectory, and the first one is triggered lazily by the first paint. While
 * `loading` is true, painting shows only the background and keys are ignored. Adding also runs on
 * worker threads through addFile, which may read an ID3v1 tag from mp3 files. Results and errors
 * are shown as MessageAlert dialogs whose commands return to commandAction.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.Playlist;
import fi.bridarex.j2me.mp3player.PlaylistManager;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.mp3player.mp3data.Track;
import fi.bridarex.j2me.uiutils.Dialog;
import fi.bridarex.j2me.uiutils.UiCanvas;
import fi.bridarex.j2me.uiutils.tabs.Tab;
import fi.bridarex.j2me.uiutils.tabs.TabHost;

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

public final class FileBrowserTab extends Tab implements CommandListener, KeyRepeatListener {

	Logger log = Logger.getDefaultInstance();
	Command okCommand = new Command("Ok", Command.OK, 0);
	Command addAllCommand = new Command("Add All", Command.OK, 0);
	Command addCommand = new Command("Add", Command.OK, 0);
	Command openCommand = new Command("Open", Command.OK, 0);
	Command addToNewListCommand = new Command("Add to new list", Command.SCREEN, 0);
	Command backCommand = new Command("Back", Command.BACK, 0);
	
	/**
	 * Lower-case extensions taken from the platform's audio content types by loadSupportedTypes
	 * and matched by isPlayableFile.
	 */
	String[] supportedTypes;
	
	/**
	 * Name of the parent-directory row, compared with equals wherever a row is classed as a
	 * folder.
	 */
	String parentDirName = "..";
	/**
	 * "/" means the list of storage roots; after a load it holds the connection URL, and entry
	 * names are appended to it directly, so it is expected to end with a slash.
	 */
	String currentPath = "/";
	/**
	 * Replaced by a new Vector at the start of each load on the worker thread; names that end with
	 * "/" are treated as directories.
	 */
	Vector entries;
	Font font;
	/**
	 * Index in entries of the first visible row; the selected entry is entries[topIndex +
	 * selectedIndex].
	 */
	int topIndex;
	/**
	 * Row offset inside the visible window, from 0 to visibleRows-1, not an index into entries.
	 */
	int selectedIndex;
	int visibleRows;
	PlaylistManager playlistManager;
	Image folderIcon;
	Image noteIcon;
	Image noteIconSelected;

	int rowHeight;
	int iconOffset;
	/**
	 * Cleared only when a listing succeeds; after a failed load it stays true, so the tab draws
	 * nothing and ignores keys until a later load succeeds.
	 */
	boolean loading = true;
	/**
	 * Lets the anonymous Runnables reach this tab, where `this` would mean the Runnable.
	 */
	FileBrowserTab self;
	/**
	 * Game action of the last handled key; onShow calls onSelect while it is non-zero, which
	 * clears it and stops the owner's action timer.
	 */
	int lastKeyAction=0;
	/**
	 * Set by loadDirectory and never cleared, so paintContent starts only the first load.
	 */
	boolean listed = false;
	/**
	 * Set when a listing fails; the Ok command then steps back to the parent directory.
	 */
	boolean hasError = false;
	
	public FileBrowserTab(TabHost host, PlaylistManager playlistManager) {
		super(host, "Files");
		this.playlistManager = playlistManager;
		entries = new Vector();
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		rowHeight = font.getHeight();
		topIndex = 0;
		selectedIndex = 0;
		currentPath = "/";
		// Counted again below when a taller icon makes the rows taller. For example, a 320 pixel
		// screen with a 16 pixel row gives 20 rows.
		visibleRows = Tab.getCanvasContentHeight() / font.getHeight();
		self = this;
		try {
			folderIcon = Image.createImage("/folder_icon.png");
			noteIcon = Image.createImage("/note_icon.png");
			noteIconSelected = Image.createImage("/note_icon_selected.png");
			// Rows grow to the folder icon's height and the text is centred in them; for example,
			// a 20 pixel icon with a 16 pixel font gives iconOffset 2.
			if (folderIcon.getHeight()>rowHeight) {
				rowHeight = folderIcon.getHeight();
				iconOffset = (rowHeight-font.getHeight()) / 2;
				visibleRows = Tab.getCanvasContentHeight() / rowHeight;
			}
		} catch (IOException e) {
			// If loading an image fails, the row height stays the font height.
			e.printStackTrace();
		}
		loadSupportedTypes();
		addCommand(openCommand);
		setCommandListener(this);
	}

	private void loadSupportedTypes() {
		// A null protocol asks for content types across all protocols.
		String[] types = Manager.getSupportedContentTypes(null);
		Vector extensions = new Vector();
		for (int i=0; i<types.length; i++) {
			log.debug("Type:"+types[i]);
			if (types[i].startsWith("audio/")) {
				if (types[i].lastIndexOf('-')!=-1) {
					//audio/x-wav -> wav
					if (!extensions.contains(types[i].substring(types[i].lastIndexOf('-')+1))) {
						extensions.addElement(types[i].substring(types[i].lastIndexOf('-')+1));
					}
				} else {
					// Without a dash the text after "audio/" is used, so "audio/mpeg" gives
					// "mpeg".
					if (!extensions.contains(types[i].substring(6))) {
						extensions.addElement(types[i].substring(6));
					}
				}
			}
		}
		supportedTypes = new String[extensions.size()];
		for (int i=0; i<supportedTypes.length; i++) {
			supportedTypes[i] = ((String) extensions.elementAt(i)).toLowerCase();
			log.debug(supportedTypes[i]);
		}
	}
	
	/**
	 * ".mp3" is accepted even if the platform does not list it. Otherwise the text after the last
	 * dot is matched, so "Song.WAV" gives "wav". Names without a dot, such as "music/", return
	 * false.
	 */
	public final boolean isPlayableFile(String s) {
		if (s.toLowerCase().endsWith(".mp3")) {
			return true;
		}
		
		if (s.indexOf('.')!=-1) {
			String ext = s.substring(s.lastIndexOf('.')+1);
			ext = ext.toLowerCase();
			for (int i=0; i<supportedTypes.length; i++) {
				if (supportedTypes[i].equals(ext)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Accepts only the "mp3" and "mpeg3" extensions; addFile uses this to decide whether to read
	 * an ID3v1 tag.
	 */
	private static boolean isMp3File(String s) {
		if (s.indexOf('.')!=-1) {
			String ext = s.substring(s.lastIndexOf('.')+1);
			ext = ext.toLowerCase();
			if (ext.equals("mp3") || ext.equals("mpeg3")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs only before the first load, while currentPath is still "/", so changeDirectory keeps
	 * "/" and the roots are listed.
	 */
	private void ensureDirectoryLoaded() {
		changeDirectory(currentPath);
	}
	
	protected final void paintContent(Graphics g) {
		// the listing is loaded lazily on the first paint
		if (!listed) {
			ensureDirectoryLoaded();
		}
		g.setFont(font);
		g.setColor(0xA7BFD4);
		g.fillRect(0, 0, Tab.getCanvasWidth(), Tab.getCanvasContentHeight());
		g.setColor(0xFFFFFF);
		
		if (loading) {
			return;
		}
		// Draws up to visibleRows+1 rows so a partly visible bottom row is shown, and stops at the
		// last entry.
		for (int i=0; i<entries.size()-topIndex && i<visibleRows+1; i++) {
			// i is a screen row, so it is compared with the window-relative selectedIndex.
			if (i==selectedIndex) {
				g.setColor(0x7491B4);
				g.fillRect(0, i*rowHeight, Tab.getCanvasWidth(), rowHeight);
				g.setColor(0xFFFFFF);
			}
			String name = (String) entries.elementAt(i+topIndex);
			if (isPlayableFile(name)) {
				// The filled note icon marks files whose full path is already a track in the
				// current playlist.
				if (this.playlistManager.containsTrack(new Track(currentPath+name, null, playlistManager.getCurrentPlaylist().getId()))) {
					g.drawImage(noteIconSelected, 0, (i*rowHeight+2),
							Graphics.LEFT | Graphics.TOP);
				} else {
					g.drawImage(noteIcon, 0, (i*rowHeight+2),
							Graphics.LEFT | Graphics.TOP);
				}
			} else if (name.endsWith("/") || name.equals(parentDirName)) {
				g.drawImage(folderIcon, 0, (i*rowHeight),
						Graphics.LEFT | Graphics.TOP);
			}
			// Text starts just past a square icon column one row high, and is shifted down by
			// iconOffset to centre it.
			g.drawString(name, rowHeight+1, i*rowHeight+iconOffset, Graphics.LEFT | Graphics.TOP);
		}
		this.drawScrollBar(g, topIndex, visibleRows, entries.size());
	}

	public final void onPlaylistChanged() {
		log.debug("Current Playlist:"+playlistManager.getActivePlaylist().getName());
		// Recounted from the current rowHeight, which may be the icon height set in the
		// constructor.
		visibleRows = Tab.getCanvasContentHeight() / rowHeight;
	}
	
	public final void onShow() {
		if (lastKeyAction!=0) {
			onSelect();
		}
	}
	
	/**
	 * Clears the pending key action and stops the owner's repeat timer, so a held key stops
	 * scrolling.
	 */
	protected final int onSelect() {
		lastKeyAction = 0;
		if (getOwner() instanceof MainTabs) {
			((MainTabs)getOwner()).stopActionTimer();
		}
		return -1;
	}
	
	protected final int handleKey(int keycode) {
		// Until the listing is loaded there is no entry to move to or open.
		if (loading) {
			return -1;
		}
		// Stored before the switch because the repeat step below needs the same action.
		lastKeyAction = getOwner().getGameAction(keycode);
		switch(getOwner().getGameAction(keycode)) {
		case Canvas.UP :
			up();
			break;
		case Canvas.DOWN :
			down();
			break;
		case Canvas.FIRE :
			openSelected();
			break;
		}
		
		//handle long key actions
		if ((lastKeyAction==Canvas.UP || lastKeyAction==Canvas.DOWN) && (getOwner()) instanceof MainTabs) {
			((MainTabs)getOwner()).startRepeat(lastKeyAction, this);
		}
		
		return -1;
	}
	
	private void openSelected() {
		// The selected entry sits at the window's top index plus the row offset.
		final String name = (String) entries.elementAt(selectedIndex+topIndex);
		if (name.endsWith("/") || name.equals(parentDirName)) {
			// The scroll position is reset before the new directory's listing replaces entries.
			selectedIndex = 0;
			topIndex = 0;
			changeDirectory(name);
		} else if (self.isPlayableFile(name)) {
			System.out.println("AUDIO FILE FOUND");
			// Runs on its own thread because addFile may open the file and read its tag; a dialog
			// is shown only if the playlist accepted the track.
			new Thread (new Runnable() {
				public void run() {
					log.debug("Adding a new file "+name);
					int plId = playlistManager.getActivePlaylist().getId();
					if (addFile(plId, name)) {
						Dialog dlg = new MessageAlert("Added 1 file to "+playlistManager.getActivePlaylist().getName(), getCanvasWidth()*5/6, getCanvasContentHeight()*3/6);
				        dlg.setCommands(okCommand, null);
				        dlg.setCommandListener(self);
				        getOwner().showDialog(dlg);
					}
				}
			}).start();
			return;
		} else {
			// Any other file gets a dialog that lists the extensions this phone supports.
			StringBuffer buf = new StringBuffer();
			buf.append("This phone supports only following files:\n");
			for (int i=0; i<supportedTypes.length; i++) {
				buf.append(supportedTypes[i] + ", ");
			}
			Dialog dlg = new MessageAlert(buf.toString(), getCanvasWidth()*5/6, getCanvasContentHeight()*3/6);
	        dlg.setCommands(this.okCommand, null);
	        dlg.setCommandListener(this);
	        getOwner().showDialog(dlg);
			log.info("Don't know what to do with file");
		}
	}

	public final void down() {
		// With 30 entries and 20 rows, the cursor moves down to row 19, then topIndex scrolls.
		// When entry 29 is selected, the next press wraps back to the first entry.
		if (selectedIndex+topIndex < entries.size()-1) {
			if (selectedIndex < visibleRows-1) {
				selectedIndex++;
			} else {
				topIndex++;
			}
		} else {
			selectedIndex = 0;
			topIndex = 0;
		}
		updateCommands();
	}

	public final void up() {
		if (topIndex+selectedIndex > 0) {
			if (selectedIndex > 0) {
				selectedIndex--;
			} else {
				topIndex--;
			}
		} else { //wrap
			// Wraps to the last entry; with 30 entries and 20 rows this gives topIndex 10 and
			// selectedIndex 19, which is entry 29.
			if (entries.size()>visibleRows) {
				topIndex = entries.size()-visibleRows;
				selectedIndex = visibleRows-1;
			} else {
				selectedIndex = entries.size()-1;
				topIndex = 0;
			}
		}
		updateCommands();
	}

	private void updateCommands() {
		final String name = (String) entries.elementAt(selectedIndex+topIndex);
		// Any entry that is not a directory or "..", playable or not, shows Add in place of Open.
		if (!name.endsWith("/") && !name.equals(parentDirName)) {
		addCommand(addCommand);
		removeCommand(openCommand);
		} else {
			addCommand(openCommand);
			removeCommand(addCommand);
		}
	}
	
	private void changeDirectory(final String dirName) {
		
		// From the root list, the chosen root name such as "E:/" becomes the whole path.
		if (currentPath.equals("/")) {
			currentPath = dirName;
		} else {
			if (dirName.equals(parentDirName)) {
				if (currentPath.equals("/")) return;
				String tmp = currentPath.substring(0, currentPath.length()-1);
				int pos = tmp.lastIndexOf('/');
				if (pos!=-1) {
					currentPath = currentPath.substring(0, pos+1);
				} else {
					currentPath = "/";
				}
			} else {
				currentPath = currentPath + dirName;
			}
		}
		log.debug("MOving to:" + currentPath);
		loadDirectory();
	}
	
	private void loadDirectory() {
		// Set before the thread starts, so paint and keys wait for the new listing.
		loading = true;
		listed = true;
		new Thread(new Runnable() {
			public void run() {
				FileConnection conn = null;
				try {
					entries = new Vector();
					System.out.println("CREATING LIST of "+currentPath);
					Enumeration en=null;
					boolean hasAudio = false;
					if (!"/".equals(currentPath) && !currentPath.equals("file:///")) {
						if (currentPath.startsWith("file:///")) {
							conn = (FileConnection) Connector.open(currentPath, Connector.READ);
						} else {
							conn = (FileConnection) Connector.open("file:///"+currentPath, Connector.READ);
						}
						if (conn.exists()) {
							log.debug("Opening "+conn.getURL() + " exists:");
						}
						// Replaced by the full URL, so appended names and the ".." step operate on
						// a complete file URL.
						currentPath = conn.getURL();
						en = conn.list();
						// Non-root listings start with the ".." row.
						entries.addElement(new String(parentDirName));
						addCommand(backCommand);
					} else {
						en = FileSystemRegistry.listRoots();
						removeCommand(backCommand);
					}
					while (en.hasMoreElements()) {
						String name = (String) en.nextElement();
						if ((isPlayableFile(name))) {
							hasAudio = true;
						}
						entries.addElement(name);
					}
					if (conn!=null) {
						conn.close();
					}
					// The add commands are offered only if at least one listed entry is playable.
					if (hasAudio) {
						addCommand(addCommand);
						addCommand(addAllCommand);
						addCommand(addToNewListCommand);
					} else {
						removeCommand(addCommand);
						removeCommand(addAllCommand);
						removeCommand(addToNewListCommand);						
					}
					// The selection is reset and loading is cleared before the repaint, so the new
					// list is drawn from the top.
					selectedIndex = 0;
					topIndex = 0;
					loading = false;
					requestRepaint();
				} catch (SecurityException e) {
					// Shows a dialog with only an exit command; loading stays true.
					Dialog dlg = new MessageAlert("You need to allow access to file system! \nGo to http://support.example/helpme/ for help if unsure what to do.", getCanvasWidth()*5/6, getCanvasContentHeight()*3/6);
			        dlg.setCommands(null, CommandSet.exitCommand);
			        dlg.setCommandListener(self);
			        getOwner().showDialog(dlg);
				} catch (Throwable e) {
					hasError = true;
					try {
						if (conn!=null) {
							conn.close();
						}
					} catch (IOException ex) {
					}
					Dialog dlg = new MessageAlert("Can't open directory", getCanvasWidth()*5/6, getCanvasContentHeight()*3/6);
			        dlg.setCommands(okCommand, null);
			        dlg.setCommandListener(self);
			        getOwner().showDialog(dlg);
					log.error(e);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * ID3v1 is the last 128 bytes of the file, starting with "TAG". This returns the 125 bytes
	 * after that marker, or null, and closes a non-null stream before returning.
	 */
	private byte[] readId3v1Tag(DataInputStream stream, long fileSize) throws IOException {
		byte[] buffer;
		if (stream==null) {
			log.error("stream null:"+fileSize);
			return null;
		}
		// Files must be at least 129 bytes long.
		if (fileSize < (128 + 1)) {
			log.error("file too short:"+fileSize);
			stream.close();
			return null;
		}
		log.debug("skipping to tag position");
		long seekPos = fileSize - 128;
		log.debug("seekPos:"+seekPos);
		try {
			// For a 4,000,000 byte file this skips 3,999,872 bytes to reach the tag.
			stream.skipBytes((int) seekPos);
			log.debug("Skipped");
		} catch (Exception e) {
			log.error(e.getMessage());
			stream.close();
			return null;
		}
		byte[] testData = new byte[3];
		if (stream.read(testData, 0, testData.length)!=testData.length) {
			stream.close();
			log.error("Read beyond end of file");
			return null;
		}
		log.debug("Testdata read");
		String testTag = new String(testData, 0, 3, "UTF-8");
		if (!testTag.equals("TAG")) {
			log.error("wrong tag:" + testTag);
			stream.close();
			return null;
		}
		log.debug("testTag ok");

		buffer = new byte[128 - 3];
		stream.readFully(buffer, 0, buffer.length);
		stream.close();
		log.debug("buffer length:"+buffer.length);
		return buffer;
	}

	public final void commandAction(Command c, Displayable d) {
		
		// Add and Open both go to openSelected, which decides what to do from the entry type.
		if (c==addCommand || c==openCommand) {
			openSelected();
		} else if (c==addAllCommand || c==CommandSet.addCommand) {
			// This command comes from NewPlaylistDialog; the playlist is created from its name
			// before the files are added.
			if (c==CommandSet.addCommand) {
				NewPlaylistDialog dialog = (NewPlaylistDialog) UiCanvas.currentDialog();
				getOwner().dismissDialog();
				playlistManager.addPlaylist(new Playlist(dialog.getName()));
			}
			new Thread(new Runnable() {
				public void run() {
					int count=0;
					int plId = playlistManager.getActivePlaylist().getId();
					// Walks every listed entry, adds the playable ones and counts only those the
					// playlist accepted.
					for (int i=0; i<entries.size(); i++) {
						String name = (String) entries.elementAt(i);
						if (self.isPlayableFile(name) && addFile(plId, name)) {
							count++;
						}
					}
					Dialog dlg = new MessageAlert("Added "+count+" files to "+playlistManager.getActivePlaylist().getName(), getCanvasWidth()*5/6, getCanvasContentHeight()*3/6);
			        dlg.setCommands(okCommand, null);
			        dlg.setCommandListener(self);
			        getOwner().showDialog(dlg);
				}
			}).start();
		} else if (c==addToNewListCommand) {
			Dialog dlg = new NewPlaylistDialog(getCanvasWidth()*5/6, getCanvasContentHeight()*3/6);
	        dlg.setCommands(null, CommandSet.cancelCommand);
			dlg.setCommandListener(this);
			getOwner().showDialog(dlg);
	   	} else if (c==this.okCommand) {
	   		// After a failed listing, Ok also moves back to the parent directory.
	   		if (hasError) {
	   			changeDirectory(parentDirName);
	   			hasError = false;
	   		}
			getOwner().dismissDialog();
		} else if (c==CommandSet.cancelCommand) {
			getOwner().dismissDialog();
		} else if (c==CommandSet.exitCommand) {
			Mp3Player.instance.exit();
		} else if (c==backCommand) {
			changeDirectory(parentDirName);
		}
	}
	
	/**
	 * The tag is read only for mp3 files when Use ID3 Tags is on. Any failure still adds the track
	 * without a tag. Returns whether addTrack accepted it.
	 */
	private boolean addFile(int playlistId, String name) {
		boolean status = false;
		log.debug("Adding a new file "+name);
		DataInputStream dataIn = null;
		Track track = null;
		FileConnection conn = null;

		if (Settings.useId3Tags && isMp3File(name)) {
			try {
				byte[] tag = null;
				conn = (FileConnection) Connector.open(currentPath+name, Connector.READ);
				dataIn = conn.openDataInputStream();
				log.debug("stream opened");
				tag = readId3v1Tag(dataIn, conn.fileSize());
				// The connection is closed after readId3v1Tag has closed the stream.
				conn.close();
				track = new Track(currentPath+name, tag, playlistId);
			} catch (IOException e) {
				log.error(e.getMessage());
				track = new Track(currentPath+name, null, playlistId);
			} catch (Exception e) {
				log.error("whaat:"+e);
				track = new Track(currentPath+name, null, playlistId);
			}
		} else {
			track = new Track(currentPath+name, null, playlistId);
		}
		if (this.playlistManager.addTrack(track)) {
			status = true;
		}
		log.debug("added file:"+currentPath+":"+track.getFileName());
		return status;
	}
}
