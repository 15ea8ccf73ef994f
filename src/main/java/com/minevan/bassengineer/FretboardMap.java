/*
 * Models a fretboard of up to six strings as pitch grids indexed [string][fret]. noteGrid holds
 * the fretted pitch; altGrid holds two octaves at frets 5 and 24, an octave and a fifth at 7 and
 * 19, and an octave at 12. Both are built in the constructor from MainActivity's tunings and fret
 * count. findPositions and findChordShapes search a grid for pitches, and nearestPosition and
 * nearestOf choose the candidate closest to a (string, fret) point. All fills and searches cover
 * strings firstString up to but not including lastString, that is 1 to 4.
 */
package com.minevan.bassengineer;

import java.util.ArrayList;

public class FretboardMap {

    int maxFret;
    /**
     * openPitchN belongs to string N. The constructor's values are replaced by loadBasePitches.
     */
    int openPitch0, openPitch1, openPitch2, openPitch3, openPitch4, openPitch5;
    int firstString;
    int lastString;
    String mode;
    int[][] noteGrid;
    int[][] altGrid;
    int padding;


    public FretboardMap()
    {

        mode = "Normal";
        maxFret = 24;
        noteGrid = new int[6][maxFret+1];
        altGrid = new int[6][maxFret+1];

        openPitch0 = 48;
        openPitch1 = 43;
        openPitch2 = 38;
        openPitch3 = 33;
        openPitch4 = 28;
        openPitch5 = 23;
        padding = 0;

        firstString = 1;
        lastString = 5;

        // Both grids are reallocated for the configured fret count. loadBasePitches must run
        // before the fills, because they read the open pitches.
        maxFret = MainActivity.fretCount;

        noteGrid = new int[6][maxFret+1];
        altGrid = new int[6][maxFret+1];

        loadBasePitches();
        fillGrid();
        fillAltGrid();

    }




    double distance( int[] a, int[] b)
    {
        // Euclidean distance in string and fret units: {1,3} to {2,7} gives sqrt(1+16), about
        // 4.12.
        return Math.sqrt( (a[0]-b[0])*(a[0]-b[0]) + (a[1]-b[1])*(a[1]-b[1]) );

    }


    ArrayList<int[]> findChordShapes( String chord, String mode )
    {

        ArrayList<int[]> out = new ArrayList<>();

        try {

            boolean barre = false;
            String ch = chord;
            // A '*' chord is reduced to a root with an octave. "*", "m" and "5" are removed, then
            // "3" is appended when C or D remains and "2" otherwise, so "E5*" becomes "E2" and
            // "D*" becomes "D3".
            if ( ch.contains("*") ) {

                ch = ch.replace("*","");

                if ( ch.contains("C") || ch.contains("D") ) {
                    ch = ch.replace("m","");
                    ch = ch.replace("5","")+"3";
                    barre = true;
                }
                else {
                    ch = ch.replace("m","");
                    ch = ch.replace("5","")+"2";
                    barre = true;
                }

            }

            Note cn = new Note(ch);

            // a '*' chord also needs the fifth above the root on a lower-indexed string
            int barrePitch  = barre ? (cn.getMidi() + 7) : -1;

            int[][] grid;

            // '*' chords always use noteGrid. Mode "S" skips frets 0 and 1.
            if ( !barre && mode.equals("NH") )
                grid = altGrid;
            else
                grid = noteGrid;


            int firstFret = 0;

            if ( mode.equals("S") )
                firstFret = 2;


            for (int s = firstString; s < lastString; s++) {

                for (int f = firstFret; f <= maxFret; f++) {

                    if (grid[s][f] == cn.getMidi()) {

                        if ( barrePitch > 0 ) {


                            // For each root position, lower-indexed strings are tried from the
                            // nearest down. Only the first fret holding the fifth on the first
                            // string that has it is kept, as {rootString, rootFret, fifthString,
                            // fifthFret}.
                            for (int s2 = s - 1; s2 >= 0; s2--) {

                                boolean done  = false;

                                for (int f2 = firstFret; f2 <= maxFret; f2++) {

                                    if (grid[s2][f2] == barrePitch) {

                                        out.add(new int[]{s, f, s2, f2});

                                        done = true;
                                        break;

                                    }
                                }

                                if ( done ) break;

                            }

                        }
                        else {
                            out.add(new int[]{s, f});
                        }
                    }
                }
            }

        } catch (Exception e){}

        return out;
    }

    /**
     * Returns each {string, fret} whose grid pitch equals pitch, in string-then-fret order, or an
     * empty list. In "NH" mode, cells set to -1 match only a pitch of -1.
     */
    ArrayList<int[]> findPositions( int pitch, String mode )
    {

        ArrayList<int[]> out = new ArrayList<>();

        try {

            int[][] grid;

            if (mode.equals("NH"))
                grid = altGrid;
            else
                grid = noteGrid;


            int firstFret = 0;

            if (mode.equals("S"))
                firstFret = 2;


            for (int s = firstString; s < lastString; s++) {

                for (int f = firstFret; f <= maxFret; f++) {

                    if (grid[s][f] == pitch) {
                        out.add(new int[]{s, f});
                    }

                }
            }


        } catch (Exception e){}

        return out;
    }




    /**
     * tuning1 to tuning6 set strings 0 to 5 through Note.getMidi.
     */
    void loadBasePitches()
    {

        Note n0 = new Note(MainActivity.tuning1);
        openPitch0 = n0.getMidi();

        Note n1 = new Note(MainActivity.tuning2);
        openPitch1 = n1.getMidi();

        Note n2 = new Note(MainActivity.tuning3);
        openPitch2 = n2.getMidi();

        Note n3 = new Note(MainActivity.tuning4);
        openPitch3 = n3.getMidi();

        Note n4 = new Note(MainActivity.tuning5);
        openPitch4 = n4.getMidi();

        Note n5 = new Note(MainActivity.tuning6);
        openPitch5 = n5.getMidi();

    }

    /**
     * Returns the match closest to lastPos, or {-1, -1} when there is none. Strict < keeps the
     * earliest on ties. With lastPos {2,5}, matches {1,10} (5.10) and {3,5} (1.0) give {3,5}.
     */
    int[] nearestPosition( int pitch, int[] lastPos, String mode )
    {

        int[] out = {-1, -1};

        double dist = 100000;

        ArrayList<int[]> pos = findPositions(pitch, mode);

        double curDist = 0;

        for (int i=0;i<pos.size();i++) {

            curDist = distance(lastPos,pos.get(i));

            if ( curDist < dist ) {

                out = pos.get(i);
                dist = curDist;
            }

        }


        return out;
    }


    /**
     * Makes the same choice over a given list and returns the list's own element array.
     */
    int[] nearestOf( ArrayList<int[]> al, int[] target )
    {
        int[] out = {-1, -1};

        double dist = 100000;


        double curDist = 0;

        for (int i=0;i<al.size();i++) {

            curDist = distance(target,al.get(i));

            if ( curDist < dist ) {

                out = al.get(i);
                dist = curDist;
            }

        }

        return out;
    }



    void fillGrid()
    {


        maxFret = MainActivity.fretCount;


        for (int s=firstString;s<lastString;s++)
        {
            for(int f=0;f<=maxFret;f++) {

                // Each fret adds one semitone: an open pitch of 28 gives 33 at fret 5.
                if (s == 0) noteGrid[s][f] = openPitch0 + (f);
                else if (s == 1) noteGrid[s][f] = openPitch1 + (f);
                else if (s == 2) noteGrid[s][f] = openPitch2 + (f);
                else if (s == 3) noteGrid[s][f] = openPitch3 + (f);
                else if (s == 4) noteGrid[s][f] = openPitch4 + (f);
                else if (s == 5) noteGrid[s][f] = openPitch5 + (f);

            }
        }




    }



    void fillAltGrid()
    {

        int p0 = openPitch0 + 24;
        int p1 = openPitch0 + 19;
        int p2 = openPitch0 + 12;
        int p3 = openPitch0 + 24;
        int p4 = openPitch0 + 19;

        maxFret = MainActivity.fretCount;

        // Cells without a listed fret stay -1 so pitch searches skip them. Rows 0 and 5 are never
        // written and stay 0.
        for (int s=firstString;s<lastString;s++)
        {
            for(int f=0;f<=maxFret;f++)
                altGrid[s][f] = -1;

        }

        for (int s=firstString;s<lastString;s++){

            if (s == 0) {
                altGrid[s][5] = p0;
                altGrid[s][7] = p1;
                altGrid[s][12] = p2;
                if ( maxFret >= 19 )  altGrid[s][19] = p4;
                if ( maxFret >= 24 )  altGrid[s][24] = p3;

            }
            else if ( s == 1 ) {
                // For an open pitch of 43, fret 5 gives 67, fret 7 gives 62 and fret 12 gives 55.
                // Frets 19 and 24 repeat frets 7 and 5 when maxFret reaches them.
                altGrid[s][5] = openPitch1+24;
                altGrid[s][7] = openPitch1+19;
                altGrid[s][12] = openPitch1+12;
                if ( maxFret >= 19 )  altGrid[s][19] = openPitch1+19;
                if ( maxFret >= 24 )  altGrid[s][24] = openPitch1+24;

            }
            else if ( s == 2 ) {
                altGrid[s][5] = openPitch2+24;
                altGrid[s][7] = openPitch2+19;
                altGrid[s][12] = openPitch2+12;
                if ( maxFret >= 19 )  altGrid[s][19] = openPitch2+19;
                if ( maxFret >= 24 )  altGrid[s][24] = openPitch2+24;

            }
            else if ( s == 3 ) {
                altGrid[s][5] = openPitch3+24;
                altGrid[s][7] = openPitch3+19;
                altGrid[s][12] = openPitch3+12;
                if ( maxFret >= 19 )  altGrid[s][19] = openPitch3+19;
                if ( maxFret >= 24 )  altGrid[s][24] = openPitch3+24;

            }
            else if ( s == 4 ) {
                altGrid[s][5] = openPitch4+24;
                altGrid[s][7] = openPitch4+19;
                altGrid[s][12] = openPitch4+12;
                if ( maxFret >= 19 )  altGrid[s][19] = openPitch4+19;
                if ( maxFret >= 24 )  altGrid[s][24] = openPitch4+24;

            }
            else if ( s == 5 ) {
                altGrid[s][5] = openPitch5+24;
                altGrid[s][7] = openPitch5+19;
                altGrid[s][12] = openPitch5+12;
                if ( maxFret >= 19 )  altGrid[s][19] = openPitch5+19;
                if ( maxFret >= 24 )  altGrid[s][24] = openPitch5+24;

            }





        }

    }


}
