/*
 * Drives the three generating buttons through the real activity and checks the cells and fields:
 * compose fills only "*" cells with E minor notes and keeps its template over two presses, harmony
 * writes E minor chords at bar starts that hold each bar's notes, and surprise keeps rests and
 * holds in every style. E minor follows from the spinner defaults set in onCreate.
 */
package com.minevan.bassengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class GenerateTest extends AppTest {

    /**
     * The letters of E minor as Note spells them, with sharps only.
     */
    static final List<String> E_MINOR = Arrays.asList("E", "F#", "G", "A", "B", "C", "D");
    /**
     * The chords that harmony may place at a bar start.
     */
    static final List<String> E_MINOR_CHORDS = Arrays.asList("Em", "G", "Am", "Bm", "C", "D");

    String[] cellNotes() {
        String[] out = new String[MainActivity.cells.size()];
        for (int i = 0; i < out.length; i++) out[i] = MainActivity.cells.get(i).noteName;
        return out;
    }

    @Test
    public void composeFillsOnlyTheStarCellsWithScaleNotesAndKeepsThem() {
        String typed = "E2 - * - G2 - * - A2 - * - B2 - * -";
        setText(R.id.bassline, typed);
        // The second round presses COMPOSE on the filled line, which has no "*", so it must reuse
        // the kept template.
        for (int round = 0; round < 2; round++) {
            // performClick is not followed by runQueued, so any playback task it starts stays
            // queued and never runs.
            activity.findViewById(R.id.compose).performClick();
            String[] before = typed.split(" ");
            String[] after = cellNotes();
            // The field text must match the rebuilt cells.
            assertEquals(String.join(" ", after), text(R.id.bassline));
            for (int i = 0; i < before.length; i++) {
                if (before[i].equals("*")) {
                    Note n = new Note(after[i]);
                    // The new note must have a pitch and an E minor letter.
                    assertTrue(after[i], n.getMidi() > 0 && E_MINOR.contains(n.letter));
                } else {
                    assertEquals(before[i], after[i]);
                }
            }
        }
        // The template is still the line as it was typed.
        assertEquals(typed, activity.composeLine);
        assertTrue(MainActivity.autoCompose);
        assertFalse(MainActivity.surpriseMe || MainActivity.harmonyMode);
    }

    @Test
    public void harmonyChangesOnlyTheBarChordsToChordsOfTheScale() {
        // Three 16-cell bars, with a "P" inside the middle bar.
        String bass = "E2 - G2 - B2 - - - E3 - - - B2 - - - A2 - - - C3 - - - E3 - - - P - - - "
                + "G2 - B2 - - - D3 - - - B2 - G2 - - -";
        setText(R.id.bassline, bass);
        // The single "Em" is padded with "-", so bars two and three start without a chord, and
        // harmony first fills them with the root.
        setText(R.id.chordline, "Em");
        activity.findViewById(R.id.harmony).performClick();
        assertEquals(bass, text(R.id.bassline));
        for (int i = 0; i < 48; i++) {
            String chord = MainActivity.cells.get(i).chordName;
            // Bar starts are multiples of 16 because resolution keeps its default of 16.
            if (i % 16 == 0) assertTrue(chord, E_MINOR_CHORDS.contains(chord));
            else assertEquals("-", chord);
        }
        // each bar's chord holds the bar's notes, also where the chord line had none
        for (int bar = 0; bar < 48; bar += 16) {
            Chord chord = new Chord(MainActivity.cells.get(bar).chordName);
            for (int i = bar; i < bar + 16; i++) {
                String note = MainActivity.cells.get(i).noteName;
                if (MainActivity.holdsNote(note)) {
                    assertTrue(chord.symbol + " " + note,
                            chord.noteNames.subList(0, 3).contains(new Note(note).letter));
                }
            }
        }
        assertTrue(MainActivity.harmonyMode);
    }

    @Test
    public void surpriseKeepsTheRhythmWithNewScaleNotesInEveryStyle() {
        String bass = "E2 - - - G2 - P - B2 - - - D3 - B2 -";
        // Runs over the first three entries of the style spinner.
        for (int style = 0; style < 3; style++) {
            activity.styleChoice.setSelection(style);
            setText(R.id.bassline, bass);
            activity.findViewById(R.id.surprise).performClick();
            String[] before = bass.split(" ");
            String[] after = cellNotes();
            for (int i = 0; i < before.length; i++) {
                // Rests, "-" and "P", must come back unchanged, so the rhythm stays.
                if (before[i].equals("-") || before[i].equals("P")) {
                    assertEquals(before[i], after[i]);
                } else {
                    assertTrue(after[i], E_MINOR.contains(new Note(after[i]).letter));
                }
            }
            // The chord at cell 0 is expected to stay Em whatever the style.
            assertEquals("Em", MainActivity.cells.get(0).chordName);
        }
        assertTrue(MainActivity.surpriseMe);
        // surpriseMe(true) switched the button to STOP; the playback task stays queued because the
        // click is not followed by runQueued.
        assertEquals("STOP", text(R.id.playsound));
    }
}
