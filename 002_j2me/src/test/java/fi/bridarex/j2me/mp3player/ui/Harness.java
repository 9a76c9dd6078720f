package fi.bridarex.j2me.mp3player.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.PlaylistManager;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.mp3player.mp3data.Track;
import fi.bridarex.j2me.uiutils.Dialog;
import fi.bridarex.j2me.uiutils.UiCanvas;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator (headless, file RMS and JSR-75 root c/ under a temporary
 * home) and drives it with key presses through the emulator's display, as a phone's keypad does.
 */
public final class Harness {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	public static Path root;

	/**
	 * c/music holds a.mp3 (12 s) and b.mp3 (3 s), c/bad holds broken.mp3 (no MP3 frame) and
	 * notes.txt, c/empty is empty.
	 */
	public static void start() throws Exception {
		Path home = Files.createTempDirectory("mp3home");
		System.setProperty("user.home", home.toString());
		root = home.resolve(".microemulator/filesystem/c");
		Files.createDirectories(root.resolve("music"));
		Files.createDirectories(root.resolve("bad"));
		Files.createDirectories(root.resolve("empty"));
		Files.write(root.resolve("music/a.mp3"), mp3(460));
		Files.write(root.resolve("music/b.mp3"), mp3(115));
		Files.write(root.resolve("bad/broken.mp3"), "no sound here".getBytes());
		Files.write(root.resolve("bad/notes.txt"), "notes".getBytes());
		launch();
	}

	/** Starts the MIDlet with the statics a fresh VM would have. */
	public static void launch() throws Exception {
		Settings.random = Settings.repeat = Settings.showNames = Settings.useId3Tags = false;
		Settings.allowDuplicates = true;
		Settings.volume = 50;
		((Vector) staticField(Settings.class, "playlistIds")).removeAllElements();
		((Stack) staticField(UiCanvas.class, "dialogStack")).removeAllElements();
		Mp3Player.instance = null;
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "--impl",
				"org.microemu.cldc.file.FileSystem", "--propertiesjad", "Mp3Player.jad",
				"fi.bridarex.j2me.mp3player.Mp3Player" });
		waitFor(() -> Mp3Player.instance != null && Mp3Player.display.getCurrent() instanceof MainTabs);
		Thread.sleep(200);
	}

	/** Quits through Exit's path and starts again, as after switching the phone off and on. */
	public static void restart() throws Exception {
		Mp3Player.instance.exit();
		launch();
	}

	public static boolean running() {
		return Mp3Player.instance != null && MIDletBridge.getCurrentMIDlet() == Mp3Player.instance;
	}

	public static MainTabs tabs() {
		return (MainTabs) Mp3Player.display.getCurrent();
	}

	public static PlaylistManager manager() {
		return playlistTab().playlistManager;
	}

	public static PlayerTab playerTab() {
		return (PlayerTab) ((Object[]) field(tabs(), "pages"))[0];
	}

	public static PlaylistScreen playlistTab() {
		return (PlaylistScreen) ((Object[]) field(tabs(), "pages"))[1];
	}

	public static FileBrowserTab filesTab() {
		return (FileBrowserTab) ((Object[]) field(tabs(), "pages"))[2];
	}

	public static int page() {
		return (Integer) field(tabs(), "currentIndex");
	}

	public static Dialog dialog() {
		return UiCanvas.currentDialog();
	}

	/** Presses and releases each key in turn. */
	public static void keys(int... codes) throws InterruptedException {
		for (int code : codes) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
			sync();
		}
	}

	/** Waits until the emulator's event thread has handled the events queued so far. */
	public static void sync() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Mp3Player.display.callSerially(done::countDown);
		assertTrue("event thread busy", done.await(3, TimeUnit.SECONDS) || !running());
	}

	/** Types keypad digits, e.g. "7667837". */
	public static void digits(String s) throws InterruptedException {
		for (char c : s.toCharArray()) {
			keys(c);
		}
	}

	/** Runs a tab command through the soft keys: the right key or the Options menu. */
	public static void command(String label) throws InterruptedException {
		Command d = (Command) field(tabs(), "defaultCommand");
		if (d != null && d.getLabel().equals(label)) {
			keys(SOFT_RIGHT);
			return;
		}
		Vector items = (Vector) field(tabs(), "menuItems");
		for (int i = 0; i < items.size(); i++) {
			if (((Command) items.elementAt(i)).getLabel().equals(label)) {
				keys(SOFT_LEFT);
				if (items.size() > 1) {
					for (int j = 0; j < i; j++) {
						keys(DOWN);
					}
					keys(FIRE);
				}
				return;
			}
		}
		fail("no command " + label);
	}

	public static void showPage(int index) throws InterruptedException {
		while (page() == 0 && page() != index && playerTab().selectedIndex > 3) {
			keys(UP);
		}
		for (int i = 0; i < 3 && page() != index; i++) {
			keys(RIGHT);
		}
		assertTrue("page " + page() + " dialog " + dialog() + " menu " + field(tabs(), "menuDepth"), page() == index);
		tabs().repaint();
		waitFor(() -> index != 2 || !filesTab().loading);
	}

	/** Goes back to the Files tab's root listing, then opens the folders in turn. */
	public static void openFolders(String... names) throws InterruptedException {
		showPage(2);
		while (!filesTab().currentPath.equals("/") && !filesTab().currentPath.equals("file:///")) {
			command("Back");
			waitFor(() -> !filesTab().loading);
		}
		for (String name : names) {
			selectFile(name);
			keys(FIRE);
			waitFor(() -> !filesTab().loading && filesTab().currentPath.endsWith(name));
		}
	}

	public static void selectFile(String name) throws InterruptedException {
		FileBrowserTab f = filesTab();
		for (int i = 0; i <= f.entries.size() && !name.equals(f.entries.elementAt(f.selectedIndex + f.topIndex)); i++) {
			keys(DOWN);
		}
		assertTrue(name, name.equals(f.entries.elementAt(f.selectedIndex + f.topIndex)));
	}

	/** Waits for the Files tab's message, returns its text and closes it with Ok. */
	public static String confirmMessage() throws InterruptedException {
		waitFor(() -> dialog() instanceof MessageAlert);
		String text = ((MessageAlert) dialog()).text;
		keys(SOFT_LEFT);
		return text;
	}

	/** Moves the Playlist tab's selection to the row whose list or file name is given. */
	public static void selectRow(String name) throws InterruptedException {
		showPage(1);
		PlaylistScreen p = playlistTab();
		for (int i = 0; i <= manager().getQueueSize() && !name.equals(rowName(p.getSelectedIndex())); i++) {
			keys(DOWN);
		}
		assertTrue(name, name.equals(rowName(p.getSelectedIndex())));
	}

	public static String rowName(int index) {
		Track t = manager().getTrack(index);
		return t != null ? t.getFileName() : manager().getPlaylist(index).getName();
	}

	/** Plays a track from the Playlist tab, which then shows the Player tab. */
	public static void play(String name) throws InterruptedException {
		selectRow(name);
		keys(FIRE);
		waitFor(() -> Mp3Player.player.getState() == 0 && page() == 0);
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Reads a field of any visibility, searching the superclasses too. */
	public static Object field(Object o, String name) {
		return read(o.getClass(), o, name);
	}

	public static void setField(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	public static Object staticField(Class<?> c, String name) {
		return read(c, null, name);
	}

	private static Object read(Class<?> c, Object o, String name) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** MPEG-1 Layer III 128 kbit/s 44.1 kHz frames of 26.12 ms each, with zero bodies. */
	public static byte[] mp3(int frames) {
		byte[] f = new byte[417 * frames];
		for (int i = 0; i < frames; i++) {
			f[i * 417] = (byte) 0xFF;
			f[i * 417 + 1] = (byte) 0xFB;
			f[i * 417 + 2] = (byte) 0x90;
			f[i * 417 + 3] = (byte) 0x64;
		}
		return f;
	}
}
