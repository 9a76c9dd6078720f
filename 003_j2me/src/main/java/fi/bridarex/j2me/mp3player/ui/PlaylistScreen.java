/*
 * Lists the PlaylistManager's playlists and tracks as rows in a tab page and lets the user move
 * through them, play tracks, toggle playlists and remove tracks. Items are seen through a window:
 * offset is the model index of the first visible row and cursor the row inside it, so the selected
 * item is cursor + offset. handleKey moves or acts, then refreshes the soft-key commands and, for
 * UP or DOWN, starts a MainScreen key repeat that handleFire stops. Dialogs are pushed on the tab
 * canvas, and the Ok command pops them.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.Playlist;
import fi.bridarex.j2me.mp3player.PlaylistManager;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.mp3player.mp3data.Mp3Track;
import fi.bridarex.j2me.uiutils.Fonts;
import fi.bridarex.j2me.uiutils.tabs.TabPage;
import fi.bridarex.j2me.uiutils.tabs.TabbedCanvas;
import fi.bridarex.j2me.utils.ElementCursor;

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
 *	The screen which holds the playlist browser.
 */
public final class PlaylistScreen extends TabPage implements CommandListener,SelectionListener{
	Logger		logger = Logger.getInstance("");
	PlaylistManager		model;
	Font		font;   
	/**
	 * Row of the selection inside the visible window, normally 0 to visibleRows - 1.
	 */
	int			cursor;
	/**
	 * Model index of the item drawn in the first row.
	 */
	int			offset;
	int			visibleRows;
	Image		noteIcon;
	Image		noteSelectedIcon;
	Image		playlistIcon;
	int			rowHeight;
	/**
	 * Shifts text down to centre it in a row taller than the font; stays 0 when the note icon is
	 * not taller.
	 */
	int			iconYOffset;
	Command removeCommand = new Command("Remove",Command.BACK,6);
	Command addCommand = new Command("Add Playlist",Command.SCREEN,0);
	Command deleteCommand = new Command("Delete",Command.BACK,0);
	/**
	 * Game action of the last handled key, reset to 0 by handleFire; nonzero means a key repeat
	 * may be running.
	 */
	int		lastKeyAction = 0;
	Command okCommand = new Command("Ok",Command.OK,0);
	/**
	 * Checked and cleared in onActivate, so the notice dialog shows once each time this is set.
	 */
	public static boolean trialMode = false;
	
	public PlaylistScreen( TabbedCanvas tmc, PlaylistManager model) {
		super(tmc,"Playlist");
		this.model = model;		
		// Registers this screen with the model so the model holds a reference to it.
		this.model.setScreen(this);	
		font = Fonts.plainFont;
		rowHeight = font.getHeight();
        offset = 0;
        cursor = 0;
        try{
            noteIcon = Image.createImage("/note_icon.png");
            noteSelectedIcon = Image.createImage("/note_icon_selected.png");
            playlistIcon = Image.createImage("/playlist_icon.png");
            // Rows take the taller of font and note icon: a 13-pixel font and a 16-pixel icon give
            // rowHeight 16 and iconYOffset 1.
            if(noteIcon.getHeight() > rowHeight){
                rowHeight = noteIcon.getHeight();
                iconYOffset = (rowHeight - font.getHeight())/2;
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        
        // Whole rows that fit the canvas; onActivate recomputes this.
        visibleRows = getCanvasHeight()/rowHeight;
        addCommand(addCommand);
        logger.debug("XMX105XMX"+this.model.getTotalCount()+"XMX106XMX");
		setCommandListener(this);

	}


	/* (non-Javadoc)
	 * @see TabPage#paintContent(javax.microedition.lcdui.Graphics)
	 */
	protected void paintContent(Graphics g) {
		g.setFont(font);
        g.setColor(0xa7bfd4);
        g.fillRect(0,0,getCanvasWidth(),getCanvasHeight());
        g.setColor(0xffffff);
		// The end is the item count, or offset + visibleRows + 1 when more items remain, so a row
		// beyond the last full one is fetched too. E.g. 20 items, offset 5, 8 rows: 15 remain, not
		// below 9, so the end is 14.
		ElementCursor tempCol = model.getTracksInRange(offset,((model.getItemCount() - offset) < visibleRows+1)?model.getItemCount() : (visibleRows + offset+1));
		// Row index inside the window, compared with cursor to place the highlight.
		int tempOffset = 0;
        Mp3Track	playingTrack = Mp3Player.player.getCurrentTrack();
		while(tempCol.hasNext()){
			Object temp = tempCol.next();
			if(tempOffset == cursor){
			    g.setColor(0x7491b4);
				g.fillRect(0,tempOffset*rowHeight,getCanvasWidth(),rowHeight);
				g.setColor(0xffffff);
			}
			if (temp instanceof Playlist){
                Playlist	playlist = (Playlist)temp;
                g.drawImage(playlistIcon,0,tempOffset*rowHeight +1, Graphics.TOP|Graphics.LEFT);
                // Playlist rows use the bold font; plain is restored after so the following track
                // rows are not bold.
                g.setFont(Fonts.boldFont);
                g.drawString(playlist.getName() +" ("+ playlist.size() +")",rowHeight+1,tempOffset*rowHeight + iconYOffset, Graphics.TOP|Graphics.LEFT);
                g.setFont(Fonts.plainFont);
			}else if(temp instanceof Mp3Track){
                Mp3Track   track = (Mp3Track)temp;
                // The playing track's icon follows the clock, showing the selected icon in the
                // second half of each second, so successive repaints make it blink.
                if(track.matchesWithOrder(playingTrack) && (System.currentTimeMillis() % 1000) > 500){
                    g.drawImage(noteSelectedIcon,7,tempOffset*rowHeight +2, Graphics.TOP|Graphics.LEFT);                    
                }else{
                    g.drawImage(noteIcon,7,tempOffset*rowHeight +2, Graphics.TOP|Graphics.LEFT);
                }
                if(Settings.showNames){
                    g.drawString(track.getFileName(),rowHeight+8,tempOffset*rowHeight + iconYOffset, Graphics.TOP	|	Graphics.LEFT);
                }else{
                    g.drawString(track.getDisplayName(),rowHeight+8,tempOffset*rowHeight + iconYOffset, Graphics.TOP	|	Graphics.LEFT);
                }
			}
			tempOffset++;
		}
    	drawScrollBar(g,offset,visibleRows,model.getItemCount()); 	
	}
	/**
	 * this screen take control of the key repeat. whenever this screen looses focus
	 * we have to stop the repeat because we cant detect the key release when we dont have the focus
	 */
	public void onDeactivate(){
		if(lastKeyAction != 0){
			// handleFire resets lastKeyAction to 0, so a second deactivation does nothing.
			handleFire();
		}
	}
	protected void onActivate(){
		if(trialMode){
			// Sized 5/6 of the canvas width and half its height, with Ok on the left soft key,
			// handled in commandAction.
			MessageDialog dlg = new MessageDialog("Saving playlists is only available in full version, go to www.mp3player.example to get yourself a copy",getCanvasWidth() *5 /6,getCanvasHeight() *3 /6);
			dlg.setCommands(okCommand,null);
			dlg.setCommandListener(this);
			getTabCanvas().pushScreen(dlg);
			trialMode = false;
		}
		// Follows the current canvas height each time the page is shown.
		visibleRows = getCanvasHeight()/rowHeight;
	}
	
    /**
     * Clears the pending key action and stops the repeat only when the tab canvas is a MainScreen.
     */
    protected int handleFire(){
		lastKeyAction = 0;
		
		if(getTabCanvas() instanceof MainScreen){
			((MainScreen)getTabCanvas()).stopKeyRepeat();
		}
		return -1;
    }
    
    protected int handleKey(int key){
    	// Stored before the switch so the repeat check after it knows which direction was pressed.
    	// DOWN goes to down and UP goes to up.
    	lastKeyAction = getTabCanvas().getGameAction(key);
    	switch(getTabCanvas().getGameAction(key)){
        	case Canvas.DOWN:
        	        down();
        		break;
        	case Canvas.UP:
        	        up();
        		break;
        	case Canvas.FIRE:
        	    // cursor is -1 only after up on an empty list. A row that is not a track is
        	    // a playlist, and FIRE toggles whether it is enabled.
        	    if(cursor > -1){
                    Mp3Track	track = model.getTrackAt(cursor + offset);
                    if(track != null){
                        try{
                            Mp3Player.player.playIndex(cursor + offset);
                        }catch(MediaException e){
                            MessageDialog dlg = new MessageDialog("Make sure you have sounds enabled and no other applications are using the sounds. A media error occured:" + e.getMessage(),getCanvasWidth() *5 /6,getCanvasHeight() *3 /6);
                            // Ok sits on the right soft key here, unlike the other dialogs.
                            dlg.setCommands(null,okCommand);
                            dlg.setCommandListener(this);
                            getTabCanvas().pushScreen(dlg);
                        }
                        // Runs even when playIndex threw, so the model's current track follows the
                        // selection whatever the player did.
                        model.setCurrentTrack(cursor + offset);
                		if(getTabCanvas() instanceof MainScreen){
                		    ((MainScreen)getTabCanvas()).startRepaint();
                		}
                	}else{
                	    Playlist	playlist = this.model.getPlaylistAt(cursor + offset);
                	    // FIRE on a playlist toggles it: an enabled one is removed, any other is
                	    // added.
                	    if(this.model.isPlaylistEnabled(playlist)){
                	        this.model.removePlaylist(playlist);
                	    }else{
                	        this.model.addPlaylist(playlist);
                	    }
                	}
        	    }
        		break;
    		default:
    				break;
    	}
    	// Commands follow the selection after every key, not only after moves.
    	updateCommands();
    	// Only UP and DOWN pass their action and this screen to the MainScreen repeat.
    	if(lastKeyAction == Canvas.DOWN || lastKeyAction == Canvas.UP){
		logger.debug("XMX107XMX");
		    if(getTabCanvas() instanceof MainScreen){
		        ((MainScreen)getTabCanvas()).startKeyRepeat(lastKeyAction,this);
		    }
		}
		return -1;
    }
	
	public void down(){
	    // The cursor moves down until the window's last row, then the window scrolls; from the
	    // last item both wrap to 0. E.g. 5 items and 3 rows: cursor 2 at offset 2 is item 4, so
	    // both reset.
	    if((cursor + offset) < model.getItemCount() -1){
	        if(cursor < (visibleRows -1)){
	            cursor ++;
	        }else{
	            offset++;
	        }
	    }else{
	        cursor = 0;
	        offset = 0;
	    }
	    
	}
	
	
	
	public void up() {
	    // From item 0 it wraps to the last item: 10 items and 4 rows give offset 6 and cursor 3,
	    // item 9; with no more items than rows the offset stays 0.
	    if(offset + cursor > 0){
	        if(cursor > 0){
	            cursor--;
	        }else{
	            offset--;
	        }
	    }else{
	        if(model.getItemCount() > visibleRows){
	            offset = model.getItemCount() - visibleRows;
	            cursor = visibleRows -1;
	        }else{
	            cursor = model.getItemCount() -1;
	            offset = 0;
	        }
	    }
	}

	private void updateCommands(){
	    // A row where getPlaylistAt returns null counts as a track and gets Remove. A playlist row
	    // never gets Remove, and gets Delete only from index 2 plus the size of
	    // model.findPlaylist(-10) onward.
	    if(model.getPlaylistAt(cursor + offset) != null){
	        if(cursor + offset >= 2 + model.findPlaylist(-10).size()){
	                addCommand(deleteCommand);
	        }else{
	            removeCommand(deleteCommand);
	        }
	        removeCommand(removeCommand);
	    }else{
	        removeCommand(deleteCommand);
	        addCommand(removeCommand);
	    }
	}
	
	public void commandAction(Command command, Displayable displayable){
	    logger.debug("XMX108XMX" + command.getLabel());
	    // The bounds and cursor checks keep an empty list or a stale index from reaching
	    // takeTrack. Afterwards up steps up one row, so removing the last item leaves a
	    // valid selection. Removing item 0 wraps to the new last item.
	    if(command == removeCommand && model.getItemCount() > (cursor + offset) && cursor >= 0){
	        logger.debug("XMX109XMX"+(cursor+offset));
	        Mp3Track    track = model.getTrackAt(cursor+offset);
	        if(track != null){
	            model.takeTrack(cursor+offset);
	            up();
	        }
	    }else if(command == okCommand){
	        getTabCanvas().popScreen();
	    }else if(command == addCommand){
	        MessageDialog dlg = new MessageDialog("Available in full version, go to www.mp3player.example to get yourself a copy",getCanvasWidth() *5 /6,getCanvasHeight() *3 /6);
	        dlg.setCommands(okCommand,null);
	        dlg.setCommandListener(this);
	        getTabCanvas().pushScreen(dlg);
	    }
	    // Refreshed after every command, since a removal changes which row is selected.
	    updateCommands();
	}
	
    /* (non-Javadoc)
     * @see SelectionListener#getSelectedIndex()
     */
    public int getSelectedIndex(){
        // Absolute model index of the selected item.
        return cursor + offset;
    }
    
    /* (non-Javadoc)
     * @see SelectionListener#setSelectedIndex(int)
     */
    public void setSelectedIndex(int index){
        // Places the window so index is visible: a short list keeps offset 0, an index near the
        // end pins the window to the last page, and otherwise the item becomes the top row. E.g.
        // 20 items and 8 rows: index 15 gives offset 12 and cursor 3, and index 5 gives offset 5
        // and cursor 0.
        if(model.getItemCount() < visibleRows){
            cursor = index;
            offset = 0;
        }else if(index > model.getItemCount() - visibleRows){
            cursor = index - model.getItemCount() + visibleRows;
            offset = model.getItemCount() - visibleRows;
        }else{
            cursor = 0;
            offset = index;
        }
        logger.debug("XMX110XMX"+cursor+"XMX111XMX"+offset);
    }
}
