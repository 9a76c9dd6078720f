package fi.bridarex.j2me.mp3player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.uiutils.tabs.TabPage;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Stack;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

/**
 * Starts part 001's real MIDlet in a headless MicroEmulator over a temporary file system, and
 * drives it with key presses.
 */
final class Harness {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/** The phone's root "c/". */
	static Path root;

	static Path start() throws Exception {
		Path home = Files.createTempDirectory("mp3home");
		System.setProperty("user.home", home.toString());
		root = Files.createDirectories(home.resolve(".microemulator/filesystem/c"));
		return root;
	}

	static void launch() throws Exception {
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--impl",
				"org.microemu.cldc.file.FileSystem", "--propertiesjad", "Mp3Player.jad",
				"fi.bridarex.j2me.mp3player.Mp3Player" });
		waitFor(() -> Mp3Player.display.getCurrent() instanceof PlayerTabs);
	}

	/** MPEG-1 Layer III 128 kbit/s 44.1 kHz frames of 26.12 ms, plus an ID3v1 tag when title is given. */
	static void mp3(String path, int frames, String title, String artist, String album) throws IOException {
		byte[] f = new byte[417 * frames + (title == null ? 0 : 128)];
		for (int i = 0; i < frames; i++) {
			f[i * 417] = (byte) 0xFF;
			f[i * 417 + 1] = (byte) 0xFB;
			f[i * 417 + 2] = (byte) 0x90;
			f[i * 417 + 3] = (byte) 0x64;
		}
		if (title != null) {
			int t = 417 * frames;
			System.arraycopy("TAG".getBytes("ISO-8859-1"), 0, f, t, 3);
			String[] fields = { title, artist, album };
			for (int i = 0; i < 3; i++) {
				byte[] b = fields[i].getBytes("ISO-8859-1");
				System.arraycopy(b, 0, f, t + 3 + 30 * i, b.length);
			}
		}
		Path p = root.resolve(path);
		Files.createDirectories(p.getParent());
		Files.write(p, f);
	}

	static PlayerTabs tabs() {
		return (PlayerTabs) Mp3Player.display.getCurrent();
	}

	static Object get(Object o, String name) throws Exception {
		for (Class c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c == Object.class) {
					throw e;
				}
			}
		}
	}

	static void call(Object o, Class owner, String name, Object... args) throws Exception {
		Method m = owner.getDeclaredMethod(name, args.length == 0 ? new Class[0] : new Class[] { int.class });
		m.setAccessible(true);
		try {
			m.invoke(o, args);
		} catch (InvocationTargetException e) {
			// Rethrows what the app threw, so a failing test names it.
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
	}

	/** Presses and releases a key on the current screen. */
	static void press(int key) throws Exception {
		key("keyPressed", key);
		key("keyReleased", key);
	}

	/** Sends keyPressed or keyReleased to the current screen. */
	static void key(String event, int key) throws Exception {
		Object screen = Mp3Player.display.getCurrent();
		Class c = screen.getClass();
		while (!hasKeyMethod(c, event)) {
			c = c.getSuperclass();
		}
		call(screen, c, event, key);
	}

	private static boolean hasKeyMethod(Class c, String name) {
		try {
			c.getDeclaredMethod(name, int.class);
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	static TabPage page(int i) throws Exception {
		return ((TabPage[]) get(tabs(), "pages"))[i];
	}

	static int currentTab() throws Exception {
		return (Integer) get(tabs(), "selectedIndex");
	}

	/** The message of the dialog on top, or null. */
	static String dialog() throws Exception {
		Stack dialogs = (Stack) get(tabs(), "dialogs");
		return dialogs.empty() ? null : ((MessageBox) dialogs.peek()).message;
	}

	static void showTab(int index) throws Exception {
		if (currentTab() == 0 && ((Palette) page(0)).selectedIndex == 4) {
			press(UP); // LEFT and RIGHT work the volume slider
		}
		for (int i = 0; i < 3 && currentTab() != index; i++) {
			press(currentTab() < index ? RIGHT : LEFT);
		}
		assertEquals("tab", index, currentTab());
	}

	static FileBrowserTab files() throws Exception {
		return (FileBrowserTab) page(2);
	}

	/** Shows the Files tab at the root, then enters each directory by FIRE on its entry. */
	static void cd(String... dirs) throws Exception {
		showTab(2);
		FileBrowserTab files = files();
		waitFor(() -> !files.loading);
		while (!files.currentPath.equals("/")) {
			press(SOFT_RIGHT);
			waitFor(() -> !files.loading);
		}
		for (String dir : dirs) {
			select(dir);
			press(FIRE);
			waitFor(() -> !files.loading);
		}
	}

	/** Moves the Files tab's selection to the named entry. */
	static void select(String name) throws Exception {
		FileBrowserTab files = files();
		assertTrue(name, files.entries.contains(name));
		while (files.topIndex + files.selectedIndex > files.entries.indexOf(name)) {
			press(UP);
		}
		while (files.topIndex + files.selectedIndex < files.entries.indexOf(name)) {
			press(DOWN);
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
