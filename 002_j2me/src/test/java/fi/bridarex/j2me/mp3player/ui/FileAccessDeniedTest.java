/*
 * Refuses file listings through a security manager, then checks that the access dialog appears and
 * that Exit quits and saves the volume.
 */
package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.Settings;

import java.security.Permission;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** A phone that refuses the file listing: the dialog offers only Exit, and Exit quits. */
public class FileAccessDeniedTest {

	@Test
	public void deniedListingShowsTheAccessDialogWhoseExitQuits() throws Exception {
		start();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkRead(String file) {
				// Only reads made from inside java.io.File.list are refused, so other file reads
				// still work.
				if (Arrays.toString(new Throwable().getStackTrace()).contains("java.io.File.list")) {
					throw new SecurityException("no access to " + file);
				}
			}
		});
		try {
			keys(LEFT);
			tabs().repaint();
			waitFor(() -> dialog() != null);
		} finally {
			// Removed in finally so the refusal ends even if the dialog never comes.
			System.setSecurityManager(null);
		}
		assertTrue(((MessageAlert) dialog()).text.startsWith("You need to allow access to file system!"));
		Settings.volume = 40;
		keys(SOFT_RIGHT);
		assertFalse(running());
		assertEquals(40, RecordStore.openRecordStore("mp3settings", false).getRecord(1)[3]);
	}
}
