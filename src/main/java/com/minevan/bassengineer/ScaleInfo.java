/*
 * Builds, from a scale name and a root letter, the ascending list of every pitch from C0 (midi 12)
 * to B8 (midi 119) whose distance above the root, mod 12, is one of the scale's steps. INTERVALS
 * maps each name to its semitone steps above the root, starting at 0. Lookups are exact and
 * case-sensitive, so "Hungarian minor" must be spelled just that way to be found.
 */
package com.minevan.bassengineer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A scale by name and root: notes holds every note of it from octave 0 through 8, lowest first.
 * Names that BassLineGenerator.buildScaleChords does not know are Major, as there.
 */
public class ScaleInfo {

    static final HashMap<String, int[]> INTERVALS = new HashMap<>();

    static {
        INTERVALS.put("Major", new int[]{0, 2, 4, 5, 7, 9, 11});
        INTERVALS.put("Major Pentatonic", new int[]{0, 2, 4, 7, 9});
        INTERVALS.put("Minor", new int[]{0, 2, 3, 5, 7, 8, 10});
        INTERVALS.put("Minor Pentatonic", new int[]{0, 3, 5, 7, 10});
        INTERVALS.put("Melodic Minor", new int[]{0, 2, 3, 5, 7, 9, 11});
        INTERVALS.put("Melodic Minor Asc", new int[]{0, 2, 3, 5, 7, 9, 11});
        INTERVALS.put("Blues", new int[]{0, 3, 5, 6, 7, 10});
        INTERVALS.put("Chromatic", new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11});
        INTERVALS.put("Dorian", new int[]{0, 2, 3, 5, 7, 9, 10});
        INTERVALS.put("Phrygian", new int[]{0, 1, 3, 5, 7, 8, 10});
        INTERVALS.put("Lydian", new int[]{0, 2, 4, 6, 7, 9, 11});
        INTERVALS.put("Mixolydian", new int[]{0, 2, 4, 5, 7, 9, 10});
        INTERVALS.put("Locrian", new int[]{0, 1, 3, 5, 6, 8, 10});
        INTERVALS.put("Harmonics", new int[]{0, 3, 4, 5, 7, 9});
        INTERVALS.put("Persian", new int[]{0, 1, 4, 5, 6, 8, 11});
        INTERVALS.put("Neapolitan Minor", new int[]{0, 1, 3, 5, 7, 8, 11});
        INTERVALS.put("Neapolitan Major", new int[]{0, 1, 3, 5, 7, 9, 11});
        INTERVALS.put("Istrian", new int[]{0, 1, 3, 4, 6, 7});
        INTERVALS.put("Iwato", new int[]{0, 1, 5, 6, 10});
        INTERVALS.put("Insen", new int[]{0, 1, 5, 7, 10});
        INTERVALS.put("In", new int[]{0, 1, 5, 7, 8});
        INTERVALS.put("Hirajoshi", new int[]{0, 2, 3, 7, 8});
        INTERVALS.put("Hungarian minor", new int[]{0, 2, 3, 6, 7, 8, 11});
        INTERVALS.put("Flamenco", new int[]{0, 1, 4, 5, 7, 8, 10});
        INTERVALS.put("Algerian", new int[]{0, 2, 3, 6, 7, 8, 11});
        INTERVALS.put("Enigmatic", new int[]{0, 1, 4, 6, 8, 10, 11});
        INTERVALS.put("Half diminished", new int[]{0, 2, 3, 5, 6, 8, 10});
        INTERVALS.put("Tritone", new int[]{0, 1, 4, 6, 7, 10});
        INTERVALS.put("Prometheus", new int[]{0, 2, 4, 6, 9, 10});
        INTERVALS.put("Ukrainian Dorian", new int[]{0, 2, 3, 6, 7, 9, 10});
        INTERVALS.put("Acoustic", new int[]{0, 2, 4, 6, 7, 9, 10});
        INTERVALS.put("MajorJ", new int[]{0, 2, 3, 4, 5, 7, 9, 10, 11});
        INTERVALS.put("MinorJ", new int[]{0, 1, 2, 3, 5, 6, 7, 8, 10});
    }

    String name;
    String root;
    ArrayList<Note> notes = new ArrayList<>();

    public ScaleInfo(String name, String root) {
        this.name = name;
        this.root = root;
        int[] steps = INTERVALS.containsKey(name) ? INTERVALS.get(name) : INTERVALS.get("Major");
        List<String> letters = Arrays.asList(Note.LETTERS);
        // The root must be spelled as in Note.LETTERS; any other text gives -1, and the scale is
        // then built on B, since every degree shifts up by one.
        int rootIndex = letters.indexOf(root);
        // C0 is midi 12 and B8 is midi 119.
        for (int midi = 12; midi <= 119; midi++) {
            // For root E (index 4) in Minor, E2 (40) is degree 0 and kept, F2 (41) is degree 1 and
            // skipped, and F#2 (42) is degree 2 and kept.
            int degree = Math.floorMod(midi - rootIndex, 12);
            // Each step array has distinct values, so a pitch is added at most once, and since
            // midi rises the list stays ascending, which Note.stepOnScale needs.
            for (int s : steps) {
                if (s == degree) notes.add(new Note(midi));
            }
        }
    }
}
