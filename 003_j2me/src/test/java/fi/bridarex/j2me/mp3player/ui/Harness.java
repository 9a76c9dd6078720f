package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.uiutils.SoftKeyCanvas;
import fi.bridarex.j2me.uiutils.tabs.TabPage;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the real MIDlet in MicroEmulator (headless, file RMS, a temporary file system with root c/)
 * and drives it with key presses through the emulator's display.
 */
public final class Harness {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	public static Path music;
	static final String[] ARGS = { "--usesystemclassloader", "--rms", "file", "--impl",
			"org.microemu.cldc.file.FileSystem", "--propertiesjad", "Mp3Player.jad",
			"fi.bridarex.j2me.mp3player.Mp3Player" };

	/** Makes a fresh home whose root c/ holds the folder music/. */
	public static void prepare() throws Exception {
		Path home = Files.createTempDirectory("mp3home");
		System.setProperty("user.home", home.toString());
		music = Files.createDirectories(home.resolve(".microemulator/filesystem/c/music"));
	}

	public static void launch() throws Exception {
		Headless.main(ARGS);
		sync();
	}

	/** MPEG-1 Layer III frames of 26.12 ms with zero bodies, then an ID3v1 tag if one is given. */
	public static byte[] mp3(int frames, String... tag) {
		byte[] f = new byte[417 * frames + (tag.length > 0 ? 128 : 0)];
		for (int i = 0; i < frames; i++) {
			f[i * 417] = (byte) 0xFF; f[i * 417 + 1] = (byte) 0xFB; f[i * 417 + 2] = (byte) 0x90; f[i * 417 + 3] = (byte) 0x64;
		}
		if (tag.length > 0) {
			int t = 417 * frames;
			f[t] = 'T'; f[t + 1] = 'A'; f[t + 2] = 'G';
			for (int i = 0; i < tag.length; i++)
				for (int j = 0; j < tag[i].length(); j++)
					f[t + 3 + 30 * i + j] = (byte) tag[i].charAt(j);
		}
		return f;
	}

	public static MainScreen screen() {
		return (MainScreen) Mp3Player.display.getCurrent();
	}

	/**
	 * Waits until the display has handled every event queued so far, and then those that these
	 * queued in turn (a setCurrent is one).
	 */
	public static void sync() throws InterruptedException {
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			Mp3Player.display.callSerially(done::countDown);
			assertTrue(done.await(5, TimeUnit.SECONDS));
		}
	}

	/** Presses and releases each key, as the phone does. */
	public static void keys(int... codes) throws InterruptedException {
		for (int code : codes) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
			sync();
		}
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	/** On the Files tab: waits for the listing, moves to the named entry and presses FIRE. */
	public static void open(String name) throws Exception {
		FileBrowser b = (FileBrowser) tab(2);
		waitFor(() -> !b.loading && b.entries.contains(name));
		while (!name.equals(b.entries.elementAt(b.selectedIndex + b.topIndex)))
			keys(DOWN);
		keys(FIRE);
	}

	/** Opens the left-key menu and runs the command with this label. */
	public static void menu(String label) throws Exception {
		keys(SOFT_LEFT);
		java.util.Vector<?> commands = (java.util.Vector<?>) field(screen(), "commands");
		for (int i = 0; !((javax.microedition.lcdui.Command) commands.elementAt(i)).getLabel().equals(label); i++)
			keys(DOWN);
		keys(FIRE);
	}

	/** The text of the dialog on top, or null. */
	public static String dialog() {
		Object top = SoftKeyCanvas.currentScreen();
		return top instanceof MessageDialog ? ((MessageDialog) top).message : null;
	}

	public static TabPage tab(int i) throws Exception {
		return ((TabPage[]) field(screen(), "tabPages"))[i];
	}

	public static boolean selected(int i) throws Exception {
		return screen().isSelected(tab(i));
	}

	public static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f.get(o);
				}
		throw new NoSuchFieldException(name);
	}
}
