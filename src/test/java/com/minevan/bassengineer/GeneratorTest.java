/*
 * Checks BassLineGenerator's random chord and note choices by building a fresh generator for each
 * case and sampling each pick 200 times into a set, so an assertion on the set holds exactly the
 * outcomes the code can reach. The generator helper resets MainActivity's static resolution and
 * cell list first, so these cases share that static state and must run one at a time. Most picks
 * are made at step 4 of a line with E2 at step 0 and G2 at step 8.
 */
package com.minevan.bassengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class GeneratorTest {

    /**
     * Sets resolution 8 and adds one Cell per space-separated bass token before building the
     * generator. It then passes configure the bass and chord strings twice, the style twice, and
     * 8.
     */
    static BassLineGenerator generator(String style, String bass, String chords, String scale, String root) {
        MainActivity.resolution = 8;
        MainActivity.cells = new ArrayList<>();
        for (String s : bass.split(" ")) MainActivity.cells.add(new Cell(s, "-", "-", false));
        BassLineGenerator g = new BassLineGenerator(null, style);
        g.configure(bass, chords, scale, root, bass, chords, style, style, 8, false);
        return g;
    }

    /**
     * Draws 200 times and keeps only the distinct results, so the expected sets list the reachable
     * choices, not their frequencies. A choice with a very small chance could be missing from 200
     * draws.
     */
    static Set<String> results(Supplier<String> pick) {
        Set<String> out = new HashSet<>();
        for (int k = 0; k < 200; k++) out.add(pick.get());
        return out;
    }

    static Set<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    /**
     * Sixteen steps: E2 at 0, a starred cell at 4, G2 at 8 and hold marks elsewhere. CHORDS sets
     * Em at step 0 for the whole bar.
     */
    static final String BASS = "E2 - - - * - - - G2 - - - - - - -";
    static final String CHORDS = "Em - - - - - - - - - - - - - - -";

    @Test
    public void chordProgressionsFollowTheTableRowOfThePreviousChord() {
        // A chord already written at step 0 is kept. Bar 8 draws from the row of the last chord
        // before it, Dm at step 4, which gives G or F from both the basic and the expert table.
        BassLineGenerator major = generator("BASIC", BASS, "C - - - Dm - - - - - - - - - - -", "Major", "C");
        assertEquals("C", major.basicChordProgression(0).symbol);
        assertEquals("C", major.expertChordProgression(0).symbol);
        assertEquals(set("G", "F"), results(() -> major.basicChordProgression(8).symbol));
        assertEquals(set("G", "F"), results(() -> major.expertChordProgression(8).symbol));

        BassLineGenerator home = generator("BASIC", BASS, "C - - - - - - - - - - - - - - -", "Major", "C");
        // After C the row has five choices and after G it has three. The A minor case after C
        // gives the same five, so the row follows the previous chord, not the key.
        assertEquals(set("G", "F", "Dm", "Em", "Am"), results(() -> home.basicChordProgression(8).symbol));
        BassLineGenerator afterG = generator("BASIC", BASS, "G - - - - - - - - - - - - - - -", "Major", "C");
        assertEquals(set("C", "Am", "Dm"), results(() -> afterG.basicChordProgression(8).symbol));
        BassLineGenerator minorAfterC = generator("EXPERT", BASS, "C - - - - - - - - - - - - - - -", "Minor", "A");
        assertEquals(set("G", "F", "Dm", "Em", "Am"), results(() -> minorAfterC.expertChordProgression(8).symbol));

        // After Am in A minor the row is Dm, F and G. A previous chord with no row, Bm, only
        // yields the rest symbol.
        BassLineGenerator minor = generator("EXPERT", BASS, "Am - - - - - - - - - - - - - - -", "Minor", "A");
        assertEquals(set("Dm", "F", "G"), results(() -> minor.expertChordProgression(8).symbol));
        BassLineGenerator minorAfterBm = generator("EXPERT", BASS, "Bm - - - - - - - - - - - - - - -", "Minor", "A");
        assertEquals(set("-"), results(() -> minorAfterBm.basicChordProgression(8).symbol));

        // chooseChordForBar writes its pick into both mainChords and workingChords at step 8. A
        // style it does not handle gives the rest symbol.
        BassLineGenerator written = generator("EXPERT", BASS, "Am - - - - - - - - - - - - - - -", "Minor", "A");
        String chosen = written.chooseChordForBar(8).symbol;
        assertEquals(chosen, written.mainChords.notes.get(8).symbol);
        assertEquals(chosen, written.workingChords.notes.get(8).symbol);
        written.style = "OTHER";
        assertEquals("-", written.chooseChordForBar(8).symbol);
    }

    @Test
    public void chordNamesShiftAndScaleChords() {
        BassLineGenerator g = generator("BASIC", BASS, CHORDS, "Minor", "E");
        // chordDegreeName counts a semitone offset up from the given chord: 9 above C gives Am, 7
        // gives G and 2 gives Dm. An offset with no scale chord, such as 3 above C or 2 above Am,
        // gives the rest symbol.
        assertEquals("Am", g.chordDegreeName("C", 9));
        assertEquals("G", g.chordDegreeName("C", 7));
        assertEquals("Dm", g.chordDegreeName("C", 2));
        assertEquals("-", g.chordDegreeName("C", 3));
        assertEquals("C", g.chordDegreeName("Am", 3));
        assertEquals("Em", g.chordDegreeName("Am", 7));
        assertEquals("-", g.chordDegreeName("Am", 2));

        // Shifts count semitones up, so A plus 3 is C and B plus 11 is A#. An unknown name shifts
        // as if from C, and a shift of 20 leaves B as it was.
        assertEquals("C", g.shiftNoteName("A", 3));
        assertEquals("A#", g.shiftNoteName("B", 11));
        assertEquals("D", g.shiftNoteName("X", 2));
        assertEquals("B", g.shiftNoteName("B", 20));

        // In E minor the list has six chords and skips the second degree, and building it also
        // sets rootChord. Each row of firsts gives the scale, the root and the expected first
        // chord; an unknown scale starts from its plain root.
        assertEquals(Arrays.asList("Em", "G", "Am", "Bm", "C", "D"), g.buildScaleChords());
        assertEquals("Em", g.rootChord);
        String[][] firsts = {{"Major", "C", "C"}, {"Iwato", "C", "C#"}, {"Chromatic", "E", "Em"}, {"Unknown", "F", "F"}};
        for (String[] f : firsts) {
            assertEquals(f[2], generator("BASIC", BASS, CHORDS, f[0], f[1]).buildScaleChords().get(0));
        }
    }

    @Test
    public void chordTonePicksStayWithinTheIntervalAndFollowTheWeights() {
        BassLineGenerator g = generator("BASIC", BASS, CHORDS, "Minor", "E");
        // With Em at step 4 between E2 and G2, the reachable chord tones are E, G and B from G1 up
        // to E3. The flag narrows this to E2 and G2, and a range of 9 gives E2, G2 and B2.
        assertEquals(set("G1", "B1", "E2", "G2", "B2", "E3"), results(() -> g.pickNote(4, false).text));
        assertEquals(set("E2", "G2"), results(() -> g.pickNote(4, true).text));
        assertEquals(set("E2", "G2", "B2"), results(() -> g.pickNoteInRange(4, false, 9).text));

        // Zeroing the root and fifth weights leaves only thirds, G1 and G2. With the third weight
        // also zero, only G2 remains.
        g.chordRootWeight = 0;
        g.chordFifthWeight = 0;
        assertEquals(set("G1", "G2"), results(() -> g.pickNote(4, false).text));
        g.chordThirdWeight = 0;
        assertEquals(set("G2"), results(() -> g.pickNote(4, false).text));

        // With starred cells at steps 2 and 4 and all three weights zero, the pick at step 2 can
        // only be E3.
        BassLineGenerator starred = generator("BASIC", "E2 - * - * - - - G2 - - - - - - -", CHORDS, "Minor", "E");
        starred.chordRootWeight = 0;
        starred.chordThirdWeight = 0;
        starred.chordFifthWeight = 0;
        assertEquals(set("E3"), results(() -> starred.pickNote(2, false).text));
    }

    @Test
    public void stepPicksTakeTheScaleStepsBesideTheReference() {
        BassLineGenerator g = generator("ADVANCED", BASS, CHORDS, "Minor", "E");
        // The reference is G2 at step 8, whose scale neighbours in E minor are F#2 and A2. A range
        // of 12 gives the same two.
        assertEquals(set("F#2", "A2"), results(() -> g.pickScaleStep(4, false).text));
        assertEquals(set("F#2", "A2"), results(() -> g.pickScaleStepInRange(4, false, 12).text));
        // Passing notes cover every E minor note from D2 to C3. Non-chord tones drop E, G and B,
        // leaving C2, D2, F#2, A2 and C3.
        assertEquals(set("D2", "E2", "F#2", "G2", "A2", "B2", "C3"), results(() -> g.pickPassingNote(4, false, 9).text));
        assertEquals(set("C2", "D2", "F#2", "A2", "C3"), results(() -> g.pickNonChordTone(4, false).text));

        // With E2 and E3 on either side of step 4, every scale step must fit between those two
        // notes.
        BassLineGenerator wide = generator("ADVANCED", "E2 - - - * - - - E3 - - - - - - -", CHORDS, "Minor", "E");
        for (String s : results(() -> wide.pickScaleStep(4, false).text)) {
            assertTrue(s, new Note(s).fitsBetween(new Note("E2"), new Note("E3")));
        }
    }

    @Test
    public void rangeAndGapOctave() {
        BassLineGenerator g = generator("BASIC", BASS, CHORDS, "Minor", "E");
        // The range is D2 to D4 inclusive, so C#2 and D#4 fall just outside it.
        assertTrue(g.isInRange(new Note("D2")));
        assertTrue(g.isInRange(new Note("D4")));
        assertFalse(g.isInRange(new Note("C#2")));
        assertFalse(g.isInRange(new Note("D#4")));

        // With E2 first the result is its octave, 2. With a starred first note it is the second
        // note's octave, so G3 gives 3. Neither note pitched gives 3, and a null first note gives
        // 5.
        assertEquals(2, g.gapOctave(new Note("E2"), new Note("G2")));
        assertEquals(3, g.gapOctave(new Note("*"), new Note("G3")));
        assertEquals(2, g.gapOctave(new Note("E2"), new Note("-")));
        assertEquals(3, g.gapOctave(new Note("*"), new Note("P")));
        assertEquals(5, g.gapOctave(null, new Note("E2")));
    }

    @Test
    public void chooseNoteSwitchesOnStyle() {
        // Step 0 is the starred cell. Each row pairs a style with the octave digits its chord tone
        // may take: BASIC gives 5, ADVANCED 2 or 3, and EXPERT 3. A style the code does not handle
        // writes the rest symbol.
        List<String> chordTones = Arrays.asList("E", "G", "B");
        String[][] styles = {{"BASIC", "5"}, {"ADVANCED", "23"}, {"EXPERT", "3"}};
        for (String[] style : styles) {
            BassLineGenerator g = generator(style[0], "* - - - E2 - - - G2 - - - - - - -", CHORDS, "Minor", "E");
            for (String s : results(() -> g.chooseNote(0).text)) {
                Note n = new Note(s);
                assertTrue(style[0] + " " + s, chordTones.contains(n.letter) && style[1].contains(String.valueOf(n.octave)));
            }
        }
        assertEquals("-", generator("OTHER", BASS, CHORDS, "Minor", "E").chooseNote(4).text);
    }

    @Test
    public void nextChordMustHoldTheBarNotesFromTheFirstStepThatFits() {
        // Each bar note gets its index as its step. Only C holds C2, E2 and G2; once C2 is
        // removed, both C and Em hold E2 and G2.
        Chord bar = new Chord("-");
        for (String s : new String[]{"C2", "E2", "G2"}) {
            Note n = new Note(s);
            n.step = bar.notes.size();
            bar.notes.add(n);
        }
        ArrayList<String> options = new ArrayList<>(Arrays.asList("Am", "C", "Em"));
        assertEquals(set("C"), results(() -> bar.pickNextChord(options).symbol));

        bar.notes.remove(0);
        assertEquals(set("C", "Em"), results(() -> bar.pickNextChord(options).symbol));

        // F2 goes in front and no option holds it, so the pick comes from the notes after it. E2
        // and G2 fit C but not Am.
        Note f = new Note("F2");
        bar.notes.add(0, f);
        bar.notes.get(1).step = 1;
        bar.notes.get(2).step = 2;
        assertEquals(set("C"), results(() -> bar.pickNextChord(new ArrayList<>(Arrays.asList("Am", "C"))).symbol));
    }
}
