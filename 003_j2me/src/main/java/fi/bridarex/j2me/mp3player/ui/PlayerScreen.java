/*
 * A player tab page with four transport buttons in a column, a volume row and a progress row, plus
 * the track text and elapsed and remaining times. UP and DOWN move selectedIndex over rows 0 to 5,
 * FIRE records the row in pendingIndex, and handleFire runs that row's action only when the
 * selection still matches it. LEFT and RIGHT change the volume on row 4 and seek on row 5. Menu
 * commands push popups onto the tab canvas with this page as their listener, so the popups' own
 * commands also arrive in commandAction, which pops them and calls onActivate.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.mp3player.VolumeBar;
import fi.bridarex.j2me.mp3player.mp3data.Mp3Track;
import fi.bridarex.j2me.uiutils.Popup;
import fi.bridarex.j2me.uiutils.SoftKeyCanvas;
import fi.bridarex.j2me.uiutils.components.TextWrapper;
import fi.bridarex.j2me.uiutils.tabs.TabPage;
import fi.bridarex.j2me.uiutils.tabs.TabbedCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStoreException;

public final class PlayerScreen extends TabPage implements CommandListener {
	
	Logger log = Logger.getInstance("");

	/**
	 * Rows 0 to 3 are the sprite buttons, 4 is the volume bar and 5 is the progress image.
	 */
	int selectedIndex = 0;
	Command aboutCommand = new Command("About",Command.SCREEN,0);
	Command backCommand = new Command("Back",Command.BACK,0);
	Command cancelCommand = new Command("Cancel",Command.CANCEL,0);
	Command settingsCommand = new Command("Settings",Command.SCREEN,0);
	Command sleepCommand = new Command("Sleep",Command.SCREEN,0);
	Command noCommand = new Command("No",Command.BACK,0);
	Command yesCommand = new Command("Yes",Command.SCREEN,0);
	Command okCommand = new Command("Ok",Command.SCREEN,0);
	Command sendLogsCommand = new Command("Send Logs",Command.SCREEN,0);
	Command getFullCommand = new Command("Get Full",Command.SCREEN,0);
	
	TextWrapper textLines;
	int[] scrollOffsets;
	boolean wideLayout = false;
	
	public PlayerScreen(TabbedCanvas tc) {
		super(tc,"Player");
		log.debug("XMX80XMX");
		pendingIndex = -1;
		iconX = getCanvasWidth()/24;
		itemHeight = VolumeBar.buttonsSprite.getHeight();
		margin = getCanvasWidth()/12;
		// Narrow layout applies when four button rows plus 60 px do not fit the canvas height. For
		// example, itemHeight 20 needs 4*25+60 = 160, so a 150 px canvas goes narrow. The bar then
		// starts to the right of the icons.
		if ( 4*(itemHeight+5)+10+50 > getCanvasHeight() ) {
			log.debug("XMX81XMX");
			barWidth = getCanvasWidth()-(iconX+VolumeBar.buttonsSprite.getWidth())-margin;
			margin = iconX+VolumeBar.buttonsSprite.getWidth()+margin/2;
			wideLayout = false;
		} else {
			barWidth = getCanvasWidth()-margin*2;
			wideLayout = true;
		}
		addCommand(Commands.exitCommand);
		addCommand(settingsCommand);
		addCommand(sleepCommand);
		addCommand(aboutCommand);
		setCommandListener(this);
		// Text is clipped from x = 50, so this leaves a 3 px gap on the right edge.
		textWidth = getCanvasWidth()-50-3;
	}
	
	public void setText( String text ) {
		// The huge wrap width keeps long lines whole; paintContent scrolls them sideways instead
		// of breaking them.
		textLines = new TextWrapper(text,TabbedCanvas.tabFont,1000000000);
		// Each line gets its own horizontal offset, and all offsets restart at zero whenever the
		// text changes.
		scrollOffsets = new int[textLines.getLineCount()];
	}
	
	/**
	 * -1 means no row is waiting for handleFire.
	 */
	int pendingIndex;
	/**
	 * These layout values are static, so the most recently constructed PlayerScreen sets them for
	 * every instance and for any class reading margin, barWidth or textWidth.
	 */
	private static int itemHeight;
	private static int iconX;
	public static int textWidth=0;
	public static int margin;
	public static int barWidth;
	
	protected void paintContent(Graphics g) {
		g.setColor(0xA7BFD4);
		g.fillRect(0,0,getCanvasWidth(),getCanvasHeight());
		drawMenu(g);
		// In the wide layout with a 240 px width and margin 20, volX is 30 and volW is 120 - 30 =
		// 90. The narrow layout moves the bar lower and widens it to 5/6 of the width.
		int volX = margin+10;
		int volY = getCanvasHeight()-60;
		int volW = getCanvasWidth()/2-volX;
		if ( !wideLayout ) {
			volY = getCanvasHeight()-38;
			volW = getCanvasWidth()*5/6-volX;
		}
		VolumeBar.drawVolume(g, volX, volY, volW, selectedIndex == 4);
		g.setColor(255,255,255);
		if ( textLines != null ) {
			// text blinks while the player is in state 2
			if ( Mp3Player.player.getState() != 2 || (System.currentTimeMillis() % 2000) > 700)
			{
			
				int rowY = g.getFont().getHeight() + 2;
				int textPadding = 8;
				int y = textPadding;
				if ( wideLayout ) y = 20;
				// The clip is saved so it can be restored before the times and progress image are
				// drawn; otherwise those would be cut off by the text region.
				int origHeight = g.getClipHeight();
				int origWidth = g.getClipWidth();
				int origX = g.getClipX();
				int origY = g.getClipY();
				g.setClip(50,y,textWidth,getCanvasHeight()*15/16-15);
				for (int i=0;i<textLines.getLineCount();i++) {
					// A line wider than the clip shifts 3 px left on each paint. For a 200 px line
					// the offset runs 0, 3, ..., 201 and then resets to 0.
					if ( g.getFont().stringWidth(textLines.getLine(i)) > g.getClipWidth() ) {
						if ( g.getFont().stringWidth(textLines.getLine(i)) > scrollOffsets[i] ) {
							scrollOffsets[i] += 3;
						} else {
							scrollOffsets[i] = 0;
						}
						// The line is drawn twice with a space between, so the second copy slides
						// in as the first scrolls out.
						g.drawString(textLines.getLine(i)+" "+textLines.getLine(i),50-scrollOffsets[i],y+rowY*i, Graphics.TOP|Graphics.LEFT);
					} else {
						g.drawString(textLines.getLine(i),50,y+rowY*i,Graphics.TOP|Graphics.LEFT);
					}
				}
				g.setClip(origX,origY,origWidth,origHeight);
				// The times sit 15 px above the bottom of the progress image, which is anchored at
				// 15/16 of the height. In the narrow layout margin has been enlarged, so the
				// remaining time aligns to width - iconX instead.
				g.drawString(Mp3Player.player.getPositionString(),
							 margin,getCanvasHeight()*15/16-15,
							 Graphics.BOTTOM|Graphics.LEFT);
				if ( wideLayout )
				{
					g.drawString(Mp3Player.player.getRemainingString(),
							 getCanvasWidth()-margin,
							 getCanvasHeight()*15/16-15,
							 Graphics.BOTTOM|Graphics.RIGHT);
				} else {
					g.drawString(Mp3Player.player.getRemainingString(),
							 getCanvasWidth()-iconX,
							 getCanvasHeight()*15/16-15,
							 Graphics.BOTTOM|Graphics.RIGHT);
				}
				
			}
			
		}
		// progress bar
		Image progress = Mp3Player.player.getVisualization();
		g.drawImage(
			progress,
			margin,getCanvasHeight()*15/16,
			Graphics.BOTTOM|Graphics.LEFT
		);
		if ( selectedIndex == 5 ) {
			g.setColor( 0x7491B4 );
			g.drawRect(
				margin-1,
				getCanvasHeight()*15/16-progress.getHeight(),
				progress.getWidth()+1,
				progress.getHeight()
			);
		}
	}
	
	/**
	 * Each button uses two consecutive sprite frames, normal then pending, so the frame advances
	 * by two per button starting from 0. While the player state is 0, button 1 uses frames 8 and
	 * 9, and the frame is then reset to 4 so button 2 still gets frames 4 and 5.
	 */
	private void drawMenu(final Graphics g) {
		g.setColor( 0x7491B4 );
		VolumeBar.buttonsSprite.setFrame(0);
		for ( int i = 0; i < 4; i++ ) {
			// Rows are itemHeight + 5 apart, starting 10 px from the top.
			VolumeBar.buttonsSprite.setRefPixelPosition(iconX, i*(itemHeight+5)+10);
			if ( i == selectedIndex ) {
				g.drawRect(
					iconX-1,
					VolumeBar.buttonsSprite.getY()-1,
					VolumeBar.buttonsSprite.getWidth()+2,
					VolumeBar.buttonsSprite.getHeight()+2
				);
			}
			boolean rewind = false;
			if ( i == 1 &&
				 Mp3Player.player.getState() == 0 )
			{
				VolumeBar.buttonsSprite.setFrame(8);
				rewind = true;
			}
			// the pending item is drawn with its second frame
			if ( i == pendingIndex )
			{
				// Both branches advance the frame twice in total, so the next button's pair starts
				// on the right frame.
				VolumeBar.buttonsSprite.nextFrame();
				VolumeBar.buttonsSprite.paint(g);
				VolumeBar.buttonsSprite.nextFrame();
			}
			else {
				VolumeBar.buttonsSprite.paint(g);
				VolumeBar.buttonsSprite.nextFrame();
				VolumeBar.buttonsSprite.nextFrame();
			}
			if ( rewind )
			{
				VolumeBar.buttonsSprite.setFrame(4);
			}
		}
	}
	
	/**
	 * Control keys up/down
	 */
	protected int handleKey(int keyCode) {
		switch ( getTabCanvas().getGameAction(keyCode) ) {
			case GameCanvas.UP: {
				if ( selectedIndex > 0 ) selectedIndex--;
				else selectedIndex = 0;
				break;
			}
			case GameCanvas.DOWN: {
				if ( selectedIndex < 5 ) selectedIndex++;
				else selectedIndex = 5;
				break;
			}
			case GameCanvas.FIRE: {
				// flag active if not already
				pendingIndex = selectedIndex;
				break;
			}
			default: break;
		}
		// Rows 4 and 5 take the key and return 0; everything else returns -1. Moving onto row 4
		// with UP or DOWN also reaches this branch, so the settings are saved then too.
		if ( selectedIndex == 4 )
		{
			if ( getTabCanvas().getGameAction(keyCode) == GameCanvas.RIGHT ) {
				Mp3Player.player.volumeUp();
			} else
			if ( getTabCanvas().getGameAction(keyCode) == GameCanvas.LEFT ) {
				Mp3Player.player.volumeDown();
			}
			try {
				Settings.save();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 0;
		} else 
		if ( selectedIndex == 5 ) {
			// Seeking is allowed only while the player state is 0.
			if ( Mp3Player.player.getState() == 0 ) {
				if ( getTabCanvas().getGameAction(keyCode) == GameCanvas.RIGHT ) {
					Mp3Player.player.fastForward();
				} else
				if ( getTabCanvas().getGameAction(keyCode) == GameCanvas.LEFT ) {
					Mp3Player.player.rewind();
				}
			}
			return 0;
		}
		return -1;
	}
	
	protected int handleFire() {
		try {
			// An action runs only if FIRE was pressed on this same row first. Row 0 plays from the
			// queue, 3 plays the previous track, 1 pauses or plays, and 2 stops.
			if ( selectedIndex == pendingIndex ) switch ( selectedIndex ) {
			
				case 0:
					Mp3Player.player.playFromQueue(true);
					if ( getTabCanvas() instanceof MainScreen ) ((MainScreen)getTabCanvas()).startRepaint();
					break;
					
				case 3:
					Mp3Player.player.playPrevious();
					if ( getTabCanvas() instanceof MainScreen ) ((MainScreen)getTabCanvas()).startRepaint();
					break;
					
				case 1:
					if (Mp3Player.player.getState() == 0) {
						Mp3Player.player.pause();
					} else {
						// Playback starts on its own thread. On a MediaException the cached track
						// is set again and playback is retried once; a second failure is logged
						// and shown in a dialog offering Send Logs and Ok.
						new Thread(new Runnable() {
							public void run() {
								Mp3Track track = null;
								try {
									// caching track for reload
									track = Mp3Player.player.getCurrentTrack();
									Mp3Player.player.playCurrent();
								} catch (MediaException e) {
									if ( track != null ) Mp3Player.player.setCurrentTrack(track);
									// retry once with the cached track
									try {
										Mp3Player.player.playCurrent();
									} catch (MediaException re) {
										log.error("XMX82XMX"+e+"XMX83XMX"+re);
										
										MessageDialog md;
										md = new MessageDialog(
											"Make sure you have sounds enabled and no other applications are using the sounds. " +
											"A media error occured:"+e.getClass().getName()+" "+e.getMessage(),
											getScreenWidth(PlayerScreen.this)*5/6,getScreenHeight(PlayerScreen.this)*3/6
										);
										md.setCommands(sendLogsCommand, okCommand);
										md.setCommandListener(PlayerScreen.this);
										getDisplayHost(PlayerScreen.this).pushScreen(md);
									}
								}
							}
						}).start();
					}
					// The repaint starts as soon as the thread is launched, not when playback has
					// actually begun.
					if ( getTabCanvas() instanceof MainScreen ) ((MainScreen)getTabCanvas()).startRepaint();
					break;
					
				case 2:
					Mp3Player.player.stop();
					// Unlike the other actions, stop does not close the submenu. It calls
					// stopRepaint instead.
					if ( getTabCanvas() instanceof MainScreen ) ((MainScreen)getTabCanvas()).stopRepaint();
					break;
			}
		} catch( Exception ex ) {
			log.error("XMX84XMX"+ex.getClass().getName()+"XMX85XMX"+ex.getMessage());
		}
		pendingIndex = -1;
		return -1;
	}

	/**
	 * Yes quits the application; No and Cancel just close the top popup.
	 */
	public void commandAction(Command c, Displayable d) {
		if ( c == Commands.exitCommand ) {
			Popup p;
			p = new MessageDialog("Sure you want to exit?",getCanvasWidth()*5/6,getCanvasHeight()*3/6);
			p.setCommands(yesCommand,noCommand);
			p.setCommandListener(this);
			getTabCanvas().pushScreen(p);
		} else
		if ( c == noCommand ) {
			getTabCanvas().popScreen();
			onActivate();
		} else
		if ( c == yesCommand ) {
			Mp3Player.instance.quit();
		} else
		if ( c == aboutCommand ) {
			Popup p;
			p = new AboutScreen(getCanvasWidth()*5/6,getCanvasHeight()*3/6);
			p.setCommands(getFullCommand,backCommand);
			p.setCommandListener(this);
			getTabCanvas().pushScreen(p);
		} else
		if ( c == getFullCommand ) {
			Popup p;
			p = new MessageDialog("Go to www.vendor.example to get your full version",getCanvasWidth()*5/6,getCanvasHeight()*3/6);
			p.setCommands(null,backCommand);
			p.setCommandListener(this);
			getTabCanvas().pushScreen(p);
		} else
		if ( c == settingsCommand ) {
			Popup p;
			// In the narrow layout the settings popup is made taller, at 4/6 of the canvas height.
			if ( wideLayout )
				p = new SettingsScreen(getCanvasWidth()*5/6,getCanvasHeight()*3/6, getTabCanvas());
			else
				p = new SettingsScreen(getCanvasWidth()*5/6,getCanvasHeight()*4/6, getTabCanvas());
			
			p.setCommands(null,backCommand);
			p.setCommandListener(this);
			getTabCanvas().pushScreen(p);
		} else
		if ( c == sleepCommand ) {
			Popup p;
			p = new SleepTimerScreen(getCanvasWidth()*5/6,getCanvasHeight()*3/6);
			p.setCommands(okCommand,cancelCommand);
			p.setCommandListener(this);
			getTabCanvas().pushScreen(p);
		} else
		if ( c == cancelCommand ) {
			getTabCanvas().popScreen();
			onActivate();
		} else
		if ( c == okCommand ) {
			// The sleep timer's Ok swaps the popup for a message whose own Ok comes back here and
			// simply pops it. The hasScreens check keeps popScreen from running on an empty stack.
			if ( SoftKeyCanvas.hasScreens() ) {
				if ( SoftKeyCanvas.currentScreen() instanceof SleepTimerScreen ) {
					// demo does nothing here
					getTabCanvas().popScreen();
					Popup p;
					p = new MessageDialog("Available in full version, go to www.vendor.example to get yourself a copy.",getCanvasWidth()*5/6,getCanvasHeight()*3/6);
					p.setCommands(okCommand,null);
					p.setCommandListener(this);
					getTabCanvas().pushScreen(p);
					
				} else 
					getTabCanvas().popScreen();
			}
			onActivate();
		} else
		if ( c == backCommand ) {
			log.debug("XMX86XMX");
			// When leaving the settings popup, its values are stored and written to the record
			// store before it is popped.
			if (  SoftKeyCanvas.hasScreens() &&
				  SoftKeyCanvas.currentScreen() instanceof SettingsScreen ) {
				((SettingsScreen)SoftKeyCanvas.currentScreen()).save();
				try {
					Settings.save();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			getTabCanvas().popScreen();
			onActivate();
		} else if ( c == sendLogsCommand ) {
			Logger.getInstance("Mp3Player").sendLogsInBackground();
		}
	}

	// accessible
	static int getScreenWidth(PlayerScreen t) { return getCanvasWidth(); }
	static int getScreenHeight(PlayerScreen t) { return getCanvasHeight(); }
	/**
	 * Static helpers give the anonymous Runnable in handleFire access to the canvas size and the
	 * tab canvas.
	 */
	static TabbedCanvas getDisplayHost(PlayerScreen t) { return t.getTabCanvas(); }
}
