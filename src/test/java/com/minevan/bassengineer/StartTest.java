/*
 * Checks MainActivity just after start: the default line split into 16 fretboard cells, the score
 * view placed inside the fretboard, the loading label, and the licence dialog. The dialog appears
 * because the licence checker refuses access with code 561, which shows up in licenseStatus. The
 * second test presses the dialog's neutral button and expects the activity to finish.
 */
package com.minevan.bassengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {

    @Test
    public void startShowsDefaultLineOnFretboardAndRefusedLicence() {
        assertEquals(16, MainActivity.cells.size());
        assertEquals("E2", MainActivity.cells.get(0).noteName);
        assertEquals("Em", MainActivity.cells.get(0).chordName);
        assertEquals("A", MainActivity.cells.get(0).noteType);
        // Cell 1 is a tie and cell 4 spans two cells.
        assertTrue(MainActivity.cells.get(1).tied);
        assertEquals("G2", MainActivity.cells.get(4).noteName);
        assertEquals(2, MainActivity.cells.get(4).span);

        View board = activity.findViewById(R.id.fretboard);
        assertEquals(board, activity.scoreView.getParent());
        assertTrue(activity.scoreView.getHeight() > 0);

        assertEquals("Loading sounds...", text(R.id.soundload));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bass line tool - LICENSE CHECK", shadowOf(dialog).getTitle().toString());
        // The dialog cannot be cancelled, so its buttons are the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("NO", MainActivity.licensed);
        assertEquals("DON'T ALLOW - NOT_LICENSED [561]", MainActivity.licenseStatus);
    }

    @Test
    public void exitOnLicenceDialogFinishesTheApp() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        runQueued();
        assertTrue(activity.isFinishing());
    }
}
