/*
 * Exercises MainActivity's playback under Robolectric by filling the bass, chord and type lines,
 * pressing play, and reading back what the note, chord and click SoundPools were asked to play
 * through their shadows. Other tests call PlaybackTask's playNote, playSound, playBassNote,
 * handleProgress and runPlayback directly, or time one pass on the test clock to check the delays.
 * The activity and the tasks share static MainActivity state: pools, cells, volumes, swing flags
 * and soundsLoaded. Tests set that state directly, so its values carry between steps of one test.
 */
package com.minevan.bassengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PlaybackTest extends AppTest {

    /**
     * Fills the three lines in bass, chord, type order; each string holds one space-separated
     * token per cell, so the three should have equal token counts.
     */
    void line(String bass, String chords, String types) {
        setText(R.id.bassline, bass);
        setText(R.id.chordline, chords);
        setText(R.id.typeline, types);
    }

    /**
     * Milliseconds one pass over the line takes on the test clock; PlaybackTask takes its own
     * working time, in real milliseconds, off each delay.
     */
    long onePass() {
        long start = SystemClock.uptimeMillis();
        // runPlayback(false) runs a single pass synchronously, so the clock difference is the
        // summed delay of every cell in the line.
        new PlaybackTask(activity).runPlayback(false);
        return SystemClock.uptimeMillis() - start;
    }

    void settings(String key, Object value) {
        // Booleans go in as booleans and anything else is cast to String, so another type throws
        // ClassCastException. commit() writes synchronously, so the values are stored before the
        // pause/resume that follows.
        if (value instanceof Boolean) PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(key, (Boolean) value).commit();
        else PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(key, (String) value).commit();
    }

    @Test
    public void playPlaysNotesChordsAndClicksAndMovesTheLabels() {
        // Four cells: a tie at cell 2 and two chord rests, so only E2, G2 and B2 and the chords Em
        // and C should sound.
        line("E2 G2 - B2", "Em - - C", "A - - NH");
        click(R.id.playsound);
        ShadowSoundPool notes = shadowOf(MainActivity.notePool);
        assertTrue(notes.wasResourcePlayed(R.raw.e2_1));
        assertTrue(notes.wasResourcePlayed(R.raw.g2_1));
        assertTrue(notes.wasResourcePlayed(R.raw.b2_1));
        assertEquals(1f, notes.getResourcePlaybacks(R.raw.e2_1).get(0).leftVolume, 0.001);
        // The counts here are per-pass totals times 100 passes: four cells give 400 clicks.
        assertEquals(100, notes.getResourcePlaybacks(R.raw.g2_1).size());
        assertTrue(shadowOf(MainActivity.chordPool).wasResourcePlayed(R.raw.chord_e_m_1));
        assertTrue(shadowOf(MainActivity.chordPool).wasResourcePlayed(R.raw.chord_c_1));
        // At the end the labels and highlight sit on the last cell, 3, and the previous cell is no
        // longer highlighted.
        assertEquals(400, shadowOf(MainActivity.clickPool).getResourcePlaybacks(R.raw.click).size());
        assertEquals("B2", text(R.id.playednote));
        assertEquals("C", text(R.id.playedchord));
        assertTrue(MainActivity.cells.get(3).highlighted);
        assertFalse(MainActivity.cells.get(2).highlighted);
        assertEquals("STOP", text(R.id.playsound));
    }

    /**
     * Counts the stop calls each pool gets; every stream id the shadow hands out is 1.
     */
    @Implements(SoundPool.class)
    public static class StopCountingSoundPool extends ShadowSoundPool {
        /**
         * Counts stop calls on this one shadow instance; each pool has its own shadow, so the
         * counts stay separate.
         */
        int stops;

        @Implementation
        protected void stop(int streamID) {
            stops++;
        }
    }

    static int stops(SoundPool pool) {
        // The cast only succeeds in tests configured with StopCountingSoundPool; under the plain
        // shadow it throws ClassCastException.
        return ((StopCountingSoundPool) Shadow.extract(pool)).stops;
    }

    @Test
    @Config(shadows = StopCountingSoundPool.class)
    public void eachStreamIsStoppedOnThePoolThatPlaysIt() {
        line("E2 G2 B2 D3", "Em C G D", "- - - -");
        click(R.id.playsound);
        // Per pass, five chord stops, five click stops and six note stops, over 100 passes. Each
        // pool's count must match, which fails if a stream is stopped on the wrong pool.
        assertEquals(100 * 5, stops(MainActivity.chordPool));
        assertEquals(100 * 5, stops(MainActivity.clickPool));
        assertEquals(100 * 6, stops(MainActivity.notePool));
    }

    @Test
    public void stopCancelsPlayback() {
        // The task is cancelled before it sounds anything, which is why no E2 is recorded
        // afterwards.
        activity.findViewById(R.id.playsound).performClick();
        assertEquals("STOP", text(R.id.playsound));
        click(R.id.playsound);
        assertEquals("PLAY", text(R.id.playsound));
        assertTrue(activity.playTask.cancelled);
        assertTrue(activity.playTask.isCancelled());
        assertFalse(shadowOf(MainActivity.notePool).wasResourcePlayed(R.raw.e2_1));

        PlaybackTask task = new PlaybackTask(activity);
        // A task flagged cancelled before runPlayback starts plays nothing, even with the argument
        // true.
        task.cancelled = true;
        task.runPlayback(true);
        assertFalse(shadowOf(MainActivity.notePool).wasResourcePlayed(R.raw.e2_1));
    }

    @Test
    public void bpmAndSwingSetTheDelays() {
        line("E2", "Em", "-");
        activity.bpmPicker.setValue(60);
        click(R.id.playsound);
        // One cell at 60 BPM is 60000 / 60 / 4 = 250 ms, a sixteenth. The 20 ms tolerance absorbs
        // the working time PlaybackTask subtracts.
        assertEquals(250, onePass(), 20);
        click(R.id.playsound);
        activity.bpmPicker.setValue(120);
        click(R.id.playsound);
        assertEquals(125, onePass(), 20);
        MainActivity.swingLong = true;
        // At 120 BPM the cell is 125 ms. Long swing stretches it to about 4/3, giving 166, and
        // short swing shrinks it to about 2/3, giving 83. The flags are static, so swingShort
        // stays set after this test.
        assertEquals(166, onePass(), 20);
        MainActivity.swingLong = false;
        MainActivity.swingShort = true;
        assertEquals(83, onePass(), 20);
    }

    @Test
    public void melodyHuntRegeneratesTheLineWhilePlaying() {
        settings("melodyhunt", true);
        settings("progressinterval", "400");
        // The pause/resume makes the activity read the two preferences just committed.
        controller.pause().resume();
        setText(R.id.bassline, MainActivity.DEFAULT_BASS + " " + MainActivity.DEFAULT_BASS);
        activity.findViewById(R.id.surprise).performClick();
        String made = text(R.id.bassline);
        runQueued();
        assertNotEquals(made, text(R.id.bassline));
        // Replacing each pitch with N shows that only pitches changed, while rests, ties and token
        // count stayed the same.
        assertEquals(made.replaceAll("[A-G]#?\\d", "N"), text(R.id.bassline).replaceAll("[A-G]#?\\d", "N"));
        assertEquals(32000, shadowOf(MainActivity.clickPool).getResourcePlaybacks(R.raw.click).size());
    }

    @Test
    public void settingsScreenChangesReachFretboardAndPlayback() {
        click(R.id.settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The settings screen is built from the very intent MainActivity started, and its
        // preference fragment sits in android.R.id.content.
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settingsScreen.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference tuning = (ListPreference) fragment.findPreference("tuning2");
        assertEquals("G2", tuning.getValue());
        tuning.setValue("C3");
        ((ListPreference) fragment.findPreference("fretcount")).setValue("12");
        ((ListPreference) fragment.findPreference("resolution")).setValue("8");
        ((CheckBoxPreference) fragment.findPreference("playclicks")).setChecked(false);
        settingsScreen.finish();
        // The changes are checked only after finish and pause/resume, when MainActivity reloads
        // preferences.
        controller.pause().resume();
        assertEquals(12, activity.scoreView.columnCount);
        assertEquals(12, activity.scoreView.calculator.maxFret);
        // With tuning2 set to C3, the open note of row 1 is pitch 48, C3 in MIDI numbering. With
        // 12 frets, pitch 60 then fits at exactly one position.
        assertEquals(48, activity.scoreView.calculator.noteGrid[1][0]);
        assertEquals(1, activity.scoreView.calculator.findPositions(60, "-").size());

        line("E2", "Em", "-");
        click(R.id.playsound);
        assertEquals(250, onePass(), 20);
        // With playclicks unchecked the pass still takes its full 250 ms, but no click is played.
        assertFalse(shadowOf(MainActivity.clickPool).wasResourcePlayed(R.raw.click));
    }

    @Test
    public void noteKeysFallBackAndRestsPlaySilently() {
        PlaybackTask task = new PlaybackTask(activity);
        ShadowSoundPool notes = shadowOf(MainActivity.notePool);
        // With chordVolume 50, a "-" note plays at 0.5.
        MainActivity.chordVolume = 50;
        task.playNote("E2", "-", 1);
        assertEquals(0.5f, notes.getResourcePlaybacks(R.raw.e2_1).get(0).leftVolume, 0.001);
        task.playNote("G2", "NH", 1);
        assertTrue(notes.wasResourcePlayed(R.raw.g2_1));
        task.playNote("E*m", "M", 1);
        task.playNote("C*5", "M", 1);
        // "E*m" and "C*5" with type M fall back to the E2 and C3 samples, which makes two E2
        // playbacks counting the one above. An unknown name like H9 plays nothing and returns -1.
        assertEquals(2, notes.getResourcePlaybacks(R.raw.e2_1).size());
        assertTrue(notes.wasResourcePlayed(R.raw.c3_1));
        assertEquals(-1, task.playNote("H9", "S", 1));
        task.playNote("P", "-", 1);
        // A rest "P" still plays the pause sample, but at volume 0.
        assertEquals(0f, notes.getResourcePlaybacks(R.raw.pause).get(0).leftVolume, 0.001);

        MainActivity.noteVolume = 50;
        task.playSound("Em", 3);
        List<ShadowSoundPool.Playback> chords = shadowOf(MainActivity.chordPool).getResourcePlaybacks(R.raw.chord_e_m_1);
        // With noteVolume 50, a chord plays at 0.35, and the priority argument, 3, is passed
        // through unchanged.
        assertEquals(0.35f, chords.get(0).leftVolume, 0.001);
        assertEquals(3, chords.get(0).priority);
        assertEquals(-1, task.playSound("P", 0));
        assertEquals(-1, task.playBassNote("P", 0));
        MainActivity.bassVolume = 0;
        // bassVolume 0 silences the click sample that playBassNote plays.
        task.playBassNote("click", 0);
        assertEquals(0f, shadowOf(MainActivity.clickPool).getResourcePlaybacks(R.raw.click).get(0).leftVolume, 0.001);
    }

    @Test
    public void progressMovesTheHighlightAndLabels() {
        PlaybackTask task = new PlaybackTask(activity);
        MainActivity.cells.get(15).highlight();
        // The third argument is the cell index as text. Step 0 leaves cell 15 lit. Step 1 clears
        // cells 0 and 15. Step 4 leaves cell 1 lit. Together these pin down which earlier cells
        // each step resets.
        task.handleProgress("E2", "Em", "0");
        assertTrue(MainActivity.cells.get(0).highlighted);
        assertTrue(MainActivity.cells.get(15).highlighted);
        task.handleProgress("-", "-", "1");
        assertTrue(MainActivity.cells.get(1).highlighted);
        assertFalse(MainActivity.cells.get(0).highlighted);
        assertFalse(MainActivity.cells.get(15).highlighted);
        assertEquals("-", text(R.id.playednote));
        task.handleProgress("G2", "C", "4");
        assertEquals("G2", text(R.id.playednote));
        assertEquals("C", text(R.id.playedchord));
        assertTrue(MainActivity.cells.get(4).highlighted);
        assertTrue(MainActivity.cells.get(1).highlighted);
    }

    @Test
    public void onlyTheLastNoteSampleMarksTheSoundsLoaded() {
        ShadowSoundPool notes = shadowOf(MainActivity.notePool);
        // Loading b4_1 does not complete loading; only b5_1, the last note sample, sets
        // soundsLoaded, toasts and replaces the label.
        notes.notifyResourceLoaded(R.raw.b4_1, true);
        assertFalse(MainActivity.soundsLoaded);
        assertEquals("Loading sounds...", text(R.id.soundload));
        notes.notifyResourceLoaded(R.raw.b5_1, true);
        assertTrue(MainActivity.soundsLoaded);
        assertEquals("All sounds loaded.", ShadowToast.getTextOfLatestToast());
        assertNotEquals("Loading sounds...", text(R.id.soundload));
        assertEquals(64, MainActivity.noteSounds.size());
        assertEquals(24, MainActivity.chordSounds.size());
    }
}
