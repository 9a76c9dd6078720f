/*
 * Runs the player with directory listings refused, checks the access dialog text, and expects Exit
 * to have saved Settings.volume.
 */
package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.Settings;

import java.security.Permission;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** A file system that refuses the listing: the dialog offers only Exit, and Exit quits. */
public class FileAccessDeniedTest {

	@Test
	public void deniedListingShowsTheAccessDialogWhoseExitQuits() throws Exception {
		start();
		// Allows every permission except reading a path ending in "filesystem" while
		// File.listFiles is on the stack.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkRead(String file) {
				if (file.endsWith("filesystem") && Arrays.toString(new Throwable().getStackTrace()).contains("java.io.File.listFiles")) {
					throw new SecurityException("no access to " + file);
				}
			}
		});
		launch();
		waitFor(() -> dialog() != null);
		assertEquals("You need to allow access to file system!", dialog());
		press(SOFT_LEFT);
		assertNotNull(dialog());
		Settings.volume = 40;
		press(SOFT_RIGHT); // Exit
		RecordStore rs = RecordStore.openRecordStore("mp3settings", false);
		// writeInt is big-endian, so a volume of 40 sits in the fourth and last byte of the
		// record.
		assertEquals(40, rs.getRecord(1)[3]);
		rs.closeRecordStore();
	}
}
