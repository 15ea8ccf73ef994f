/*
 * Reads a token into letter, octave and MIDI number and builds a token back from a MIDI number, so
 * that pitches can be compared, transposed and moved along a ScaleInfo's notes. Only sharps are
 * spelled, both ways. Most other fields are slots that keep their defaults here;
 * TabLine.prepareForMeasure sets step and tied.
 */
package com.minevan.bassengineer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One cell of a line: a token such as "E2", "C#3", "-", "P" or "*". Only a letter A-G, an optional
 * '#' and an octave number give a pitch; midi = (octave + 1) * 12 + semitone, so C4 is 60 and E2
 * is 40. Any other token has letter "" and midi 0.
 */
public class Note {

    static final String[] LETTERS = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    /**
     * matches() needs the whole token, so "Bb2" and "E2:" have no pitch; "C-1" has a pitch but
     * midi 0, which is why hasPitch tests the letter and not midi.
     */
    static final Pattern PITCH = Pattern.compile("([A-G]#?)(-?\\d+)");

    String text = "-";
    String letter = "";
    int octave = 0;
    int midi = 0;
    int offset = 0;

    int divisions = 0;
    int span = 0;
    int index = 0;
    int beatLevel = 0;
    int subLevel = 0;
    int value = 0;
    int duration = 0;
    int step = 0;
    boolean tied = false;
    boolean hasNote = false;
    boolean chordActive = false;
    Chord chord = null;
    ArrayList<Chord> chordChanges = new ArrayList<>();
    Note previous = null;
    Note next = null;
    String lastText = "-";
    String lastSymbol = "-";
    ArrayList<Note> candidates = new ArrayList<>();
    int posX = 0;
    int posY = 0;
    int spanWidth = 0;

    public Note(String text) {
        setText(text);
        // offset is copied once here; a later setText changes midi but not offset.
        offset = midi;
    }

    public Note(String text, int divisions) {
        this(text);
        this.divisions = divisions;
    }

    public Note(int midi) {
        // floorMod and floorDiv keep negatives right: 40 gives "E2", 61 gives "C#4", and -1 gives
        // "B-2", which reads back as -1.
        this(LETTERS[Math.floorMod(midi, 12)] + (Math.floorDiv(midi, 12) - 1));
    }

    /**
     * Re-reads the token; offset keeps the pitch the note was created with.
     */
    void setText(String text) {
        this.text = text;
        Matcher m = PITCH.matcher(text);
        if (m.matches()) {
            letter = m.group(1);
            octave = Integer.parseInt(m.group(2));
            midi = (octave + 1) * 12 + Arrays.asList(LETTERS).indexOf(letter);
        } else {
            letter = "";
            octave = 0;
            midi = 0;
        }
    }

    boolean hasPitch() {
        return !letter.isEmpty();
    }

    int getMidi() {
        return midi;
    }

    /**
     * Semitones from this note up to o; 1000 when either has no pitch or o is null.
     */
    int intervalTo(Note o) {
        // 1000 is far beyond any interval between two notes in C0..B8 (at most 107), so callers
        // can tell it apart.
        if (o == null || !hasPitch() || !o.hasPitch()) return 1000;
        return o.midi - midi;
    }

    boolean fitsBetween(Note a, Note b) {
        if (a == null || b == null || !hasPitch() || !a.hasPitch() || !b.hasPitch()) return false;
        // Inclusive in either order: E2 fits between G2 and C2, and also between E2 and E2.
        return midi >= Math.min(a.midi, b.midi) && midi <= Math.max(a.midi, b.midi);
    }

    /**
     * The nearest scale note below (dir -1) or above (dir 1) this pitch, or "-" when there is none.
     */
    Note stepOnScale(ScaleInfo s, int dir) {
        Note out = new Note("-");
        if (!hasPitch()) return out;
        // The notes must be ascending, as ScaleInfo builds them: in E minor, E2 goes up to F#2 and
        // down to D2, and dir 0 always gives "-".
        for (Note n : s.notes) {
            if (dir < 0 && n.midi < midi) out = n;
            if (dir > 0 && n.midi > midi) return n;
        }
        return out;
    }

    Note transpose(int semitones) {
        // Goes through Note(int), so the result is spelled with sharps.
        return new Note(midi + semitones);
    }
}
