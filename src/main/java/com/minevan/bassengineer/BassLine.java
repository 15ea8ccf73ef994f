/*
 * Parses a space-separated string of note tokens into Note cells, then derives for each cell how
 * many grid steps it lasts, a metrical weight, links between sounding cells and the most recent
 * note label. compute runs these passes in a fixed order because later passes read fields set by
 * earlier ones. applyChords pairs each cell, by position, with a Chord from a TabLine. Spans are
 * also written into the shared MainActivity.cells list, and sub-beat weights depend on
 * MainActivity.resolution.
 */
package com.minevan.bassengineer;

import java.util.ArrayList;

public class BassLine{

    ArrayList <Note> notes;
    String spelling;

    /**
     * Every token becomes one cell with the same divisions value; splitting on a single space
     * means two adjacent spaces yield an empty token and an extra cell.
     */
    public BassLine(String notes, int divisions) {

        this.spelling="";

        // initialize the bass
        this.notes = new ArrayList<Note>();

        String[] tokens = notes.split(" ");

        for (String token : tokens) {
            // A starred token (other than a lone star) is reduced to pitch plus octave digit:
            // every star, m and 5 is removed, then 3 is appended if it contains C or D and 2
            // otherwise, so C*m becomes C3 and E*5 becomes E2.
            if(token.contains("*") && token.length()>1) {
                if(token.contains("C")||token.contains("D")) {
                    token = token.replace("*", "");
                    token = token.replace("m", "");
                    token = token.replace("5", "");
                    token += "3";
                }
                else {
                    token = token.replace("*", "");
                    token = token.replace("m", "");
                    token = token.replace("5", "");
                    token += "2";
                }
            }
            if(token.contains(":")) token="-";
            Note n = new Note(token, divisions);
            this.notes.add(n);
        }
    }


    /**
     * computeLevels needs the spans from buildSpelling, and linkNeighbours reads the index values
     * that computeLevels assigns, so this order must be kept.
     */
    void compute(){
        this.buildSpelling();
        this.computeLevels();
        this.linkNeighbours();
        this.propagateLabels();
    }


    /**
     * The i-th chord of tab is written into the i-th cell, so tab.notes must be no longer than
     * notes or get throws IndexOutOfBoundsException.
     */
    void applyChords(TabLine tab){

        compute();

        Chord last = null;

        int ii=1;

        for(Chord c : tab.notes) {

            // A rest or P marks the cell inactive and lends it the last real chord; setting c to
            // last keeps last on that chord, so Am - - gives all three cells Am with only the
            // first active.
            if(c.symbol.equals("-") || c.symbol.equals("P")){
                this.notes.get(ii-1).chordActive=false;

                if(last!=null){
                    this.notes.get(ii-1).chord = last;
                    c=last;
                }
                else{
                    this.notes.get(ii-1).chord=null;
                    c=last;
                }
            }
            else {
                this.notes.get(ii - 1).chordActive = true;
                this.notes.get(ii - 1).chord = c;
            }
            ii+=1;
            last=c;
        }

        this.collectChordNotes(tab);
    }


    /**
     * Span counts a cell plus the dash cells right after it, stopping at any text that is not a
     * dash (P included). For E2 - - A2 the spans are 3, -1, -1, 1.
     */
    void buildSpelling() {

        // compute spelling

        int j;

        this.spelling="";

        int numNotes = this.notes.size();

        int[] spans = new int[numNotes];

        for(int i = 0; i < numNotes; i += 1){

            // Any exception, such as MainActivity.cells having fewer entries than notes, ends the
            // pass and leaves later spans as they were.
            try {
                this.spelling += this.notes.get(i).text + " ";

                int sum = 1;


                if(this.notes.get(i).text.equals("-") || this.notes.get(i).text.equals("P")){

                    // A rest after the first cell lies inside an earlier span, so -1 makes the
                    // duration and chord-collection passes skip it.
                    if(i > 0) {
                        this.notes.get(i).span = -1;
                    }
                    else{

                        j = i + 1;
                        while (j < numNotes) {
                            if (this.notes.get(j).text.equals("-") == false) {

                                this.notes.get(i).span = sum;
                                break;
                            } else {
                                sum += 1;
                            }
                            j += 1;
                        }

                        this.notes.get(i).span = sum;
                        MainActivity.cells.get(i).span = sum;
                    }

                 }
                else {

                    j = i + 1;
                    while (j < numNotes) {
                        if (this.notes.get(j).text.equals("-") == false) {

                            this.notes.get(i).span = sum;
                            break;
                        } else {
                            sum += 1;
                        }
                        j += 1;
                    }

                    this.notes.get(i).span = sum;
                    MainActivity.cells.get(i).span = sum;
                }
            }
            catch(Exception ex){
                break;
            }
        }
    }


    /**
     * Collects, per cell, the non-rest chords of tab inside its span; a span of -1 gives an empty
     * range. Needs index and span from compute, and tab.notes must reach index + span - 1.
     */
    void collectChordNotes(TabLine tab){
        for(Note note : this.notes) {
            note.chordChanges.clear();
            for(int j=note.index;j<note.index+note.span;j+=1){
                if(!tab.notes.get(j).symbol.equals("-") && !tab.notes.get(j).symbol.equals("P"))
                    note.chordChanges.add(tab.notes.get(j));
            }
        }
    }


    void computeLevels(){

        int winningValue;

        for(int i=0; i<this.notes.size(); i++){

            this.notes.get(i).index=i;

            // An exception for one cell skips the rest of its levels and its duration reset
            // without stopping the loop.
            try {

                // With more than two divisions the bar splits into quarters weighted 4, 0, 2, 0:
                // for divisions 16, steps 0-3 get 4, 4-7 get 0, 8-11 get 2, 12-15 get 0. Divisions
                // below 1 leave beatLevel unchanged.
                if (this.notes.get(i).divisions > 2) {

                    if (i % this.notes.get(i).divisions < this.notes.get(i).divisions / 4)
                        this.notes.get(i).beatLevel = 4;
                    else if (i % this.notes.get(i).divisions < this.notes.get(i).divisions * 2 / 4)
                        this.notes.get(i).beatLevel = 0;
                    else if (i % this.notes.get(i).divisions < this.notes.get(i).divisions * 3 / 4)
                        this.notes.get(i).beatLevel = 2;
                    else if (i % this.notes.get(i).divisions < this.notes.get(i).divisions * 4 / 4)
                        this.notes.get(i).beatLevel = 0;
                } else if (this.notes.get(i).divisions == 2) {

                    if (i % this.notes.get(i).divisions == 0)
                        this.notes.get(i).beatLevel = 4;
                    else
                        this.notes.get(i).beatLevel = 0;
                } else if (this.notes.get(i).divisions == 1) {
                    this.notes.get(i).beatLevel = 4;
                }

                // establish subbeat level
                if (MainActivity.resolution >= 16) {
                    if (i % 4 == 0)
                        this.notes.get(i).subLevel = 4;
                    else if (i % 2 == 0)
                        this.notes.get(i).subLevel = 2;
                    else
                        this.notes.get(i).subLevel = 0;

                } else if (MainActivity.resolution == 8) {
                    if (i % 2 == 0)
                        this.notes.get(i).subLevel = 4;
                    else
                        this.notes.get(i).subLevel = 2;

                } else if (MainActivity.resolution <= 2) {
                    this.notes.get(i).subLevel = 4;

                }

                // find winning level
                if(this.notes.get(i).beatLevel==4 && this.notes.get(i).subLevel==4)
                    this.notes.get(i).value=8;
                else if(this.notes.get(i).beatLevel==4 && this.notes.get(i).subLevel==2)
                    this.notes.get(i).value=4;
                else if(this.notes.get(i).beatLevel==4 && this.notes.get(i).subLevel==0)
                    this.notes.get(i).value=2;
                else if(this.notes.get(i).beatLevel==2 && this.notes.get(i).subLevel==4)
                    this.notes.get(i).value=4;
                else if(this.notes.get(i).beatLevel==2 && this.notes.get(i).subLevel==2)
                    this.notes.get(i).value=2;
                else if(this.notes.get(i).beatLevel==2 && this.notes.get(i).subLevel==0)
                    this.notes.get(i).value=0;
                else if(this.notes.get(i).beatLevel==0 && this.notes.get(i).subLevel==4)
                    this.notes.get(i).value=2;
                else if(this.notes.get(i).beatLevel==0 && this.notes.get(i).subLevel==2)
                    this.notes.get(i).value=0;
                else if(this.notes.get(i).beatLevel==0 && this.notes.get(i).subLevel==0)
                    this.notes.get(i).value=0;

                this.notes.get(i).duration = 0;

            }catch(Exception err){}

        }

        // duration is the strongest value within the note's span. Cells with span -1 keep 0.
        for(int i=0; i<this.notes.size(); i++){

            if(this.notes.get(i).span!=-1) {
                winningValue= this.notes.get(i).value;

                // For values 2, 8, 0 over a span of 3 the duration is 8.
                for(int j=i;j<=i+this.notes.get(i).span-1;j++)
                    if (this.notes.get(j).value > winningValue) winningValue = this.notes.get(j).value;

                this.notes.get(i).duration = winningValue;
            }
        }

    }


    void linkNeighbours(){

        Note prevNote=null;
        int lastNoteIndex=0;

        for(Note cell:this.notes){

            if(cell.text.equals("-") || cell.text.equals("P")){
                cell.hasNote=false;
                // Reassigning the loop variable keeps prevNote on the last sounding cell, or null
                // before the first, so the next note links past the rests between them.
                cell = prevNote;
            }
            else{
                lastNoteIndex=cell.index;
                cell.hasNote=true;

                if(prevNote!=null){
                    prevNote.next=cell;
                    cell.previous = prevNote;
                }
            }
            prevNote=cell;
        }

        // Closes the cycle: the last real note's next becomes the first real note. With no
        // real notes, nothing is linked.
        for(Note cell:this.notes) {
            if (!cell.text.equals("-") && !cell.text.equals("P")) {
                this.notes.get(lastNoteIndex).next=cell;
                break;
            }
        }
    }


    /**
     * Gives each cell the text and letter of the latest sounding cell at or before it; for E2 - A2
     * - the lastText values are E2, E2, A2, A2.
     */
    void propagateLabels(){

        String lastLabel="-";
        String lastSymbol="-";

        for(int i=0; i<this.notes.size(); i++){

            if(this.notes.get(i).text.equals("-") || this.notes.get(i).text.equals("P")){
                this.notes.get(i).lastText=lastLabel;
                this.notes.get(i).lastSymbol=lastSymbol;
            }
            else{
                lastLabel=this.notes.get(i).text;
                lastSymbol = this.notes.get(i).letter;

                this.notes.get(i).lastText=lastLabel;
                this.notes.get(i).lastSymbol=lastSymbol;
            }
        }


    }
}
