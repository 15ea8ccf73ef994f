/*
 * Exercises the model classes on their own: Note pitch parsing and arithmetic, ScaleInfo note
 * lists, TabLine and BassLine linking, Chord spelling and FretboardMap lookups. Cases set
 * MainActivity's static cells, resolution, fret count and tunings before building these objects.
 * The span case puts resolution back to 16 when it ends, because those statics carry over between
 * cases.
 */
package com.minevan.bassengineer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    static ArrayList<String> texts(ArrayList<Note> notes) {
        ArrayList<String> out = new ArrayList<>();
        for (Note n : notes) out.add(n.text);
        return out;
    }

    /**
     * Rebuilds the static cell list with one Cell per token before the BassLine is made, because
     * the line writes spans back into those cells.
     */
    static BassLine line(String bass, int divisions) {
        MainActivity.cells = new ArrayList<>();
        for (String s : bass.split(" ")) MainActivity.cells.add(new Cell(s, "-", "-", false));
        return new BassLine(bass, divisions);
    }

    @Test
    public void noteReadsPitchOnlyFromLetterSharpAndOctave() {
        // MIDI numbers follow 12 × (octave + 1) + semitone, so E2 is 12×3+4 = 40 and C4 is 60.
        // Tokens without a letter-and-octave pitch read as 0 with an empty letter.
        Note e2 = new Note("E2");
        assertEquals("E", e2.letter);
        assertEquals(40, e2.getMidi());
        assertEquals(49, new Note("C#3").getMidi());
        assertEquals(60, new Note("C4").getMidi());
        for (String rest : new String[]{"-", "P", "*", "Em"}) {
            assertEquals(0, new Note(rest).getMidi());
            assertEquals("", new Note(rest).letter);
        }
        // The int constructor goes the other way: 3 gives octave -1, which parses back to 3.
        assertEquals("E2", new Note(40).text);
        assertEquals("C#4", new Note(61).text);
        assertEquals("D#-1", new Note(3).text);
        assertEquals(3, new Note("D#-1").getMidi());

        // setText changes the pitch to 43, but offset keeps the 40 set at construction.
        e2.setText("G2");
        assertEquals(43, e2.getMidi());
        assertEquals(40, e2.offset);
    }

    @Test
    public void noteIntervalsStepsAndTransposition() {
        Note e2 = new Note("E2");
        // intervalTo gives signed semitones from this note to the other. The value 1000 marks a
        // pair where either side has no pitch or is null.
        assertEquals(3, e2.intervalTo(new Note("G2")));
        assertEquals(-4, e2.intervalTo(new Note("C2")));
        assertEquals(1000, e2.intervalTo(new Note("-")));
        assertEquals(1000, new Note("*").intervalTo(e2));
        assertEquals(1000, e2.intervalTo(null));

        // fitsBetween includes both ends and accepts the two bounds in either order.
        assertTrue(new Note("G2").fitsBetween(new Note("A2"), e2));
        assertTrue(e2.fitsBetween(e2, new Note("A2")));
        assertFalse(new Note("B2").fitsBetween(e2, new Note("A2")));

        ScaleInfo eMinor = new ScaleInfo("Minor", "E");
        // F2 is not in E minor, so a step down lands on E2 and a step up on F#2. A rest stays a
        // rest, and stepping below C0, the lowest scale note, gives the rest symbol.
        assertEquals("E2", new Note("F2").stepOnScale(eMinor, -1).text);
        assertEquals("F#2", new Note("F2").stepOnScale(eMinor, 1).text);
        assertEquals("D2", e2.stepOnScale(eMinor, -1).text);
        assertEquals("-", new Note("-").stepOnScale(eMinor, 1).text);
        assertEquals("-", new Note("C0").stepOnScale(eMinor, -1).text);

        // transpose moves by semitones and spells with sharps: E2 plus 7 is B2 and minus 1 is D#2.
        assertEquals("B2", e2.transpose(7).text);
        assertEquals("D#2", e2.transpose(-1).text);
    }

    @Test
    public void scalesHoldTheirNotesFromOctaveZeroToEight() {
        ScaleInfo eMinor = new ScaleInfo("Minor", "E");
        // Seven notes per octave over octaves 0 to 8 gives 63, running from C0 to B8.
        assertEquals(63, eMinor.notes.size());
        assertEquals("C0", eMinor.notes.get(0).text);
        assertEquals("B8", eMinor.notes.get(62).text);
        assertTrue(texts(eMinor.notes).containsAll(Arrays.asList("E2", "F#2", "G2", "A2", "B2", "C3", "D3")));
        assertFalse(texts(eMinor.notes).contains("F2"));

        HashSet<String> letters = new HashSet<>();
        for (Note n : new ScaleInfo("Minor Pentatonic", "A").notes) letters.add(n.letter);
        assertEquals(new HashSet<>(Arrays.asList("A", "C", "D", "E", "G")), letters);

        // An unknown scale name yields the same notes as Major.
        assertEquals(texts(new ScaleInfo("Major", "D").notes), texts(new ScaleInfo("Unknown", "D").notes));
    }

    @Test
    public void tabLineLinksChordsAndCollectsTheNotesUnderThem() {
        // prepare links each cell to the nearest chord before and after it. The rest P at step 7
        // still points back to C, and nothing follows C, so step 5 has no next chord.
        TabLine tab = new TabLine("Em - - - C - - P", 8);
        tab.prepare();
        assertNull(tab.notes.get(0).previousChord);
        assertSame(tab.notes.get(0), tab.notes.get(2).previousChord);
        assertSame(tab.notes.get(4), tab.notes.get(2).nextChord);
        assertSame(tab.notes.get(4), tab.notes.get(7).previousChord);
        assertNull(tab.notes.get(5).nextChord);

        // prepareForMeasure gathers each chord's bass notes and numbers them from 0 within that
        // chord, so B2 is step 2 under Em and A2 is step 0 under C. E2 is tied because a hold mark
        // follows it; G2 is not.
        BassLine track = line("E2 - G2 B2 A2 - - -", 8);
        track.applyChords(tab);
        tab.prepareForMeasure(track);
        assertEquals(Arrays.asList("E2", "G2", "B2"), texts(tab.notes.get(0).notes));
        assertEquals(Arrays.asList("A2"), texts(tab.notes.get(4).notes));
        assertEquals(2, track.notes.get(3).step);
        assertEquals(0, track.notes.get(4).step);
        assertTrue(track.notes.get(0).tied);
        assertFalse(track.notes.get(2).tied);

        // Running it again still leaves three notes under Em, so notes are not collected twice.
        tab.prepareForMeasure(track);
        assertEquals(3, tab.notes.get(0).notes.size());
    }

    @Test
    public void bassLineSpansLevelsChainsChordsAndLabels() {
        MainActivity.resolution = 8;
        BassLine track = line("E2 - G2 B2 A2 - - -", 8);
        TabLine tab = new TabLine("Em - - - C - - -", 8);
        track.applyChords(tab);

        // A span counts a note's own cell plus its hold marks, and -1 marks a hold cell. Each span
        // is copied into the matching static cell.
        assertEquals(2, track.notes.get(0).span);
        assertEquals(-1, track.notes.get(1).span);
        assertEquals(4, track.notes.get(4).span);
        assertEquals(4, MainActivity.cells.get(4).span);

        // Durations differ from spans: E2 spans 2 cells yet has duration 8, and B2 has duration 0.
        assertEquals(8, track.notes.get(0).duration);
        assertEquals(2, track.notes.get(2).duration);
        assertEquals(0, track.notes.get(3).duration);
        assertEquals(4, track.notes.get(4).duration);

        // next skips hold cells and wraps from the last note, A2, back to E2. previous does not
        // wrap, so E2 has none.
        assertSame(track.notes.get(2), track.notes.get(0).next);
        assertSame(track.notes.get(0), track.notes.get(2).previous);
        assertSame(track.notes.get(4), track.notes.get(3).next);
        assertSame(track.notes.get(0), track.notes.get(4).next);
        assertNull(track.notes.get(0).previous);
        assertFalse(track.notes.get(1).hasNote);

        // Only a note at a chord change lists that chord. B2 under Em still keeps the chord, but
        // chordActive is false.
        assertEquals(Arrays.asList(tab.notes.get(0)), track.notes.get(0).chordChanges);
        assertEquals(Arrays.asList(tab.notes.get(4)), track.notes.get(4).chordChanges);
        assertSame(tab.notes.get(0), track.notes.get(3).chord);
        assertFalse(track.notes.get(3).chordActive);

        // Hold cells carry the text and letter of the note they continue, so step 7 reports A.
        assertEquals("E2", track.notes.get(1).lastText);
        assertEquals("E", track.notes.get(1).lastSymbol);
        assertEquals("A", track.notes.get(7).lastSymbol);
        // Sets the shared resolution back to 16 for the cases that run later.
        MainActivity.resolution = 16;
    }

    @Test
    public void starredTokensBecomeNotesAndColonTokensRests() {
        // E*m becomes E2 and C*5 becomes C3, while the colon token a:1 becomes a rest.
        BassLine track = line("E*m C*5 a:1", 4);
        assertEquals("E2", track.notes.get(0).text);
        assertEquals("C3", track.notes.get(1).text);
        assertEquals("-", track.notes.get(2).text);
    }

    @Test
    public void chordQualitiesAndNoteNames() {
        // The one-argument constructor spells a plain C as four notes, C E G B, while Chord("C",
        // 0) gives the triad. That triad has no fourth note, so getNote3 on Em with 0 is empty.
        Chord am7 = new Chord("Am7");
        assertEquals("MINOR7", am7.quality);
        assertEquals(Arrays.asList("A", "C", "E", "G"), am7.noteNames);
        assertEquals(Arrays.asList("C", "E", "G", "B"), new Chord("C").noteNames);
        assertEquals(Arrays.asList("C", "E", "G"), new Chord("C", 0).noteNames);
        Chord fsm = new Chord("F#m", 3);
        assertEquals("F#", fsm.root);
        assertEquals("MINOR", fsm.quality);
        assertEquals(Arrays.asList("F#", "A", "C#"), fsm.noteNames);
        assertEquals("DOMINANT", new Chord("G7").quality);
        assertEquals(Arrays.asList("G", "B", "D", "F"), new Chord("G7").noteNames);
        assertEquals("MAJOR7", new Chord("CM7").quality);
        assertEquals("", new Chord("-").getNote0());
        assertEquals("", new Chord("Em", 0).getNote3());

        // setSymbol respells the notes for the new chord.
        Chord bar = new Chord("Em", 0);
        bar.setSymbol("D");
        assertEquals(Arrays.asList("D", "F#", "A"), bar.noteNames);

        // semitonesFrom counts up from the given root to this chord's root, wrapping at 12: A to C
        // is 3 and C to A is 9.
        assertEquals(3, new Chord("C").semitonesFrom("A"));
        assertEquals(9, new Chord("A").semitonesFrom("C"));
        assertEquals(0, new Chord("E").semitonesFrom("E"));
        assertEquals(4, new Chord("E").semitonesFrom("Bb"));
    }

    @Test
    public void fretboardPositionsNearestBarreAndModes() {
        // Strings 2 to 5 are tuned to G2, D2, A1 and E1, and strings 1 and 6 are left empty.
        MainActivity.fretCount = 24;
        MainActivity.tuning1 = "-";
        MainActivity.tuning2 = "G2";
        MainActivity.tuning3 = "D2";
        MainActivity.tuning4 = "A1";
        MainActivity.tuning5 = "E1";
        MainActivity.tuning6 = "-";
        FretboardMap map = new FretboardMap();

        // Positions are {string index, fret}, with the index one less than the tuning number. G2
        // (MIDI 43) is open on index 1, at fret 5 on D2 (38 + 5) and at fret 15 on E1 (28 + 15).
        // MIDI 20 is below every open string.
        ArrayList<int[]> g2 = map.findPositions(43, "-");
        assertEquals(4, g2.size());
        assertArrayEquals(new int[]{1, 0}, g2.get(0));
        assertArrayEquals(new int[]{2, 5}, g2.get(1));
        assertArrayEquals(new int[]{4, 15}, g2.get(3));
        assertTrue(map.findPositions(20, "-").isEmpty());

        // nearestPosition picks the playable spot closest to the given one and returns {-1, -1}
        // when there is none. MIDI 100 is beyond fret 24 on G2 (43 + 24 = 67).
        assertArrayEquals(new int[]{4, 15}, map.nearestPosition(43, new int[]{4, 14}, "-"));
        assertArrayEquals(new int[]{-1, -1}, map.nearestPosition(100, new int[]{1, 1}, "-"));
        assertArrayEquals(new int[]{2, 5}, map.nearestOf(g2, new int[]{2, 4}));

        // In NH mode only fret 12 is found, so 55 is found and 43 is not. S mode drops the
        // open-string position, leaving three.
        assertEquals(1, map.findPositions(55, "NH").size());
        assertArrayEquals(new int[]{1, 12}, map.findPositions(55, "NH").get(0));
        assertTrue(map.findPositions(43, "NH").isEmpty());
        assertEquals(3, map.findPositions(43, "S").size());
        assertArrayEquals(new int[]{2, 5}, map.findPositions(43, "S").get(0));

        // Shapes are string/fret pairs: {2, 2, 1, 4} sounds D2 + 2 = 40 and G2 + 4 = 47, as does
        // {4, 12, 3, 14} on E1 and A1. A plain note such as E2 gives a single pair.
        ArrayList<int[]> barre = map.findChordShapes("E*", "-");
        assertArrayEquals(new int[]{2, 2, 1, 4}, barre.get(0));
        assertArrayEquals(new int[]{4, 12, 3, 14}, barre.get(2));
        assertArrayEquals(new int[]{2, 2, 1, 4}, map.findChordShapes("E*", "NH").get(0));
        assertArrayEquals(new int[]{2, 2}, map.findChordShapes("E2", "-").get(0));
    }
}
