/*
 * Draws the PlaylistManager's queue of playlists and tracks as a scrollable list and maps key
 * presses and commands onto it. The selection is kept as two numbers: selectedRow, the row within
 * the visible window, and scrollOffset, the queue index of the window's first row. Their sum is
 * the queue index that paintContent, handleKey, commandAction and updateCommands all work on.
 * handleKey moves or acts on the selection, refreshes the commands and, for UP or DOWN, asks a
 * MainTabs owner to start repeating; keyReleased and onSelect stop that repeat.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.Playlist;
import fi.bridarex.j2me.mp3player.PlaylistManager;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.mp3player.mp3data.Track;
import fi.bridarex.j2me.uiutils.Fonts;
import fi.bridarex.j2me.uiutils.UiCanvas;
import fi.bridarex.j2me.uiutils.tabs.Tab;
import fi.bridarex.j2me.uiutils.tabs.TabHost;
import fi.bridarex.j2me.utils.ElementIterator;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Lists the playlist.
 * 
 * The current playlist is displayed. Supports the operations that
 * can be performed to playlists.
 */
public final class PlaylistScreen extends Tab implements CommandListener, KeyRepeatListener {
	Logger log;
	PlaylistManager playlistManager;
	Font font;
	int selectedRow;
	int scrollOffset;
	int visibleRows;
	Image noteIcon;
	Image noteIconSelected;
	Image playlistIcon;
	/**
	 * Height of one list row in pixels: the large font's height, raised to the note icon's height
	 * when the icon is taller.
	 */
	int rowHeight;
	/**
	 * Downward shift that centres row text against a taller icon; it stays 0 when the font is at
	 * least as tall as the icon.
	 */
	int iconOffset;
		
	Command removeCommand = new Command("Remove", Command.BACK, 6);
	Command addCommand = new Command("Add Playlist", Command.SCREEN, 0);
	Command deleteCommand = new Command("Delete", Command.BACK, 0);
	/**
	 * Game action of the key last handled, or 0 when no key is held; keyReleased only stops the
	 * repeat while this is non-zero.
	 */
	int pressedAction = 0;
	Command okCommand;
	
	/**
	 * Constructs the PlaylistScreen with the given playlist, and
	 * container given by tabHost.
	 * 
	 * Loads the icons for tracks and playlists.
	 * Allocates space for <code>visibleRows</code> rows,
	 * and initializes the scroll rows to zero.
	 */
	public PlaylistScreen(TabHost tabHost, PlaylistManager playlistManager) {
		super(tabHost, "Playlist");

		this.okCommand = new Command("Ok", Command.OK, 0);
		
		this.log = Logger.getInstance("");
		this.playlistManager = playlistManager;
		this.playlistManager.setView(this);
		this.font = Fonts.largeFont;
		this.rowHeight = this.font.getHeight();
		this.scrollOffset = 0;
		this.selectedRow = 0;

		try {
			this.noteIcon = Image.createImage("/note_icon.png");
			this.noteIconSelected = Image.createImage("/note_icon_selected.png");
			this.playlistIcon = Image.createImage("/playlist_icon.png");
			
			// Example: with a 16 pixel font and a 20 pixel icon, rows become 20 high and the text
			// moves down (20 - 16) / 2 = 2 pixels.
			if(this.noteIcon.getHeight() > this.rowHeight) {
				this.rowHeight = this.noteIcon.getHeight();
				this.iconOffset = (this.rowHeight - this.font.getHeight()) / 2;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Integer division drops a partial last row, so 250 pixels of content at 20 per row gives
		// 12 visible rows.
		this.visibleRows = getCanvasContentHeight() / this.rowHeight;
		this.addCommand(this.addCommand);
		
		log.debug("Playlist has " + this.playlistManager.getTotalTrackCount() + " items");
		super.setCommandListener(this);
	}

	protected final void paintContent(Graphics g) {
		g.setFont(this.font);
		g.setColor(0xa7bfd4);
		g.fillRect(0, 0, getCanvasWidth(), getCanvasContentHeight());
		g.setColor(0xffffff);

		// The second argument is scrollOffset + visibleRows + 1, unless fewer than visibleRows + 1
		// items remain past the offset; in that case it is the queue size.
		ElementIterator iter = this.playlistManager.iterateRange(
			this.scrollOffset, 
			(
				(this.playlistManager.getQueueSize() - this.scrollOffset < this.visibleRows + 1) 
				? this.playlistManager.getQueueSize() : this.visibleRows + this.scrollOffset + 1
			)
		);
		
		// pos counts rows from the top of the window, not from the top of the queue, so it is
		// compared with selectedRow.
		int pos = 0;
		Track currentTrack = Mp3Player.player.getCurrentTrack();
		
		while(iter.hasNext()) {
			Object obj = iter.next();

			// The highlight is filled before the icon and text are drawn, so they appear on top of
			// it.
			if(pos == this.selectedRow) {
				g.setColor(0x7491b4);
				g.fillRect(0, pos * this.rowHeight, getCanvasWidth(), this.rowHeight);
				g.setColor(0xffffff);
			}

			if(obj instanceof Playlist) {
				Playlist p = (Playlist) obj;

				g.drawImage(
					this.playlistIcon,
					0,
					pos * this.rowHeight + 1, Graphics.TOP | Graphics.LEFT
				);
				
				// Playlist names use the bold font, and the regular font is restored for the rows
				// that follow.
				g.setFont(Fonts.largeBoldFont);
				g.drawString( 
					p.getName() + " (" + p.size() + ")",
					this.rowHeight + 1,					
					pos * this.rowHeight + this.iconOffset,
					Graphics.TOP | Graphics.LEFT
				);
				g.setFont(Fonts.largeFont);
			}
			else if(obj instanceof Track) {
				Track t = (Track) obj;
				
				// For the row of the playing track (same file, playlist id and position), the
				// selected icon is shown during the second half of each second, so repeated
				// repaints make it blink.
				if(t.isSamePosition(currentTrack) && (System.currentTimeMillis() % 1000) > 500) {
					g.drawImage(
						this.noteIconSelected,
						7,
						pos * this.rowHeight + 2, Graphics.TOP | Graphics.LEFT
					);
				} else {
					g.drawImage(
						this.noteIcon,
						7,
						pos * this.rowHeight + 2, Graphics.TOP | Graphics.LEFT
					);
				}
				
				// When showNames is set, the raw file name is shown; otherwise getDisplayName
				// gives the artist and title, or the file name without its last four characters.
				if(Settings.showNames == true) {
					g.drawString(
						t.getFileName(), 
						this.rowHeight + 8,
						pos * this.rowHeight + this.iconOffset,
						Graphics.TOP | Graphics.LEFT
					);
				} else {
					g.drawString(
						t.getDisplayName(), 
						this.rowHeight + 8,
						pos * this.rowHeight + this.iconOffset,
						Graphics.TOP | Graphics.LEFT
					);
				}
			}
			
			pos++;
		}

		this.drawScrollBar(
			g,
			this.scrollOffset,
			this.visibleRows,
			this.playlistManager.getQueueSize()
		);
	}

	/*
	 * Stops the key repeat if a key is being held.
	 */	
	public final void keyReleased() {
		if(this.pressedAction != 0) {
			this.onSelect();
		}
	}
	
	/*
	 * The amount of visible rows depends on the available height
	 * for this Canvas.
	 */
	protected final void sizeChanged() {
		// Recomputed so that down, up and setScrollPosition use the new window size; selectedRow
		// itself is not clamped here.
		this.visibleRows = getCanvasContentHeight() / this.rowHeight;
	}
	
	/**
	 * Stops repeating a keypressed event.
	 */
	protected final int onSelect() {
		// Clearing pressedAction means a later keyReleased does nothing until another key has been
		// handled.
		this.pressedAction = 0;
		if(super.getOwner() instanceof MainTabs) {
			((MainTabs)super.getOwner()).stopActionTimer();
		}
		return -1;
	}
	
	/**
	 * Handles self-repeat and gameaction event. 
	 */
	protected final int handleKey(int keyCode) {
		// The action is recorded before the switch so that the repeat check at the end sees the
		// same action.
		this.pressedAction = this.getOwner().getGameAction(keyCode);
		
		switch(this.getOwner().getGameAction(keyCode)) {
			case Canvas.UP:
				this.up();
				break;
			
			case Canvas.DOWN:
				this.down();
				break;
			
			case Canvas.FIRE:
				// If the selected queue index holds a track, that track is played, made the
				// manager's current index, and a MainTabs owner switches to the player tab. An
				// index with no track is treated as a playlist row, and the playlist's enabled
				// state is toggled.
				if(this.selectedRow > -1) {
					Track song = this.playlistManager.getTrack(
						this.selectedRow + this.scrollOffset
					);

					if(song != null) {
						try {
							Mp3Player.player.playSelection(
									this.selectedRow + this.scrollOffset);
						} catch(MediaException mE) {
									// On a MediaException, a dialog with only Ok is shown, and
									// this screen's commandAction dismisses it. The current index
									// is still set and the player tab still shown afterwards.
									MessageAlert mA = new MessageAlert(
							   	 			"Make sure you have sounds enabled and no other applications " +
							   	 			"are using the sounds. A media error occured:" + mE.getMessage(),
							   	 			getCanvasWidth() * 5 / 6, 
											getCanvasContentHeight() * 3 / 6
										);
							
							mA.setCommands(null, this.okCommand);
							mA.setCommandListener(this);
							super.getOwner().showDialog(mA);
							
						}
						this.playlistManager.setCurrentIndex(this.selectedRow + this.scrollOffset);
						if(super.getOwner() instanceof MainTabs) {
							((MainTabs)super.getOwner()).showPlayerTab();
								
						}
					} else {
						Playlist list = this.playlistManager.getPlaylist(
							this.selectedRow + this.scrollOffset
						);
						
						if(this.playlistManager.isEnabled(list)) {
							this.playlistManager.disablePlaylist(list);
						} else {
							this.playlistManager.enablePlaylist(list);
						}
					}
				}
				break;
		}
		
		// Refreshed after every key, because the selection may have moved between a track row and
		// a playlist row.
		this.updateCommands();
		
		if(this.pressedAction == Canvas.UP || this.pressedAction == Canvas.DOWN) {
			log.debug("Trying");
			if(super.getOwner() instanceof MainTabs) {
				((MainTabs)super.getOwner()).startRepeat(this.pressedAction, this);
			}			
		}
		
		return -1;
	}
	
	/**
	 * Handles moving the selection down.
	 */
	public final void down() {
		// The selection moves within the window until it reaches the last visible row, then the
		// list scrolls instead. Past the last queue item it wraps to the top: with 5 visible rows
		// and 8 items, selectedRow 4 at offset 3 is index 7, so the next down resets both to 0.
		if(this.selectedRow + this.scrollOffset < this.playlistManager.getQueueSize() - 1) {			
			if(this.selectedRow < this.visibleRows - 1) {
				this.selectedRow++;
			} else {
				this.scrollOffset++;
			}
		} else {
			this.selectedRow = 0;
			this.scrollOffset = 0;
		}
	} 
	
	/**
	 * Handles moving the selection up.
	 */
	public final void up() {
		// At index 0 the selection wraps to the last item, placed on the bottom row when the queue
		// is longer than the window: 8 items and 5 rows give offset 3, row 4, index 7. With an
		// empty queue selectedRow becomes -1, which the FIRE branch and the Remove check both
		// skip.
		if(this.scrollOffset + this.selectedRow > 0) {			
			if(this.selectedRow > 0) {
				this.selectedRow--;
			} else {
				this.scrollOffset--;
			}
		} else {
			if(this.playlistManager.getQueueSize() > this.visibleRows) {
				this.scrollOffset = this.playlistManager.getQueueSize() - this.visibleRows;
				this.selectedRow = this.visibleRows - 1;
			} else {
				this.selectedRow = this.playlistManager.getQueueSize() - 1;
				this.scrollOffset = 0;
			}
		}
	}
	
	/**
	 * Keeps the commands up to date with the selected object.
	 */
	private void updateCommands() {
		// Playlist rows get Delete only past the first 2 plus the track rows of FastTrack (none
		// while it is folded), computed from the selected queue index; track rows get Remove instead.
		if(this.playlistManager.getPlaylist(this.selectedRow + this.scrollOffset) != null) {
			// Example: with FastTrack enabled and holding 3 tracks, Delete is offered only from
			// queue index 5 on.
			if(
				this.getSelectedIndex() >= 
					2 + (this.playlistManager.isEnabled(this.playlistManager.findPlaylistById(Playlist.FAST_TRACK))
						? this.playlistManager.findPlaylistById(Playlist.FAST_TRACK).size() : 0)
			) {
				addCommand(this.deleteCommand);
			} else {
				removeCommand(this.deleteCommand);
			}

			removeCommand(this.removeCommand);
		} else {
			removeCommand(this.deleteCommand);
			addCommand(this.removeCommand);
		}
	}
	
	public final void commandAction(Command cmd, Displayable displ) {
		log.debug("Command:" + cmd.getLabel());
		// Remove acts only on a non-negative index inside the queue that holds a track. The
		// selection then steps up one, and it wraps to the last item when index 0 was removed.
		if(
			cmd == this.removeCommand && 
			this.playlistManager.getQueueSize() > this.selectedRow + this.scrollOffset && 
			this.selectedRow >= 0
		) {
			log.debug("Removing:" + (this.selectedRow + this.scrollOffset));
			
			if(this.playlistManager.getTrack(this.selectedRow + this.scrollOffset) != null) {
				this.playlistManager.removeTrack(this.selectedRow + this.scrollOffset);
				this.up();
			}
			
		} else if(cmd == this.okCommand) {
			super.getOwner().dismissDialog();
		} else if(cmd == this.addCommand) {
			// Add Playlist opens a name dialog that has only Cancel. Its confirm command arrives
			// here as CommandSet.addCommand.
			NewPlaylistDialog npD = new NewPlaylistDialog(
				getCanvasWidth() * 5 / 6, 
				getCanvasContentHeight() * 3 / 6
			);
			npD.setCommands(null, CommandSet.cancelCommand);
			npD.setCommandListener(this);
			
			super.getOwner().showDialog(npD);
		} else if(cmd == CommandSet.addCommand) {
			// The dialog is fetched before dismissDialog is called, and the new playlist is then
			// built from the dialog's name.
			NewPlaylistDialog npD =
				(NewPlaylistDialog) UiCanvas.currentDialog();

			super.getOwner().dismissDialog();
			
			this.playlistManager.addPlaylist(new Playlist(npD.getName()));
		} else if(cmd == deleteCommand) {
			// Delete removes the playlist at the selected index, then steps the selection up the
			// same way Remove does.
			if(this.playlistManager.getPlaylist(
					this.selectedRow + this.scrollOffset) != null) {
				this.playlistManager.removePlaylist(this.playlistManager.getPlaylist(
						this.selectedRow + this.scrollOffset)
				);
				
				this.up();
			}			
		} else if(cmd == CommandSet.cancelCommand) {
			super.getOwner().dismissDialog();
		}
			
		// Commands are refreshed after every command, since a removal, a deletion or a new
		// playlist can change what sits under the selection.
		this.updateCommands();
	}

	public final int getSelectedIndex() {
		return this.selectedRow + this.scrollOffset;
	}
	
	/**
	 * With no more items than visible rows, pos becomes the row directly and nothing scrolls.
	 * Otherwise the list scrolls as little as needed, so row plus offset is pos.
	 */
	public final void setScrollPosition(int pos) {		
		// Example: with 20 items and 5 visible rows, pos 18 gives offset min(18, 15) = 15 and row
		// 3.
		if(this.playlistManager.getQueueSize() <= this.visibleRows) {	
			this.scrollOffset = 0;
			this.selectedRow = pos;
		} else {
			this.scrollOffset = Math.min(pos, this.playlistManager.getQueueSize() - this.visibleRows);
			this.selectedRow = pos - this.scrollOffset;
		}
		
		log.debug("Set scroll:" + this.selectedRow + " offset:" + this.scrollOffset);
	}
}
