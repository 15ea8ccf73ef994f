/*
 * Turns a chord line into one Chord per token tagged with its cell index, links every cell to the
 * real chords around it, and hands each chord the pitched track notes that sound under it.
 * prepareForMeasure relies on each note's chord already being set.
 */
package com.minevan.bassengineer;

import java.util.ArrayList;

/**
 * The chord line: one Chord per space-separated symbol, "-" where no chord starts.
 */
public class TabLine {

    ArrayList<Chord> notes = new ArrayList<>();
    int divisions;

    public TabLine(String chords, int divisions) {
        this.divisions = divisions;
        // Splits on single spaces, so two spaces in a row give an empty symbol.
        String[] symbols = chords.split(" ");
        for (int i = 0; i < symbols.length; i++) {
            notes.add(new Chord(symbols[i], i));
        }
    }

    static boolean isReal(Chord c) {
        return !c.symbol.equals("-") && !c.symbol.equals("P");
    }

    /**
     * Links each cell to the last real chord before it and the first one after it.
     */
    void prepare() {
        // For "Em - - G", cells 1 to 3 get Em as previousChord and cells 0 to 2 get G as
        // nextChord; a real chord never links to itself.
        Chord last = null;
        for (Chord c : notes) {
            c.previousChord = last;
            if (isReal(c)) last = c;
        }
        Chord following = null;
        for (int i = notes.size() - 1; i >= 0; i--) {
            notes.get(i).nextChord = following;
            if (isReal(notes.get(i))) following = notes.get(i);
        }
    }

    /**
     * Gives each chord the track notes that sound under it, in order; a note's step is its place
     * there, and a note is tied when it holds into the next cell.
     */
    void prepareForMeasure(BassLine track) {
        // The lists are cleared first, so a second call does not add the notes twice.
        for (Chord c : notes) c.notes.clear();
        for (Note n : track.notes) {
            n.tied = n.span > 1;
            if (n.hasPitch() && n.chord != null) {
                n.step = n.chord.notes.size();
                n.chord.notes.add(n);
            }
        }
    }
}
