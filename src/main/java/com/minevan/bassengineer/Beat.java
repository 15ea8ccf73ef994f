/*
 * Copies one Cell into the values an evolver reads: an accent when the type token is "A", the
 * token's MIDI number, and the hold flag.
 */
package com.minevan.bassengineer;

/**
 * One cell as the evolvers read it.
 */
public class Beat {

    boolean accent;
    int midi;
    boolean held;
    String symbol;

    public Beat(Cell cell) {
        accent = cell.noteType.equals("A");
        midi = new Note(cell.noteName).getMidi();
        held = cell.tied;
        symbol = cell.noteName;
    }
}
