/*
 * Parses a chord symbol into root, quality, semitone intervals and note letters, and picks a next
 * chord whose notes fit the notes already placed. Both constructors and setSymbol share one parse:
 * the root comes from the first character plus any '#', the quality from substrings, the intervals
 * from the quality, and noteNames from transposing rootNote. getNote0 to getNote3 read noteNames
 * and return "" when a note is missing, and pickNextChord compares through them.
 */
package com.minevan.bassengineer;

import java.util.ArrayList;
import java.util.Random;

public class Chord {

    String symbol = "";
    String quality = "";
    int noteCount = 3;
    String root = "";    //C, C#, D, D#, E, F, F#, G, G#, A, A#, B
    Note rootNote = null;
    int offset = 0;
    int weight = 1;
    int hits = 0;
    int misses = 0;
    int errors = 0;
    int matches = 0;
    Chord nextChord;
    Chord previousChord;
    int lastIndex = -1;
    boolean selected = false;
    boolean muted = false;

    ArrayList<Note> notes = new ArrayList<>();
    ArrayList<Integer> intervals;
    ArrayList<String> noteNames;
    /**
     * Symbols equal to restMark or "P" stop parsing right after the root, so quality stays "" and
     * intervals and noteNames stay null.
     */
    String restMark = "-";


    /**
     * This constructor gives plain major and minor chords four intervals (0,4,7,11 and 0,3,7,10).
     * The two-argument constructor and setSymbol give them three.
     */
    public Chord ( String symbol )
    {


        // symbol needs at least one character or substring throws. Only the first character and
        // any '#' count, so "F#m7" gives root "F#".
        root = symbol.substring(0,1)+(symbol.contains("#") ? "#" : "");
        rootNote = new Note(root+"4");
        this.symbol = symbol;

        if ( symbol.equals(restMark) || symbol.equals("P") ) return;

        // "m7" is tested before "M7", "7" and "m": "Am7" is MINOR7, "CM7" MAJOR7, "G7" DOMINANT,
        // "Em" MINOR and "F" MAJOR.
        if ( symbol.contains ( "m7" ) )
            quality = "MINOR7";
        else if ( symbol.contains ( "M7" ) )
            quality = "MAJOR7";
        else if ( symbol.contains ( "7" ) )
            quality = "DOMINANT";
        else if ( symbol.contains ( "m" ) )
            quality = "MINOR";
        else
            quality = "MAJOR";


        intervals = new ArrayList<>();

        if ( quality.equals( "MAJOR" ) ) {

            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            intervals.add(11);
            noteCount = 4;
        }

        else if ( quality.equals( "MINOR" ) ) {

            intervals.add(0);
            intervals.add(3);
            intervals.add(7);
            intervals.add(10);
            noteCount = 4;
        }


        else if ( quality.equals( "MINOR7" ) ) {

            intervals.add(0);
            intervals.add(3);
            intervals.add(7);
            intervals.add(10);
            noteCount = 4;

        }

        else if ( quality.equals( "MAJOR7" ) ) {

            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            intervals.add(11);
            noteCount = 4;
        }

        else if ( quality.equals( "DOMINANT" ) ) {

            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            intervals.add(10);
            noteCount = 4;
        }

        noteNames = new ArrayList<>();

        for (int interval: intervals
             ) {

            Note n = rootNote.transpose(interval);
            noteNames.add(n.letter);

        }


    }


    /**
     * Same parse as the one-argument constructor, but plain major and minor become triads with
     * noteCount 3, and offset is stored.
     */
    public Chord ( String symbol, int offset )
    {

        root = symbol.substring(0,1)+(symbol.contains("#") ? "#" : "");
        rootNote = new Note(root+"4");
        this.symbol = symbol;
        this.offset = offset;

        if ( symbol.equals(restMark) || symbol.equals("P") ) return;

        if ( symbol.contains ( "m7" ) )
            quality = "MINOR7";
        else if ( symbol.contains ( "M7" ) )
            quality = "MAJOR7";
        else if ( symbol.contains ( "7" ) )
            quality = "DOMINANT";
        else if ( symbol.contains ( "m" ) )
            quality = "MINOR";
        else
            quality = "MAJOR";


        intervals = new ArrayList<>();

        if ( quality.equals( "MAJOR" ) ) {

            intervals.add(0);
            intervals.add(4);
            intervals.add(7);

            noteCount = 3;
        }

        else if ( quality.equals( "MINOR" ) ) {

            intervals.add(0);
            intervals.add(3);
            intervals.add(7);
            noteCount = 3;
        }


        else if ( quality.equals( "MINOR7" ) ) {

            intervals.add(0);
            intervals.add(3);
            intervals.add(7);
            intervals.add(10);
            noteCount = 4;

        }

        else if ( quality.equals( "MAJOR7" ) ) {

            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            intervals.add(11);
            noteCount = 4;
        }

        else if ( quality.equals( "DOMINANT" ) ) {

            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            intervals.add(10);
            noteCount = 4;
        }

        noteNames = new ArrayList<>();

        for (int interval: intervals
        ) {

            Note n = rootNote.transpose(interval);
            noteNames.add(n.letter);

        }


    }



    /**
     * Returns a value from from to to inclusive: (0,2) calls nextInt(3), giving 0, 1 or 2. When to
     * is below from, nextInt gets a bound of 0 or less and throws, and from comes back unchanged.
     */
    int randomInRange(int from, int to)
    {

        try {

            Random rnd = new Random();
            from = from + rnd.nextInt((to + 1) - from);

            return from;

        }catch (Exception e){}

        return from;

    }


    /**
     * chordNames must not be empty, because get(0) runs outside the try. Its first chord is the
     * fallback when no c finds a match.
     */
    Chord pickNextChord( ArrayList<String> chordNames)
    {

        Chord chosen = new Chord(chordNames.get(0));

        try {


            ArrayList<Chord> candidateChords = new ArrayList<>();

            // The list is empty at the start of each pass, because a non-empty one ends the loop.
            // The first value of c with any match wins, so chords covering every note are
            // preferred, and later passes ignore notes before step c.
            for (int c = -1; c <= 8; c++) {

                for (String cl : chordNames
                        ) {


                    // Candidates use the one-argument constructor, so plain major and minor chords
                    // carry four names, of which three are compared.
                    Chord tryChord = new Chord(cl);

                    boolean noteOk = true;


                    // every note from step c on has to be one of the chord's first three notes
                    for (Note cn : notes) {

                        if (cn.step < c) continue;

                        // A rest candidate's getters return "", so it passes whenever no note from
                        // step c on is checked, for example when notes is empty.
                        if (!(tryChord.getNote0().equals(cn.letter) ||
                                tryChord.getNote1().equals(cn.letter) ||
                                tryChord.getNote2().equals(cn.letter)))
                            noteOk = false;


                    }


                    if (noteOk)
                        candidateChords.add(tryChord);


                }


                if (candidateChords.size() > 0) {

                    // The draw is uniform over this pass's candidates: three candidates give index
                    // 0, 1 or 2.
                    int selIndex = randomInRange(0, candidateChords.size() - 1);
                    chosen = candidateChords.get(selIndex);

                    break;
                }


            }


        }catch (Exception e){}


        return chosen;
    }



    /**
     * Returns "" for a rest chord, whose noteNames is null. getNote3 also returns "" for a triad,
     * whose list has three entries.
     */
    String getNote0()
    {

        String out = "";

        try {

            out = this.noteNames.get(0);

        } catch (Exception e){}

        return out;
    }

    String getNote1()
    {

        String out = "";

        try{

            out = this.noteNames.get(1);

        }catch(Exception e){}

        return out;


    }


    String getNote2()
    {

        String out = "";

        try{

            out = this.noteNames.get(2);

        }catch(Exception e){}

        return out;


    }

    String getNote3()
    {

        String out = "";

        try{

            out = this.noteNames.get(3);

        }catch(Exception e){}

        return out;


    }


    /**
     * Re-parses in place with the two-argument constructor's rules and leaves offset alone. A rest
     * symbol returns after the root, so quality, intervals and noteNames keep the earlier chord's
     * values.
     */
    void setSymbol(String sym)
    {

        root = sym.substring(0,1)+(sym.contains("#") ? "#" : "");
        rootNote = new Note(root+"4");
        symbol = sym;

        if ( symbol.equals(restMark) || symbol.equals("P") ) return;

        if ( symbol.contains ( "m7" ) )
            quality = "MINOR7";
        else if ( symbol.contains ( "M7" ) )
            quality = "MAJOR7";
        else if ( symbol.contains ( "7" ) )
            quality = "DOMINANT";
        else if ( symbol.contains ( "m" ) )
            quality = "MINOR";
        else
            quality = "MAJOR";


        intervals = new ArrayList<>();

        if ( quality.equals( "MAJOR" ) ) {

            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            noteCount = 3;
        }

        else if ( quality.equals( "MINOR" ) ) {

            intervals.add(0);
            intervals.add(3);
            intervals.add(7);
            noteCount = 3;
        }


        else if ( quality.equals( "MINOR7" ) ) {

            intervals.add(0);
            intervals.add(3);
            intervals.add(7);
            intervals.add(10);
            noteCount = 4;

        }

        else if ( quality.equals( "MAJOR7" ) ) {

            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            intervals.add(11);
            noteCount = 4;
        }

        else if ( quality.equals( "DOMINANT" ) ) {

            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            intervals.add(10);
            noteCount = 4;
        }

        noteNames = new ArrayList<>();

        for (int interval: intervals
        ) {

            Note n = rootNote.transpose(interval);
            noteNames.add(n.letter);

        }

    }

    /**
     * Counts semitones up from the note name from to this chord's root, giving 0 to 11 for known
     * names. For from "A" (index 9) and root "D", D is found at 14, giving 5.
     */
    int semitonesFrom(String from)
    {

        int tones = 0;

        String[] noteNames = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

        try {

            int fromIndex = 0;
            for (int s = 0; s < noteNames.length; s++) {

                if (noteNames[s].equals(from)) {
                    fromIndex = s;
                    break;
                }

            }


            // An unknown `from` leaves fromIndex at 0, so the count starts at C. A root missing
            // from the table leaves rootIndex at 0 and gives -fromIndex.
            int rootIndex = 0;
            // Searching the doubled table from fromIndex keeps rootIndex at or above fromIndex, so
            // the count wraps past B instead of going negative.
            for (int s = fromIndex; s < noteNames.length; s++) {

                if (noteNames[s].equals(root)) {
                    rootIndex = s;
                    break;
                }

            }

            tones = rootIndex - fromIndex;
        } catch (Exception e){
            tones = -1;
        }

        return tones;

    }

}
