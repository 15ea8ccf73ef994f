/*
 * Holds one column of the bass, type and chord lines as MainActivity.setLines builds it, with the
 * hold flag and span worked out there; highlight and unhighlight only flip the flag that ScoreView
 * draws by.
 */
package com.minevan.bassengineer;

/**
 * One cell of the line on the main screen: its bass, type and chord tokens. ScoreView draws a
 * highlighted cell in red.
 */
public class Cell {

    String noteName;
    String noteType;
    String chordName;
    /**
     * A "-" cell that holds the note before it (not a pause).
     */
    boolean tied;
    boolean highlighted = false;
    /**
     * Counts the cells from this one up to the next bass token that isn't "-"; setLines turns "E2
     * - - G2" into spans 3, 2, 1, 1.
     */
    int span = 1;
    int posX = 0;
    int posY = 0;
    int spanWidth = 0;
    int duration = 0;

    public Cell(String noteName, String noteType, String chordName, boolean tied) {
        this.noteName = noteName;
        this.noteType = noteType;
        this.chordName = chordName;
        this.tied = tied;
    }

    void highlight() {
        highlighted = true;
    }

    void unhighlight() {
        highlighted = false;
    }
}
