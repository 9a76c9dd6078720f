package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.PlaybackController;
import fi.bridarex.j2me.uiutils.Fonts;
import fi.bridarex.j2me.uiutils.components.TextPanel;
import fi.bridarex.j2me.uiutils.tabs.TabPage;
import fi.bridarex.j2me.uiutils.tabs.TabbedCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The Player tab: buttons next, play/pause, stop and previous, the volume slider, the times, the
 * progress image and the track info, and the Exit command. Mp3Player.playback is still null
 * while this tab is built.
 */
public final class Palette extends TabPage implements CommandListener {

	/** Width in pixels of the progress image (PlaybackController sizes its Visualizer with it). */
	public static int visualizerWidth;

	/** Wrap width in pixels of the track info (PlaybackController wraps its TextPanel with it). */
	public static int infoTextWidth;

	static final int buttonX = 4, buttonTop = 6;

	/** 10 frames stacked: button i uses frame 2i, and play/pause shows frame 8 while playing. */
	Sprite buttons;

	int textX;

	/** 0-3 the buttons, 4 the volume slider. */
	int selectedIndex = 1;

	public Palette(TabbedCanvas owner) {
		super(owner, "Player");
		try {
			Image strip = Image.createImage("/buttons.png");
			buttons = new Sprite(strip, strip.getWidth(), strip.getHeight() / 10);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		textX = buttonX + buttons.getWidth() + 6;
		visualizerWidth = getCanvasWidth() - 2 * buttonX - 6;
		infoTextWidth = getCanvasWidth() - textX - 6;
		addCommand(MenuCommands.exitCommand);
		setCommandListener(this);
	}

	protected final void paintContent(Graphics g) {
		g.setColor(10993620);
		g.fillRect(0, 0, getCanvasWidth(), getContentHeight());
		PlaybackController playback = Mp3Player.playback;
		if (playback == null) {
			return;
		}
		g.setColor(7639476);
		for (int i = 0; i < 4; i++) {
			buttons.setFrame(i == 1 && playback.getState() == PlaybackController.PLAYING ? 8 : 2 * i);
			buttons.setPosition(buttonX, buttonTop + i * (buttons.getHeight() + 4));
			buttons.paint(g);
			if (i == selectedIndex) {
				g.drawRect(buttonX - 1, buttons.getY() - 1, buttons.getWidth() + 1, buttons.getHeight() + 1);
			}
		}
		// volume slider
		int volumeY = buttonTop + 4 * (buttons.getHeight() + 4) + 8;
		if (selectedIndex == 4) {
			g.drawRect(buttonX - 2, volumeY - 5, visualizerWidth + 3, 10);
		}
		g.fillRoundRect(buttonX + (visualizerWidth - 14) * PlaybackController.getVolume() / 100,
				volumeY - 3, 14, 7, 7, 7);
		g.setColor(0);
		g.drawLine(buttonX, volumeY, buttonX + visualizerWidth, volumeY);

		g.setColor(255, 255, 255);
		g.setFont(Fonts.normal);
		int lineHeight = Fonts.normal.getHeight();
		g.drawString(playback.getElapsedString(), textX, buttonTop, Graphics.TOP | Graphics.LEFT);
		TextPanel info = playback.getTrackInfo();
		for (int i = 0; info != null && i < info.getLineCount(); i++) {
			g.drawString(info.getLine(i), textX, buttonTop + (i + 1) * lineHeight,
					Graphics.TOP | Graphics.LEFT);
		}
		Image progress = playback.getVisualizerImage();
		int progressY = getContentHeight() - progress.getHeight() - 4;
		g.drawImage(progress, buttonX, progressY, Graphics.TOP | Graphics.LEFT);
		g.drawString(playback.getDurationString(), buttonX, progressY, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(playback.getRemainingString(), buttonX + visualizerWidth, progressY,
				Graphics.BOTTOM | Graphics.RIGHT);
	}

	/** LEFT and RIGHT change the volume on the slider row and switch tabs elsewhere. */
	protected final int handleKey(int keyCode) {
		int action = getOwner().getGameAction(keyCode);
		if (action == Canvas.DOWN && selectedIndex < 4) {
			selectedIndex++;
		} else if (action == Canvas.UP && selectedIndex > 0) {
			selectedIndex--;
		} else if (action == Canvas.FIRE) {
			press(selectedIndex);
		} else if (selectedIndex == 4 && action == Canvas.RIGHT) {
			Mp3Player.playback.volumeUp();
			return 0;
		} else if (selectedIndex == 4 && action == Canvas.LEFT) {
			Mp3Player.playback.volumeDown();
			return 0;
		}
		return -1;
	}

	private void press(int button) {
		PlaybackController playback = Mp3Player.playback;
		PlayerTabs tabs = (PlayerTabs) getOwner();
		switch (button) {
			case 0:
				playback.playNext(true);
				tabs.startRepaint();
				break;
			case 1:
				if (playback.getState() == PlaybackController.PLAYING) {
					playback.pause();
				} else {
					playback.play();
					tabs.startRepaint();
				}
				break;
			case 2:
				playback.stop();
				tabs.stopRepaint();
				break;
			case 3:
				playback.playPrevious();
				tabs.startRepaint();
				break;
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == MenuCommands.exitCommand) {
			Mp3Player.instance.quit();
		}
	}
}
