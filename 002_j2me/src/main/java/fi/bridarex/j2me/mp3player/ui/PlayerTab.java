package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.PlayerBase;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.mp3player.mp3data.Track;
import fi.bridarex.j2me.uiutils.Dialog;
import fi.bridarex.j2me.uiutils.UiCanvas;
import fi.bridarex.j2me.uiutils.components.ItemList;
import fi.bridarex.j2me.uiutils.tabs.Tab;
import fi.bridarex.j2me.uiutils.tabs.TabHost;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStoreException;

/**
 * Player tab contains the controls of player, track info, sleep timer
 * and menu
 *
 */
public final class PlayerTab extends Tab
		implements CommandListener {

	Logger log = Logger.getInstance("");
	
	int selectedIndex = 0;
	
	Command aboutCommand = new Command("About", Command.SCREEN, 0);
	Command backCommand = new Command("Back", Command.BACK, 0);
	Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);
	Command settingsCommand = new Command("Settings", Command.SCREEN, 0);
	Command sleepCommand = new Command("Sleep", Command.SCREEN, 0);
	
	Command noCommand = new Command("No", Command.BACK, 0);
	Command yesCommand = new Command("Yes", Command.SCREEN, 0);
	
	Command okCommand = new Command("Ok", Command.SCREEN, 0);
	Command sendLogsCommand = new Command("Send Logs", Command.SCREEN, 0);
	
	Sprite buttonSprite;
	
	boolean wideLayout = false;
	
	/** when key is pressed, this index will point at 
	 * the button which will be drawn with different color */
	int pendingIndex;
	
	private static int spriteHeight;
	
	/** volume image */
	Image volumeImage;
	
	/** coordinates where all the graphical layout starts */
	private static int buttonX;
	
	public static int trackInfoWidth = 0;
	public static int controlX;
	public static int barWidth;
	
	/**
	 * Create new player tab and populate it with its controls
	 *
	 */
	public PlayerTab(TabHost host) {
		super(host, "Player");
		log.debug("PlayerTab");
		
		pendingIndex = -1;		
		
		// buttons used to control player
		Image buttons = null;
		try {
			log.debug("Opening buttons");
			buttons = Image.createImage("/buttons.png");
			volumeImage = Image.createImage("/volume.png");
			log.debug("buttons opened");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The strip holds 10 frames stacked vertically, each the full image width and a tenth of
		// its height. drawButtons uses two consecutive frames per button.
		buttonSprite = new Sprite(buttons, 
				buttons.getWidth(), buttons.getHeight()/10);
		
		buttonX = getCanvasWidth() / 24;
		spriteHeight = buttonSprite.getHeight();
		
		controlX = getCanvasWidth() /12;
		
		// The tall layout needs four buttons of spriteHeight plus a 5 px gap, a 10 px top margin
		// and 50 px for the bars. With spriteHeight 30 that is 4*35+10+50 = 200 px. Shorter
		// screens put the bars to the right of the buttons instead.
		if (4 * (spriteHeight + 5) + 10 + 50 > getCanvasContentHeight()) {
			log.debug("GOING WITH SPECIAL BAR WIDTH");
			/* not enough height, bar will stop just before buttons since line doesn't
			 * fit below them
			 */
			barWidth = getCanvasWidth() - (buttonX+buttonSprite.getWidth())-controlX;
			// In the narrow layout the bars start half the usual margin past the button column.
			controlX = buttonX + buttonSprite.getWidth()+controlX/2;
			wideLayout = false;
		} else {
			barWidth = getCanvasWidth() - controlX * 2;
			wideLayout = true;
		}
		
		addCommand(CommandSet.exitCommand);
		addCommand(settingsCommand);
		addCommand(sleepCommand);
		addCommand(aboutCommand);
		setCommandListener(this);
		
		trackInfoWidth = getCanvasWidth() - 50 - 3;
	}

	protected final void paintContent(Graphics g) {
		
		g.setColor(0xa7bfd4);
		g.fillRect(0,0, getCanvasWidth(), getCanvasContentHeight());
		
		// draw buttons
		drawButtons(g);
		
		drawVolume(g);
		
		// draw information
		g.setColor(255,255,255);
		Track track = Mp3Player.player.getCurrentTrack();
		if (track != null) {
			// In state 2 the track text blinks. It is drawn only when the time modulo 2000 ms
			// exceeds 700, so it shows for 1300 ms of every 2 s.
			if (Mp3Player.player.getState() != 2 ||
					System.currentTimeMillis() % 2000 > 700) {
				int lineHeight = g.getFont().getHeight() + 2;
				int trackY = wideLayout ? 20 : 8;
				g.drawString(Mp3Player.player.getDurationText(), 50, trackY, Graphics.TOP|Graphics.LEFT);
				ItemList trackInfo = Mp3Player.player.getTrackInfo();
				for (int i = 0; i < trackInfo.getLineCount(); i++) {
					g.drawString(trackInfo.getLine(i), 50,
							trackY + lineHeight*(i+1), Graphics.TOP|Graphics.LEFT);
				}
				
				// draw the elapsed time
				g.drawString(Mp3Player.player.getPositionText(),
						controlX, getCanvasContentHeight() * 15 / 16 - 15,
						Graphics.BOTTOM|Graphics.LEFT);
				
				if (wideLayout) {
					g.drawString(Mp3Player.player.getRemainingText(),
							getCanvasWidth()-controlX, getCanvasContentHeight() * 15 / 16 - 15,
							Graphics.BOTTOM | Graphics.RIGHT);	
				} else {
					g.drawString(Mp3Player.player.getRemainingText(),
							getCanvasWidth()-buttonX, getCanvasContentHeight() * 15 / 16 - 15,
							Graphics.BOTTOM | Graphics.RIGHT);
				}
			}
		}
		
		
		// progress bar
		Image progress = Mp3Player.player.getProgressImage();
		// The bottom of the progress image sits at 15/16 of the screen height. The elapsed and
		// remaining texts end 15 px above that line.
		g.drawImage(progress, controlX, getCanvasContentHeight() * 15 / 16, Graphics.BOTTOM|Graphics.LEFT);
		
		// Outline for row 5, the progress bar. handleKey's seeking keys off the same index.
		if (selectedIndex == 5) {
			g.setColor(0x7491b4);
			g.drawRect(controlX - 1, getCanvasContentHeight() * 15 / 16-progress.getHeight(), 
					progress.getWidth()+2, progress.getHeight()+2);	
		}
		
		// draw sleep timer text
		if (Mp3Player.sleepTimer.minutes > 0) {
			g.setColor(0xffffff);
			g.drawString(Mp3Player.sleepTimer.getRemainingText(), getCanvasWidth() - 2, 2,
					Graphics.TOP | Graphics.RIGHT);
		}
	}
	
	/**
	 * Draw the buttons on the left
	 * @param g
	 */
	private void drawButtons(Graphics g) {
		g.setColor(0x7491b4);
		// Frames advance by two per button, so button i normally uses frame 2i and, when pressed,
		// 2i+1.
		buttonSprite.setFrame(0);	
		for (int i = 0 ; i < 4 ; i++) {
			buttonSprite.setRefPixelPosition(buttonX, i*(spriteHeight+5)+10);
			
			if (i == selectedIndex) {
				g.drawRect(buttonX-1, buttonSprite.getY()-1,
						buttonSprite.getWidth()+2, buttonSprite.getHeight()+2);
			}
			
			// second button uses its alternate frames while the player state is 0
			boolean disable = false;
			// Button 1 switches to frames 8 and 9 while the player state is 0. Afterwards the
			// frame is reset to 4, so buttons 2 and 3 still get frames 4 to 7.
			if (i == 1 && 
					Mp3Player.player.getState() == 0) {
				buttonSprite.setFrame(8);
				disable = true;
			}
			
			// if currently pressed, make it ghosted
			if (i == pendingIndex) {
				buttonSprite.nextFrame();
				buttonSprite.paint(g);
				buttonSprite.nextFrame();
			} else {
				buttonSprite.paint(g);
				buttonSprite.nextFrame();
				buttonSprite.nextFrame();
			}
			
			if (disable) buttonSprite.setFrame(4);
		}
	}

	
	/**
	 * Draw the volume icon and slider. The slider position and
	 * length depend on the layout
	 * @param g graphics
	 */
	private void drawVolume(Graphics g) {
		int sliderX = controlX+volumeImage.getWidth()+10;
		int barLength = getCanvasWidth()/2-sliderX;
		
		int volumeY = getCanvasContentHeight()-60;
		if (!wideLayout) {
			volumeY = getCanvasContentHeight()-38;
			barLength = getCanvasWidth()*5/6-sliderX;
		}
		
		g.drawImage(volumeImage,sliderX-5, 
				volumeY, Graphics.VCENTER|Graphics.RIGHT);
		
		g.setColor(0x000000);
		g.drawLine(sliderX,volumeY, 
				sliderX+barLength, volumeY);
		
		// volume position
		g.setColor(0x7491b4);
		// Maps volume 0 to 100 along the line and centres the 15 px knob on it. With barLength 100
		// and volume 50, the knob centre lands 50 px past the start.
		g.fillRoundRect(barLength*PlayerBase.getVolume()/100+sliderX-7,
				volumeY-3, 15, 7, 7, 7);
		
		
		if (selectedIndex == 4) {
			g.setColor(0x7491b4);
			g.drawRect(sliderX-7, volumeY-5, barLength+15, 10);
		}
	}
	
	/**
	 * Process key press. This is used for volume when volume
	 * button is active
	 * @param keyCode pressed key
	 */
	protected final int handleKey(int keyCode) {
		// Rows 0 to 3 are the buttons, row 4 is the volume slider and row 5 the progress bar. FIRE
		// only marks the row as pressed, and the action runs in onSelect() on release.
		switch (getOwner().getGameAction(keyCode)) {
		case Canvas.DOWN:
			if (selectedIndex < 5) selectedIndex++;
			break;
		case Canvas.UP:
			if (selectedIndex > 0) selectedIndex--;
			break;
		case Canvas.FIRE:
			pendingIndex = selectedIndex;
			break;
		}	
		
		// Any key on the volume row saves settings, including the UP or DOWN that landed here.
		if (selectedIndex == 4) {
			if (getOwner().getGameAction(keyCode) == Canvas.RIGHT) {
				Mp3Player.player.volumeUp();
			} else
			if (getOwner().getGameAction(keyCode) == Canvas.LEFT) {
				Mp3Player.player.volumeDown();
			}
			try {
				Settings.saveSettings();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
		if (selectedIndex == 5) {
			// Seeking is allowed only while the player state is 0.
			if (Mp3Player.player.getState() == 0) {
				if (getOwner().getGameAction(keyCode) == Canvas.RIGHT) {
					Mp3Player.player.fastForward();
				} else
				if (getOwner().getGameAction(keyCode) == Canvas.LEFT) {
					Mp3Player.player.rewind();
				}
			}
		} else {
			// Returns -1 on button rows, and 0 when the slider or progress row handled the key.
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * This is called when key used for selection is released.
	 * If the key is released on the button of the key that was pressed,
	 * do button's action
	 */
	protected final int onSelect() {
		try {
		// run the action of the button that was pressed
		if (selectedIndex == pendingIndex) {
			switch (selectedIndex) {
			case 3:
				Mp3Player.player.playPrevious();
				if (getOwner() instanceof MainTabs) {
					((MainTabs)getOwner()).startRepaint();
				}
				break;
			case 1:
				// State 0 pauses; any other state starts playback.
				if (Mp3Player.player.getState() == 0) {
					Mp3Player.player.pause();
				} else {
					// play runs on its own thread. A MediaException opens a dialog whose Send
					// Logs and Ok commands come back to commandAction here.
					new Thread(new Runnable() {
						public final void run() {
							try {
								Mp3Player.player.play();
							} catch (MediaException e) {				
								log.error("PlayerTab: "+e);
								Dialog newUIBox;
								(newUIBox = new MessageAlert(
										"Make sure you have sounds enabled and no other applications are using the sounds. A media error occured:"
										+e.getClass().getName()+" "+e.getMessage(), 
										getCanvasWidth()*5/6, getCanvasContentHeight()*3/6)).
									setCommands(sendLogsCommand, okCommand);
								newUIBox.setCommandListener(PlayerTab.this);
	
								getOwner().showDialog(newUIBox);
							}
						}

						
					}).start();
				}
				if (getOwner() instanceof MainTabs) {
					((MainTabs)getOwner()).startRepaint();
				}
				break;
			case 2:
				Mp3Player.player.stop();
				if (getOwner() instanceof MainTabs) {
					((MainTabs)getOwner()).stopRepaint();
				}
				// Stopping also cancels a running sleep timer.
				Mp3Player.sleepTimer.cancel();
				break;
			case 0:
				Mp3Player.player.playNext(true);
				if (getOwner() instanceof MainTabs) {
					((MainTabs)getOwner()).startRepaint();
				}
				break;
			}	
		}
		} catch (Exception e) {
			log.error("EX:"+e.getClass().getName()+"/"+e.getMessage());
		}
		// Cleared on every release so the pressed frame stops being drawn.
		pendingIndex = -1;
		return -1;
	}
	
	public final void commandAction(Command command, Displayable displayable) {
			if (command == CommandSet.exitCommand) {
				Dialog newUIBox;
				(newUIBox = 
							new MessageAlert(
								"Sure you want to exit?", 
								getCanvasWidth()*5/6, 
								getCanvasContentHeight()*3/6)).setCommands(yesCommand, noCommand);
				newUIBox.setCommandListener(this);
				
				getOwner().showDialog(newUIBox);
			} else if (command == noCommand) {
				getOwner().dismissDialog();
				onShow();
			} else if (command == yesCommand) {
				Mp3Player.sleepTimer.shutdown();
			} else if (command == aboutCommand) {
				Dialog newUIBox; 
				(newUIBox = 
							new AboutScreen(
								getCanvasWidth()*5/6, 
								getCanvasContentHeight()*3/6)).setCommands(null, backCommand);
				newUIBox.setCommandListener(this);	
				
				getOwner().showDialog(newUIBox);
			} else if (command == settingsCommand) {
				Dialog newUIBox;
				// The narrow layout gives the settings dialog 4/6 of the screen height instead of
				// 3/6.
				if (wideLayout) {
					(newUIBox = 
							new SettingsScreen(
									getCanvasWidth()*5/6, 
									getCanvasContentHeight()*3/6,
									getOwner())).setCommands(null, backCommand);
				} else {
					(newUIBox = 
							new SettingsScreen(
									getCanvasWidth()*5/6, 
									getCanvasContentHeight()*4/6,
									getOwner())).setCommands(null, backCommand);
				}
				newUIBox.setCommandListener(this);	
				
				getOwner().showDialog(newUIBox);
			} else if (command == sleepCommand) {
				
				Dialog newUIBox;
				(newUIBox = 
							new SleepTimerScreen(
									getCanvasWidth()*5/6, 
									getCanvasContentHeight()*3/6)).setCommands(okCommand, cancelCommand);
				
				
				((SleepTimerScreen)newUIBox).minutes = Mp3Player.sleepTimer.minutes;
				((SleepTimerScreen)newUIBox).shutdownEnabled = 
					Mp3Player.sleepTimer.shutdownEnabled;
				newUIBox.setCommandListener(this);	
				
				getOwner().showDialog(newUIBox);
			} else if (command == cancelCommand) {
				getOwner().dismissDialog();
				onShow();
			} else if (command == okCommand) {
				// Ok is shared by the sleep timer dialog and the media error dialog. Only the
				// sleep timer dialog changes any state.
				if (UiCanvas.hasDialog()) {
					if (UiCanvas.currentDialog() instanceof SleepTimerScreen) {
						SleepTimerScreen st = (SleepTimerScreen)UiCanvas.currentDialog();
						// Zero minutes turns the timer off.
						if (st.minutes == 0) {
							Mp3Player.sleepTimer.cancel();
						} else {
							Mp3Player.sleepTimer.start(st.minutes, st.shutdownEnabled);
							if (getOwner() instanceof MainTabs) {
								((MainTabs)getOwner()).startRepaint();
							}
						}
						getOwner().dismissDialog();
					} else {
						getOwner().dismissDialog();
					}
				}
				onShow();
			} else if (command == backCommand) {
				log.debug("Back");
				// The settings dialog writes its values back before they are stored, then it is
				// dismissed like any other dialog.
				if (UiCanvas.hasDialog() && 
						UiCanvas.currentDialog() instanceof SettingsScreen) {
					((SettingsScreen)UiCanvas.currentDialog()).saveSettings();
					
					try {
						Settings.saveSettings();
					} catch (RecordStoreException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				getOwner().dismissDialog();
				onShow();
			} else if (command == sendLogsCommand) {
				Logger.getInstance("Mp3Player").sendLogsInBackground();
			}
	}
}
