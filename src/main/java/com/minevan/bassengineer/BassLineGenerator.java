/*
 * Builds bass lines and chord progressions for a tabbed track by weighted random choice from the
 * notes and the chord list of the current scale. configure has to run first: it creates the scale,
 * a main and a working track with their chord tabs, derives rootChord and the fallback octave, and
 * copies note layout to the activity. rechooseNote calls chooseNote, which selects a per-position
 * rule set by style (BASIC, ADVANCED or EXPERT). Each rule calls a picker that reads neighbours
 * and chord from workingTrack, filters scale notes by distance, chord tone and optionally the note
 * range, and draws one. rechooseNote and the chord methods then write the result into both tracks
 * or both tabs and recompute them, so the two stay in step. Pickers catch their own exceptions and
 * return whatever they had built so far.
 */
package com.minevan.bassengineer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

/**
 * Settings and both track/tab pairs live in mutable fields shared by every method. Pickers read
 * neighbours, durations and chords from workingTrack and read mainTrack only for its offsets. They
 * return a Note without writing it into a track, except that a position with no chord gets one
 * attached and bar 0 of both tabs gets that chord's symbol. Writing notes and chords into the
 * tracks is left to rechooseNote, chooseChordForBar and rechooseChord.
 */
public class BassLineGenerator {

    /**
     * Stored by the constructor; syncActivity casts it to MainActivity each time it runs, so a
     * non-activity context only disables the layout copy.
     */
    public Context context;

    /**
     * Assigned only inside syncActivity, from context.
     */
    MainActivity activity;

    /**
     * Selects the note rules in chooseNote and the chord rules in chooseChordForBar; any value
     * other than BASIC, ADVANCED or EXPERT makes both produce "-" results.
     */
    String style = "BASIC";
    /**
     * Number of tries in rechooseNote and rechooseChord.
     */
    int maxAttempts = 5;
    /**
     * Set in configure to the first entry of buildScaleChords. Bar 0 of both progressions returns
     * it, and whether it contains "m" picks the major or minor chord tables.
     */
    String rootChord = "-";
    /**
     * Only stored by configure; the tracks and tabs get newBeats directly through their
     * constructors.
     */
    int beats = 4;
    /**
     * Widest distance, as measured by Note.intervalTo, allowed from a candidate to either
     * neighbour for sustained notes and for steps that lead into a longer note.
     */
    int maxInterval = 12; // octave
    /**
     * Tighter distance limit used for tied notes and runs of short notes by the ADVANCED and
     * EXPERT rules, and by pickNonChordTone in every call.
     */
    int narrowInterval = 9;
    /**
     * Number of copies of a matching chord root, third and fifth that pickNote puts into its
     * candidate list. A weight of 0 leaves that tone out, and the defaults of 1, 2 and 1 make a
     * third twice as likely as a root or a fifth. configure overwrites these from MainActivity.
     */
    int chordRootWeight = 1;
    int chordThirdWeight = 2;
    int chordFifthWeight = 1;
    /**
     * Same roles as the chord weights, but read by pickNoteInRange for the ADVANCED rules.
     */
    int rangeRootWeight = 1;
    int rangeThirdWeight = 2;
    int rangeFifthWeight = 1;
    /**
     * Built in configure; its notes list is the pool every picker draws from, and its name and
     * root drive buildScaleChords.
     */
    ScaleInfo scale;
    /**
     * Receives the chosen note text alongside workingTrack. Pickers use its offset at the current
     * position as the measuring point when a neighbour has no real pitch.
     */
    BassLine mainTrack;
    /**
     * Chord tab for mainTrack; rechooseChord compares new draws against its current symbol.
     */
    TabLine mainChords;
    /**
     * Source of each position's neighbours, duration, step number, tie flag and chord for every
     * picker.
     */
    BassLine workingTrack;
    /**
     * Chord tab for workingTrack; its previousChord links feed the chord progressions, and its
     * chord objects supply pickNextChord for tryChordAgain.
     */
    TabLine workingChords;
    /**
     * While true, candidates outside lowNote..highNote are skipped, and configure derives midNote
     * and defaultOctave from the range.
     */
    boolean rangeLimited = true;
    /**
     * Inclusive pitch bounds compared against getMidi by isInRange. configure derives midNote and
     * defaultOctave from them while rangeLimited.
     */
    int lowNote = 38;
    int highNote = 62;
    /**
     * Midpoint of the range, recomputed by configure; with the defaults it is (38 + 62) / 2 = 50.
     */
    int midNote = 50;
    /**
     * Octave used for every scale-root fallback and as the starting octave for the first-note
     * searches.
     */
    int defaultOctave = 3;
    /**
     * Running statistics updated by the three nextNote methods. Each call adds one to noteCount
     * and the chosen note's getMidi to totalPitch, then averagePitch is their integer quotient.
     * averagePitch stays at 60 until the first note is counted.
     */
    int noteCount = 0;
    int averagePitch = 60;
    int totalPitch = 0;

    /**
     * Stores only the context and the style. scale and all tracks stay null until configure runs,
     * so any picking before that throws inside the pickers' catch blocks.
     */
    public BassLineGenerator(Context ctx, String option) {
        context = ctx;
        style = option;
    }

    /**
     * Returns an integer from min to max inclusive, drawn from a new Random on every call.
     * Example: (1, 6) gives 1 + nextInt(6), one of 1 to 6. If max is below min, the bound passed
     * to nextInt is zero or negative, nextInt throws, and min comes back.
     */
    int randomBetween(int min, int max) {
        int answer = min;
        try {
            Random r = new Random();
            answer = min + r.nextInt(max + 1 - min);
        } catch (Exception err) {
            // error
        }
        return answer;
    }

    /**
     * Returns an octave number for the gap around a note. If both neighbours are marked "*", "-"
     * or "P", it gives defaultOctave, and with the default 38..62 range that condition holds. If
     * only one is marked, it takes the other's octave. If both carry real notes, it takes the
     * octave of their average pitch. A null neighbour throws inside the try, and the starting
     * value 5 comes back.
     */
    int gapOctave(Note notePrevious, Note noteNext) {
        int answer = 5;
        try {
            if (("*-P".contains(notePrevious.text)) && ("*-P".contains(noteNext.text))) {
                // In the both-marked case, defaultOctave is used only while rangeLimited keeps
                // highNote under 84 or lowNote is under 72; otherwise the starting 5 is returned.
                if ((rangeLimited && highNote < 84) || (lowNote < 72)) {
                    answer = defaultOctave;
                }
            } else if (("*-P".contains(notePrevious.text)) && !("*-P".contains(noteNext.text))) {
                answer = noteNext.octave;
            } else if (!("*-P".contains(notePrevious.text)) && ("*-P".contains(noteNext.text))) {
                answer = notePrevious.octave;
            } else if (!("*-P".contains(notePrevious.text)) && !("*-P".contains(noteNext.text))) {
                // Averages the two pitches and converts the result to an octave number by dividing
                // by 12 and subtracting one. Example: getMidi values 40 and 52 average to 46, and
                // 46 / 12 - 1 gives octave 2.
                answer = (notePrevious.getMidi() + noteNext.getMidi()) / 2 / 12 - 1;
            } else {
                answer = 4;
                if ((rangeLimited && highNote < 72) || (lowNote < 60)) {
                    answer = defaultOctave;
                }
            }
        } catch (Exception err) {
            // error
        }
        return answer;
    }

    /**
     * Picks a chord tone for position i from scale notes that lie within maxInterval of both
     * neighbours, weighting root, third and fifth by the chord weights. With fits set, each
     * candidate must also pass fitsBetween. If nothing qualifies, it copies the next note's text.
     * If that text, or the draw, is a marker, it uses the scale root instead. An exception returns
     * n as far as it was built.
     */
    Note pickNote(int i, boolean fits) {
        // Neighbours, chord and chord changes all come from the working track, not the main track.
        Note p = workingTrack.notes.get(i);
        // Starts as a "-" placeholder; its candidates list collects the weighted picks and is
        // discarded once one is drawn.
        Note n = new Note("-");
        try {
            // evaluate previous and next notes
            gapOctave(p.previous, p.next);

            // first, evaluate the chord, then the scale
            // collect candidates
            if (p.chord == null) {
                // When no chord is attached here, the first entry of buildScaleChords is attached.
                // Its symbol is also written to bar 0 of both tabs, whatever position i is.
                p.chord = new Chord(buildScaleChords().get(0));
                mainChords.notes.get(0).setSymbol(p.chord.symbol);
                workingChords.notes.get(0).setSymbol(p.chord.symbol);
            }
            // A fresh Chord is built from the symbol, so matching never works on the attached
            // object. Every muted chord change replaces it with a Chord built from that change's
            // restMark, and the last muted one wins.
            Chord ch = new Chord(p.chord.symbol);
            for (Chord x : p.chordChanges) {
                if (x.muted) {
                    ch = new Chord(x.restMark);
                }
            }
            // Each scale note is measured against both neighbours. When intervalTo reports more
            // than 100, a Note built from mainTrack's offset at i takes that neighbour's place.
            for(Note wn : scale.notes) {
                int j = wn.intervalTo(p.previous);
                if (j > 100) { // not measured to a real pitch
                    j = wn.intervalTo(new Note(mainTrack.notes.get(i).offset));
                }
                int k = wn.intervalTo(p.next);
                if (k > 100) { // not measured to a real pitch
                    k = wn.intervalTo(new Note(mainTrack.notes.get(i).offset));
                }
                // Absolute values are compared, so a candidate above or below a neighbour counts
                // the same. Example: distances of 7 and -5 both pass a limit of 12.
                if ((Math.abs(j) <= maxInterval) && (Math.abs(k) <= maxInterval)) {
                    // Letters are compared, not full note text, so every octave of a chord tone in
                    // the scale can enter. A note whose letter matches two chord slots is added
                    // under both weights.
                    if (wn.letter.equals(ch.getNote0())) {
                        // add more to target notes
                        if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                            for (int rpt = 1; rpt <= chordRootWeight; rpt++) {
                                n.candidates.add(wn);
                            }
                        }
                    }
                    if (wn.letter.equals(ch.getNote1())) {
                        if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                            for (int rpt = 1; rpt <= chordThirdWeight; rpt++) {
                                n.candidates.add(wn);
                            }
                        }
                    }
                    if (wn.letter.equals(ch.getNote2())) {
                        if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                            for (int rpt = 1; rpt <= chordFifthWeight; rpt++) {
                                n.candidates.add(wn);
                            }
                        }
                    }
                }
            }

            if (n.candidates.size() > 0) {
                // Draws 1 to size and subtracts one for the index. Example: one root, two third
                // copies and one fifth give size 4, so the third wins half of the draws.
                int k = randomBetween(1, n.candidates.size());
                // The result is the scale's own Note object, not a copy; rechooseNote only reads
                // its text.
                n = n.candidates.get(k - 1);
            }
            else if (p.next != null) {
                // take next as-is
                n.setText(p.next.text);
            }
            // If nothing qualified and there is no next note, or the copied next note is itself a
            // marker, fall back to the scale root in defaultOctave; for example, root "E" with
            // defaultOctave 3 gives "E3".
            if (n.text.equals("-") || n.text.equals("*") || n.text.equals("P")) {
                // fall back to the scale root
                n.setText(scale.root + String.valueOf(defaultOctave));
            }

        } catch (Exception err) {
            // error
        }
        return n;
    }

    /**
     * ADVANCED form of pickNote. While rangeLimited, candidates must lie in lowNote..highNote, and
     * they must be within interval of both neighbours, weighted by the range weights. The interval
     * can grow when the neighbours are already far apart. The fallbacks match pickNote: copy the
     * next note's text, then the scale root for markers.
     */
    Note pickNoteInRange(int i, boolean fits, int interval) {
        Note p = workingTrack.notes.get(i);
        Note n = new Note("-"); // picked note

        try {
            // evaluate previous and next notes
            gapOctave(p.previous, p.next);

            // allow the interval to increase
            try {
                // If the two neighbours already lie at least interval apart, interval becomes that
                // gap plus 4, so a note between them can still pass both checks. Example: interval
                // 9 with neighbours 12 apart gives 16. A null neighbour throws here and leaves
                // interval as passed.
                int intervalSteps = p.previous.intervalTo(p.next);
                // A magnitude under 100 means both neighbours had real pitches.
                if ((Math.abs(intervalSteps) < 100) && (Math.abs(intervalSteps) >= interval)) {
                    // interval already larger
                    interval = Math.abs(intervalSteps) + 4;
                }
            }
            catch (Exception err) {
                // error
            }

            // first, evaluate the chord, then the scale
            // collect candidates
            if (p.chord == null) {
                p.chord = new Chord(buildScaleChords().get(0));
                mainChords.notes.get(0).setSymbol(p.chord.symbol);
                workingChords.notes.get(0).setSymbol(p.chord.symbol);
            }
            Chord ch = new Chord(p.chord.symbol);
            for (Chord x : p.chordChanges) {
                if (x.muted) {
                    ch = new Chord(x.restMark);
                }
            }
            for(Note wn : scale.notes) {
                // Out-of-range scale notes are skipped before any measuring while rangeLimited;
                // with it off every scale note is measured.
                if ((rangeLimited && isInRange(wn)) || (!rangeLimited)) {
                    int j = wn.intervalTo(p.previous);
                    if (j > 100) { // not measured to a real pitch
                        j = wn.intervalTo(new Note(mainTrack.notes.get(i).offset));
                    }
                    int k = wn.intervalTo(p.next);
                    if (k > 100) { // not measured to a real pitch
                        k = wn.intervalTo(new Note(mainTrack.notes.get(i).offset));
                    }
                    // Compares against the possibly widened interval argument, not maxInterval.
                    if ((Math.abs(j) <= interval) && (Math.abs(k) <= interval)) {
                        if (wn.letter.equals(ch.getNote0())) {
                            // add more to target notes
                            if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                                // Weights here are the range weights, copied from MainActivity by
                                // configure.
                                for (int rpt = 1; rpt <= rangeRootWeight; rpt++) {
                                    n.candidates.add(wn);
                                }
                            }
                        }
                        if (wn.letter.equals(ch.getNote1())) {
                            if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                                for (int rpt = 1; rpt <= rangeThirdWeight; rpt++) {
                                    n.candidates.add(wn);
                                }
                            }
                        }
                        if (wn.letter.equals(ch.getNote2())) {
                            if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                                for (int rpt = 1; rpt <= rangeFifthWeight; rpt++) {
                                    n.candidates.add(wn);
                                }
                            }
                        }
                    }
                }
            }

            if (n.candidates.size() > 0) {
                // Same uniform draw as pickNote, so weight copies set the odds.
                int k = randomBetween(1, n.candidates.size());
                n = n.candidates.get(k - 1);
            }
            else if (p.next != null) {
                // take next as-is
                n.setText(p.next.text);
            }
            // A marker copied from the next note becomes the scale root in defaultOctave; for
            // example, root "A" with octave 3 gives "A3".
            if (n.text.equals("-") || n.text.equals("*") || n.text.equals("P")) {
                // fall back to the scale root
                n.setText(scale.root + String.valueOf(defaultOctave));
            }

        } catch (Exception err) {
            // error
        }
        return n;
    }

    /**
     * Replaces the note at position i in both tracks and returns its text. Up to maxAttempts draws
     * are made through chooseNote, stopping at the first result that differs from the main track's
     * current text and is not "-". If none does, the last draw is kept even when it repeats the
     * old note or is "-".
     */
    String rechooseNote(int i) {
        String answer = "-";

        // sync chord tab to working track
        mainTrack.applyChords(mainChords);
        // Chords are applied to both tracks before any draw, so each position's chord reflects the
        // tabs when pickers read it.
        workingTrack.applyChords(workingChords);

        Note n = mainTrack.notes.get(i);
        Note theNote = new Note("-");
        // Each pass draws afresh, so repeated attempts can give different notes; with maxAttempts
        // 5 there are at most five draws.
        for(int j = 0; j < maxAttempts; j++) {
            theNote = chooseNote(i);
            if (!theNote.text.equals(n.text) && !theNote.text.equals("-")) {
                j = maxAttempts; // exit loop, success
            }
        }
        // The same text goes into both tracks, keeping them in step at i.
        mainTrack.notes.get(i).setText(theNote.text);
        workingTrack.notes.get(i).setText(theNote.text);
        // sync chord tab to working track
        mainTrack.compute();
        // After the text changes, each track is recomputed and its tab re-prepared, applied and
        // measured, in the same order configure uses.
        mainChords.prepare();
        mainTrack.applyChords(mainChords);
        mainChords.prepareForMeasure(mainTrack);
        workingTrack.compute();
        workingChords.prepare();
        workingTrack.applyChords(workingChords);
        workingChords.prepareForMeasure(workingTrack);

        answer = theNote.text;

        return answer;
    }

    /**
     * Names the chord `interval` semitones above myChord's root, using major or minor key rules.
     * Any "m" in the symbol selects the minor rules, and every "m" is stripped before shifting. In
     * major, 2, 4 and 9 give minor chords and 0, 5 and 7 give major. In minor, 3, 8 and 10 give
     * major chords and 0, 5 and 7 give minor. Any interval not listed gives "-". Examples: ("C", 9)
     * gives "Am", and ("Am", 3) gives "C".
     */
    String chordDegreeName(String myChord, int interval) {
        String typ = "Major";
        String ans = "-";
        // Any "m" anywhere in the symbol selects the minor rules.
        if (myChord.contains("m")) {
            typ = "Minor";
        }
        myChord = myChord.replace("m", "");
        // The stripped name is shifted by shiftNoteName before the quality suffix is chosen.
        ans = shiftNoteName(myChord, interval);
        if (typ.equals("Major")) {
            if (interval == 2) {
                ans = ans + "m";
            }
            else if (interval == 4) {
                ans = ans + "m";
            }
            else if (interval == 0 || interval == 5) {
                // Intervals 0, 5 and 7 keep the shifted name as a major chord in a major key.
                ans = ans;
            }
            else if (interval == 7) {
                ans = ans;
            }
            else if (interval == 9) {
                ans = ans + "m";
            }
            else {
                ans = "-";
            }
        }
        else if (typ.equals("Minor")) {
            if (interval == 2) {
                // In the minor rules interval 2 maps to "-".
                ans = "-";
            }
            else if (interval == 3) {
                ans = ans;
            }
            else if (interval == 0 || interval == 5) {
                // Intervals 0, 5 and 7 become minor chords in a minor key; for example, ("Am", 7)
                // gives "Em".
                ans = ans + "m";
            }
            else if (interval == 7) {
                ans = ans + "m";
            }
            else if (interval == 8) {
                ans = ans;
            }
            else if (interval == 10) {
                ans = ans;
            }
            else {
                ans = "-";
            }
        }
        return ans;
    }

    /**
     * Copies position, span and duration from working-track notes to activity.cells by index.
     * context must be a MainActivity, or the cast throws and nothing is copied. If the track has
     * fewer notes than there are views, copying stops at the first missing index, and earlier
     * views are already updated.
     */
    void syncActivity() {
        try {
            // activity is reassigned on every call, so a later call picks up the current context.
            activity = (MainActivity) context;
            for (int i = 0; i < activity.cells.size(); i++) {
                activity.cells.get(i).posX = workingTrack.notes.get(i).posX;
                activity.cells.get(i).posY = workingTrack.notes.get(i).posY;
                activity.cells.get(i).spanWidth = workingTrack.notes.get(i).spanWidth;
                activity.cells.get(i).duration = workingTrack.notes.get(i).duration;
            }
        }
        catch (Exception x) {
            // error
        }
    }

    /**
     * Rebuilds the scale, both tracks and both tabs, then derives rootChord, the note layout, the
     * weights and the fallback octave. For each track, compute and prepare run before applyChords
     * and prepareForMeasure. The scale is built first because buildScaleChords reads it. noteCount
     * and totalPitch are not reset here, so averagePitch keeps accumulating across calls.
     */
    void configure(String newBassLine, String newChords, String newScalePattern, String newScaleRoot, String newWorkingBassLine, String newWorkingChords,
                   String newStyle, String newBassStyle, int newBeats, boolean test) {
        // The scale is built before the tracks because buildScaleChords, run further down, reads
        // its name and root.
        scale = new ScaleInfo(newScalePattern, newScaleRoot);
        mainTrack = new BassLine(newBassLine, newBeats);
        mainChords = new TabLine(newChords, newBeats);
        mainTrack.compute();
        mainChords.prepare();
        mainTrack.applyChords(mainChords);
        mainChords.prepareForMeasure(mainTrack);
        workingTrack = new BassLine(newWorkingBassLine, newBeats);
        workingChords = new TabLine(newWorkingChords, newBeats);
        workingTrack.compute();
        workingChords.prepare();
        workingTrack.applyChords(workingChords);
        workingChords.prepareForMeasure(workingTrack);
        // beats is only stored; the tracks and tabs are already built from newBeats.
        beats = newBeats;
        // The first chord in the list becomes rootChord. Example: a C Major scale gives "C", A
        // Minor gives "Am", and Chromatic gives a minor chord on the root.
        rootChord = buildScaleChords().get(0);
        try {
            syncActivity();
        }
        catch (Exception err) {
            // error
        }
        try {
            // Weights are copied from static fields of MainActivity, so values changed there take
            // effect at the next configure. pickBassNoteInRange instead reads its weights from
            // MainActivity on each use.
            chordRootWeight = MainActivity.chordRootWeight;
            chordThirdWeight = MainActivity.chordThirdWeight;
            chordFifthWeight = MainActivity.chordFifthWeight;
            rangeRootWeight = MainActivity.rangeRootWeight;
            rangeThirdWeight = MainActivity.rangeThirdWeight;
            rangeFifthWeight = MainActivity.rangeFifthWeight;
        }
        catch (Exception err) {
            // error
        }
        if (rangeLimited) {
            // midNote and defaultOctave follow the range. With 38 and 62, midNote is 50 and
            // defaultOctave is 50 / 12 - 1 = 3. Every scale-root fallback uses that octave.
            midNote = (lowNote + highNote) / 2;
            defaultOctave = midNote / 12 - 1;
        }
    }

    /**
     * Both bounds are inclusive, 38..62 by default. If getMidi throws, the answer stays true and
     * the note counts as in range.
     */
    boolean isInRange(Note n) {
        boolean answer = true;
        try {
            if ((n.getMidi() >= lowNote) && (n.getMidi() <= highNote)) {
                // fits
            } else {
                answer = false; // doesn't fit
            }
        }
        catch (Exception err) {
            // error
        }
        return answer;
    }

    /**
     * Dispatches to the rule set for style. An unknown style returns the "-" placeholder, which
     * rechooseNote treats as a failed attempt.
     */
    Note chooseNote(int i) {
        Note answer = new Note("-");
        if (style.equals("BASIC")) {
            answer = nextNoteByStyle(i);
        }
        else if (style.equals("ADVANCED")) {
            answer = nextNoteAdvanced(i);
        }
        else if (style.equals("EXPERT")) {
            answer = nextNoteExpert(i);
        }
        return answer;
    }

    /**
     * Picks a note one scale step below or above a reference note. The reference is the scale root
     * in the octave from gapOctave if both neighbours are "*", the real one if only one is,
     * and the next note if both are real. A null neighbour throws, and the reference becomes the
     * root in defaultOctave.
     */
    Note pickScaleStep(int i, boolean fits) {
        Note p = workingTrack.notes.get(i);
        Note n = new Note("-");
        Note ref = null;
        try {
            // evaluate previous and next notes
            int score = gapOctave (p.previous, p.next);
            try {
                // one note
                if (p.previous.text.equals("*") && (p.next.text.equals("*"))) {
                    ref = new Note(scale.root + String.valueOf(score));
                }
                // null previous
                else if (p.previous.text.equals("*") && !p.next.text.equals("*")) {
                    ref = p.next;
                }
                // null next
                else if (!p.previous.text.equals("*") && (p.next.text.equals("*"))) {
                    ref = p.previous;
                }
                // regular
                else if (!p.previous.text.equals("*") && !p.next.text.equals("*")) {
                    ref = p.next;
                }
            }
            catch (Exception err) {
                // error
                ref = new Note(scale.root + String.valueOf(defaultOctave));
            }
            // A marker reference is replaced by the scale root in defaultOctave before any
            // stepping.
            if (ref.text.equals("-") || ref.text.equals("*") || ref.text.equals("P")) {
                // fall back to the scale root
                ref = new Note(scale.root + String.valueOf(defaultOctave));
            }

            // Candidates must still lie within maxInterval of both neighbours, with mainTrack's
            // offset used for a neighbour that has no pitch.
            for(Note wn : scale.notes) {
                int j = wn.intervalTo(p.previous);
                if (j > 100) { // not measured to a real pitch
                    j = wn.intervalTo(new Note(mainTrack.notes.get(i).offset));
                }
                int k = wn.intervalTo(p.next);
                if (k > 100) { // not measured to a real pitch
                    k = wn.intervalTo(new Note(mainTrack.notes.get(i).offset));
                }
                if ((Math.abs(j) <= maxInterval) && (Math.abs(k) <= maxInterval)) {
                    try { // activate aggressive fit() if at wide interval
                        // When both neighbours have real pitches more than 9 apart, fits is forced
                        // true, so every step must also pass fitsBetween.
                        int barInterval = p.previous.intervalTo(p.next);
                        if ((Math.abs(barInterval) > 9) && (Math.abs(barInterval) < 100)) {
                            fits = true;
                        }
                    } catch (Exception err) {
                        // error
                    }
                    // A candidate must equal the reference's scale neighbour one step down or up
                    // by full text, so octave matters here, unlike the letter match in the chord
                    // pickers. A note equal to both steps is added twice.
                    if (wn.text.equals(ref.stepOnScale(scale, -1).text)) {
                        if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                            // add to temp array
                            n.candidates.add(wn);
                        }
                    }
                    if (wn.text.equals(ref.stepOnScale(scale, 1).text)) {
                        if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                            // add to temp array
                            n.candidates.add(wn);
                        }
                    }
                }
            }

            if (n.candidates.size() > 0) {
                // The two step directions are usually one copy each, so up and down are equally
                // likely when both pass.
                int k = randomBetween(1, n.candidates.size());
                n = n.candidates.get(k - 1);
            }
            else if (ref != null) {
                // fall back to the reference note
                n = ref;
            }
            if (n.text.equals("-") || n.text.equals("*") || n.text.equals("P")) {
                // fall back to the scale root
                n.setText(scale.root + String.valueOf(defaultOctave));
            }

        } catch (Exception err) {
            // error
        }
        return n;
    }

    /**
     * EXPERT picker, like pickNoteInRange with the same range filter and interval widening. Its
     * weights are read from MainActivity's bass weights at each use rather than copied by
     * configure. It adds a fourth chord tone from getNote3 and the letter of the chord root
     * transposed by 5. The fallbacks are the next note's text, then the scale root.
     */
    Note pickBassNoteInRange(int i, boolean fits, int interval) {
        Note p = workingTrack.notes.get(i);
        Note n = new Note("-");

        try {
            gapOctave (p.previous, p.next);
            try {
                // Same widening as the other range pickers. Example: interval 12 with neighbours
                // 14 apart becomes 18.
                int intervalSteps = p.previous.intervalTo(p.next);
                if ((Math.abs(intervalSteps) < 100) && (Math.abs(intervalSteps) >= interval)) {
                    // interval already larger
                    interval = Math.abs(intervalSteps) + 4;
                }
            }
            catch (Exception err) {
                // error
            }

            // first, evaluate the chord, then the scale
            // collect candidates
            if (p.chord == null) {
                p.chord = new Chord(buildScaleChords().get(0));
                mainChords.notes.get(0).setSymbol(p.chord.symbol);
                workingChords.notes.get(0).setSymbol(p.chord.symbol);
            }
            Chord ch = new Chord(p.chord.symbol);
            for (Chord x : p.chordChanges) {
                if (x.muted) {
                    ch = new Chord(x.restMark);
                }
            }
            for(Note wn : scale.notes) {
                if ((rangeLimited && isInRange(wn)) || (!rangeLimited)) {
                    int j = wn.intervalTo(p.previous);
                    if (j > 100) { // not measured to a real pitch
                        j = wn.intervalTo(new Note(mainTrack.notes.get(i).offset));
                    }
                    int k = wn.intervalTo(p.next);
                    if (k > 100) { // not measured to a real pitch
                        k = wn.intervalTo(new Note(mainTrack.notes.get(i).offset));
                    }
                    if ((Math.abs(j) <= interval) && (Math.abs(k) <= interval)) {

                        if (wn.letter.equals(ch.getNote0())) {
                            // add more to target notes
                            if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                                // Read from MainActivity inside the loop, so a weight of 0 there
                                // removes that tone from EXPERT picks.
                                for (int rpt = 1; rpt <= MainActivity.bassRootWeight; rpt++) {
                                    n.candidates.add(wn);
                                }
                            }
                        }
                        if (wn.letter.equals(ch.getNote1())) {
                            if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                                for (int rpt = 1; rpt <= MainActivity.bassThirdWeight; rpt++) {
                                    n.candidates.add(wn);
                                }
                            }
                        }
                        if (wn.letter.equals(ch.getNote2())) {
                            if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                                for (int rpt = 1; rpt <= MainActivity.bassFifthWeight; rpt++) {
                                    n.candidates.add(wn);
                                }
                            }
                        }
                        // getNote3 supplies the chord's fourth tone, weighted by
                        // bassSeventhWeight.
                        if (wn.letter.equals(ch.getNote3())) {
                            if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                                for (int rpt = 1; rpt <= MainActivity.bassSeventhWeight; rpt++) {
                                    n.candidates.add(wn);
                                }
                            }
                        }
                        try {
                            // Only the letter of the transposed note is compared, so the octave 4
                            // in the built text does not limit which octave can enter. If building
                            // or transposing it fails, only this tone is skipped for this
                            // candidate.
                            Note wnp = new Note(ch.getNote0() + "4").transpose(5);
                            if (wn.letter.equals(wnp.letter)) {
                                if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                                    for (int rpt = 1; rpt <= MainActivity.bassOctaveWeight; rpt++) {
                                        n.candidates.add(wn);
                                    }
                                }
                            }
                        } catch (Exception err) {
                            // error
                        }
                    }
                }
            }

            if (n.candidates.size() > 0) {
                // All five weighted groups share one list, so each tone's odds are its weight over
                // the total copies.
                int k = randomBetween(1, n.candidates.size());
                n = n.candidates.get(k - 1);
            }
            else if (p.next != null) {
                // take next as-is
                n.setText(p.next.text);
            }
            if (n.text.equals("-") || n.text.equals("*") || n.text.equals("P")) {
                // fall back to the scale root
                n.setText(scale.root + String.valueOf(defaultOctave));
            }

        } catch (Exception err) {
            // error
        }
        return n;
    }

    /**
     * Returns the name interval steps above myNote on a twelve-name cycle using sharps only. The
     * table is listed twice, so indexes up to 23 need no wrap; for example, ("A", 5) finds A at 9
     * and returns index 14, "D". A name not in the table, such as a flat, leaves j at 0, so
     * counting starts from C. An index below 0 or past 23 throws, and myNote comes back unchanged.
     */
    String shiftNoteName(String myNote, int interval) {
        String ans = myNote;
        String[] notes = new String[] {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
        try {
            int j = 0;
            for (int i = 0; i < notes.length; i++) {
                if (notes[i].equals(myNote)) {
                    j = i;
                    // Setting i to the length ends the search at the first match, which always
                    // lies in the first twelve names.
                    i = notes.length;
                }
            }
            ans = notes[j + interval];
        }
        catch (Exception err) {
            // error
        }
        return ans;
    }

    /**
     * Lists chord symbols for the scale's pattern name as shiftNoteName offsets from the root,
     * with "m" marking minor. Index 0 becomes rootChord and the default chord for positions with
     * none, and tryChordAgain passes the whole list to pickNextChord. Example: root "D" with
     * "Dorian" gives Dm, Em, F, G, Am and C.
     */
    ArrayList<String> buildScaleChords() {
        // diatonic chords, no extensions
        ArrayList<String> answer = new ArrayList<String>();
        // Pattern names are matched exactly and case-sensitively against scale.name.
        String pattern = scale.name;
        String root = scale.root;
        try {
            // Major, Major Pentatonic
            if (pattern.equals("Major") || pattern.equals("Major Pentatonic")) {
                answer.add(shiftNoteName(root, 0));
                answer.add(shiftNoteName(root, 2) + "m");
                answer.add(shiftNoteName(root, 4) + "m");
                answer.add(shiftNoteName(root, 5));
                answer.add(shiftNoteName(root, 7));
                answer.add(shiftNoteName(root, 9) + "m");
            }
            // Minor, Minor Pentatonic, Melodic Minor
            else if (pattern.equals("Minor") || pattern.equals("Minor Pentatonic") || pattern.equals("Melodic Minor") || pattern.equals("Melodic Minor Asc")) {
                // The Minor group covers four names, including both Melodic Minor spellings.
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 3));
                answer.add(shiftNoteName(root, 5) + "m");
                answer.add(shiftNoteName(root, 7) + "m");
                answer.add(shiftNoteName(root, 8));
                answer.add(shiftNoteName(root, 10));
            }
            else if (pattern.equals("Blues")) {
                // Blues uses the same six chords as Minor.
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 3));
                answer.add(shiftNoteName(root, 5) + "m");
                answer.add(shiftNoteName(root, 7) + "m");
                answer.add(shiftNoteName(root, 8));
                answer.add(shiftNoteName(root, 10));
            }
            else if (pattern.equals("Chromatic")) {
                // Chromatic lists all twelve roots as minor, then all twelve as major, so its
                // first entry, and so rootChord, is the minor chord on the root.
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 1) + "m");
                answer.add(shiftNoteName(root, 2) + "m");
                answer.add(shiftNoteName(root, 3) + "m");
                answer.add(shiftNoteName(root, 4) + "m");
                answer.add(shiftNoteName(root, 5) + "m");
                answer.add(shiftNoteName(root, 6) + "m");
                answer.add(shiftNoteName(root, 7) + "m");
                answer.add(shiftNoteName(root, 8) + "m");
                answer.add(shiftNoteName(root, 9) + "m");
                answer.add(shiftNoteName(root, 10) + "m");
                answer.add(shiftNoteName(root, 11) + "m");
                answer.add(shiftNoteName(root, 0));
                answer.add(shiftNoteName(root, 1));
                answer.add(shiftNoteName(root, 2));
                answer.add(shiftNoteName(root, 3));
                answer.add(shiftNoteName(root, 4));
                answer.add(shiftNoteName(root, 5));
                answer.add(shiftNoteName(root, 6));
                answer.add(shiftNoteName(root, 7));
                answer.add(shiftNoteName(root, 8));
                answer.add(shiftNoteName(root, 9));
                answer.add(shiftNoteName(root, 10));
                answer.add(shiftNoteName(root, 11));
            }
            else if (pattern.equals("Dorian")) {
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 2) + "m");
                answer.add(shiftNoteName(root, 3));
                answer.add(shiftNoteName(root, 5));
                answer.add(shiftNoteName(root, 7) + "m");
                answer.add(shiftNoteName(root, 10));
            }
            else if (pattern.equals("Phrygian")) {
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 1));
                answer.add(shiftNoteName(root, 3));
                answer.add(shiftNoteName(root, 5) + "m");
                answer.add(shiftNoteName(root, 8));
                answer.add(shiftNoteName(root, 10) + "m");
            }
            else if (pattern.equals("Lydian")) {
                answer.add(shiftNoteName(root, 0));
                answer.add(shiftNoteName(root, 2));
                answer.add(shiftNoteName(root, 4) + "m");
                answer.add(shiftNoteName(root, 7));
                answer.add(shiftNoteName(root, 9) + "m");
                answer.add(shiftNoteName(root, 11) + "m");
            }
            else if (pattern.equals("Mixolydian")) {
                answer.add(shiftNoteName(root, 0));
                answer.add(shiftNoteName(root, 2) + "m");
                answer.add(shiftNoteName(root, 5));
                answer.add(shiftNoteName(root, 7) + "m");
                answer.add(shiftNoteName(root, 9) + "m");
                answer.add(shiftNoteName(root, 10));
            }
            else if (pattern.equals("Locrian")) {
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 1));
                answer.add(shiftNoteName(root, 3) + "m");
                answer.add(shiftNoteName(root, 5) + "m");
                answer.add(shiftNoteName(root, 6));
                answer.add(shiftNoteName(root, 8));
                answer.add(shiftNoteName(root, 10) + "m");
            }
            //Harmonics
            else if (pattern.equals("Harmonics")) {
                // Harmonics starts with a major chord on the root, so the major progression tables
                // apply.
                answer.add(shiftNoteName(root, 0));
                answer.add(shiftNoteName(root, 3));
                answer.add(shiftNoteName(root, 4) + "m");
                answer.add(shiftNoteName(root, 5));
                answer.add(shiftNoteName(root, 9) + "m");
            }
            //Persian
            else if (pattern.equals("Persian")) {
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 1) + "m");
                answer.add(shiftNoteName(root, 4));
                answer.add(shiftNoteName(root, 5) + "m");
                answer.add(shiftNoteName(root, 6));
                answer.add(shiftNoteName(root, 8) + "m");
            }
            //Neapolitan
            else if (pattern.equals("Neapolitan Minor")) {
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 1));
                answer.add(shiftNoteName(root, 3));
                answer.add(shiftNoteName(root, 5) + "m");
                answer.add(shiftNoteName(root, 7));
                answer.add(shiftNoteName(root, 8));
                answer.add(shiftNoteName(root, 11));
            }
            else if (pattern.equals("Neapolitan Major")) {
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 1));
                answer.add(shiftNoteName(root, 3));
                answer.add(shiftNoteName(root, 5));
                answer.add(shiftNoteName(root, 7));
                answer.add(shiftNoteName(root, 9) + "m");
                answer.add(shiftNoteName(root, 11));
            }
            //Istrian
            else if (pattern.equals("Istrian")) {
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 1) + "m");
                answer.add(shiftNoteName(root, 3) + "m");
                answer.add(shiftNoteName(root, 4) + "m");
            }
            //Iwato
            else if (pattern.equals("Iwato")) {
                // Iwato, Insen and In start one step above the root, so rootChord and the default
                // chord are not on the root itself; for example, root E gives "F" first.
                answer.add(shiftNoteName(root, 1));
                answer.add(shiftNoteName(root, 6));
                answer.add(shiftNoteName(root, 9) + "m");
            }
            //Insen
            else if (pattern.equals("Insen")) {
                answer.add(shiftNoteName(root, 1));
                answer.add(shiftNoteName(root, 5));
                answer.add(shiftNoteName(root, 7) + "m");
            }
            //In
            else if (pattern.equals("In")) {
                answer.add(shiftNoteName(root, 1));
                answer.add(shiftNoteName(root, 5));
                answer.add(shiftNoteName(root, 9) + "m");
            }
            //Hirajoshi
            else if (pattern.equals("Hirajoshi")) {
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 3));
                answer.add(shiftNoteName(root, 8));
            }
            //Hungarian-minor
            else if (pattern.equals("Hungarian minor")) {
                // Hungarian minor lists both qualities at offsets 8 and 11, so the list holds two
                // symbols for each of those roots.
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 2));
                answer.add(shiftNoteName(root, 3) + "m");
                answer.add(shiftNoteName(root, 7));
                answer.add(shiftNoteName(root, 8) + "m");
                answer.add(shiftNoteName(root, 8));
                answer.add(shiftNoteName(root, 11));
                answer.add(shiftNoteName(root, 11) + "m");
            }
            //Flamenco
            else if (pattern.equals("Flamenco")) {
                answer.add(shiftNoteName(root, 0));
                answer.add(shiftNoteName(root, 1) + "m");
                answer.add(shiftNoteName(root, 4) + "m");
                answer.add(shiftNoteName(root, 5) + "m");
                answer.add(shiftNoteName(root, 7));
                answer.add(shiftNoteName(root, 8) + "m");
                answer.add(shiftNoteName(root, 8));
            }
            //Algerian
            else if (pattern.equals("Algerian")) {
                // Algerian uses the same eight chords as Hungarian minor, in the same order.
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 2));
                answer.add(shiftNoteName(root, 3) + "m");
                answer.add(shiftNoteName(root, 7));
                answer.add(shiftNoteName(root, 8) + "m");
                answer.add(shiftNoteName(root, 8));
                answer.add(shiftNoteName(root, 11));
                answer.add(shiftNoteName(root, 11) + "m");
            }
            //Enigmatic
            else if (pattern.equals("Enigmatic")) {
                answer.add(shiftNoteName(root, 0));
                answer.add(shiftNoteName(root, 1) + "m");
                answer.add(shiftNoteName(root, 4));
                answer.add(shiftNoteName(root, 6));
                answer.add(shiftNoteName(root, 8) + "m");
                answer.add(shiftNoteName(root, 8));
                answer.add(shiftNoteName(root, 10) + "m");
            }
            //Half diminished
            else if (pattern.equals("Half diminished")) {
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 2) + "m");
                answer.add(shiftNoteName(root, 3) + "m");
                answer.add(shiftNoteName(root, 5) + "m");
                answer.add(shiftNoteName(root, 6));
                answer.add(shiftNoteName(root, 8));
                answer.add(shiftNoteName(root, 10) + "m");
            }
            //Tritone
            else if (pattern.equals("Tritone")) {
                answer.add(shiftNoteName(root, 0));
                answer.add(shiftNoteName(root, 1) + "m");
                answer.add(shiftNoteName(root, 4) + "m");
                answer.add(shiftNoteName(root, 6));
                answer.add(shiftNoteName(root, 7) + "m");
                answer.add(shiftNoteName(root, 10) + "m");
            }
            //Prometheus
            else if (pattern.equals("Prometheus")) {
                answer.add(shiftNoteName(root, 0));
                answer.add(shiftNoteName(root, 2));
                answer.add(shiftNoteName(root, 6));
                answer.add(shiftNoteName(root, 9) + "m");
                answer.add(shiftNoteName(root, 10));
            }
            //Ukrainian Dorian
            else if (pattern.equals("Ukrainian Dorian")) {
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 2));
                answer.add(shiftNoteName(root, 3) + "m");
                answer.add(shiftNoteName(root, 6) + "m");
                answer.add(shiftNoteName(root, 7) + "m");
                answer.add(shiftNoteName(root, 9) + "m");
                answer.add(shiftNoteName(root, 10));
            }
            else if (pattern.equals("MajorJ")) {
                // MajorJ holds both qualities at 0 and 7 and begins with the major chord on the
                // root.
                answer.add(shiftNoteName(root, 0));
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 2) + "m");
                answer.add(shiftNoteName(root, 3));
                answer.add(shiftNoteName(root, 4) + "m");
                answer.add(shiftNoteName(root, 5));
                answer.add(shiftNoteName(root, 7));
                answer.add(shiftNoteName(root, 7) + "m");
                answer.add(shiftNoteName(root, 9) + "m");
                answer.add(shiftNoteName(root, 10));
            }
            else if (pattern.equals("MinorJ")) {
                // MinorJ holds both qualities at 3 and 10 and begins with the minor chord on the
                // root.
                answer.add(shiftNoteName(root, 0) + "m");
                answer.add(shiftNoteName(root, 1));
                answer.add(shiftNoteName(root, 3));
                answer.add(shiftNoteName(root, 3) + "m");
                answer.add(shiftNoteName(root, 5) + "m");
                answer.add(shiftNoteName(root, 6));
                answer.add(shiftNoteName(root, 7) + "m");
                answer.add(shiftNoteName(root, 8));
                answer.add(shiftNoteName(root, 10));
                answer.add(shiftNoteName(root, 10) + "m");
            }
            //Acoustic
            else if (pattern.equals("Acoustic")) {
                answer.add(shiftNoteName(root, 0));
                answer.add(shiftNoteName(root, 2));
                answer.add(shiftNoteName(root, 4) + "m");
                answer.add(shiftNoteName(root, 6) + "m");
                answer.add(shiftNoteName(root, 6));
                answer.add(shiftNoteName(root, 7) + "m");
                answer.add(shiftNoteName(root, 9) + "m");
            }
            else {
                // Any name not matched above gets the Major list.
                answer.add(shiftNoteName(root, 0));
                answer.add(shiftNoteName(root, 2) + "m");
                answer.add(shiftNoteName(root, 4) + "m");
                answer.add(shiftNoteName(root, 5));
                answer.add(shiftNoteName(root, 7));
                answer.add(shiftNoteName(root, 9) + "m");
            }
        }
        catch (Exception err) {
            // error
        }
        return answer;
    }

    /**
     * BASIC rules by duration. Position 0 gets pickRootNote. Durations 8, 4 and 2 and tied notes
     * use pickNote. Duration 0 on position 1 uses pickScaleStep, and other positions use
     * pickNonChordTone. The tied check comes after the 8/4/2 checks, so it only catches other
     * durations. Any remaining duration leaves "-".
     */
    Note nextNoteByStyle(int pos) {
        Note answer = new Note("-");
        int dur = workingTrack.notes.get(pos).duration;
        // set initial note
        if (pos == 0) {
            answer = pickRootNote(pos);
        }
        else if (dur == 8) {
            answer = pickNote(pos, false);
        }
        else if (dur == 4) {
            answer = pickNote(pos, false);
        }
        else if (dur == 2) {
            answer = pickNote(pos, false);
        }
        else if (workingTrack.notes.get(pos).tied) { // ties
            answer = pickNote(pos, false);
        }
        else if (dur == 0) {
            // All three step-1 branches call pickScaleStep with the same arguments, so in BASIC
            // the next note's duration does not change the result.
            if (workingTrack.notes.get(pos).step == 1) {
                if (pos == workingTrack.notes.size() - 1) {
                    answer = pickScaleStep(pos, false);
                }
                else if (workingTrack.notes.get(pos + 1).duration > 0) {
                    answer = pickScaleStep(pos, false);
                }
                else {
                    answer = pickScaleStep(pos, false);
                }
            }
            else {
                answer = pickNonChordTone(pos, false);
            }
        }
        // Every call counts, including one that leaves the "-" placeholder, so the average covers
        // every request.
        noteCount++;
        totalPitch = totalPitch + answer.getMidi();
        // Integer division; for example, a total of 130 over 3 notes gives 43.
        averagePitch = totalPitch / noteCount;
        return answer;
    }

    /**
     * Picks any scale note within narrowInterval of both neighbours whose letter is none of the
     * chord's first three tones, with one copy each. It tests p.chord directly, so muted chord
     * changes are not applied, and it has no range filter. With no candidates it copies the next
     * note, then falls back to the scale root.
     */
    Note pickNonChordTone(int i, boolean fits) {
        Note p = workingTrack.notes.get(i);
        Note n = new Note("-");

        try {
            // evaluate previous and next notes
            gapOctave (p.previous, p.next);

            // first, evaluate the chord, then the scale
            // collect candidates
            if (p.chord == null) {
                p.chord = new Chord(buildScaleChords().get(0));
                mainChords.notes.get(0).setSymbol(p.chord.symbol);
                workingChords.notes.get(0).setSymbol(p.chord.symbol);
            }
            for(Note wn : scale.notes) {
                int j = wn.intervalTo(p.previous);
                if (j > 100) { // not measured to a real pitch
                    j = wn.intervalTo(new Note(mainTrack.notes.get(i).offset));
                }
                int k = wn.intervalTo(p.next);
                if (k > 100) { // not measured to a real pitch
                    k = wn.intervalTo(new Note(mainTrack.notes.get(i).offset));
                }
                // Uses narrowInterval as it stands, with no widening step.
                if ((Math.abs(j) <= narrowInterval) && (Math.abs(k) <= narrowInterval)) {
                    // A scale note passes only if its letter differs from the root, third and
                    // fifth; a fourth chord tone is not excluded.
                    if (!wn.letter.equals(p.chord.getNote0()) && !wn.letter.equals(p.chord.getNote1()) && !wn.letter.equals(p.chord.getNote2())) {
                        if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                            n.candidates.add(wn);
                        }
                    }
                }
            }

            if (n.candidates.size() > 0) {
                int k = randomBetween(1, n.candidates.size());
                n = n.candidates.get(k - 1);
            }
            else if (p.next != null) {
                // take next as-is
                n.setText(p.next.text);
            }
            if (n.text.equals("-") || n.text.equals("*") || n.text.equals("P")) {
                // fall back to the scale root
                n.setText(scale.root + String.valueOf(defaultOctave));
            }

        } catch (Exception err) {
            // error
        }
        return n;
    }

    /**
     * Uses the same reference-and-step rule as pickScaleStep, limited to lowNote..highNote while
     * rangeLimited and to the caller's interval, widened for large jumps. While rangeLimited, the
     * fallback reference is built from defaultOctave alone through the int constructor.
     */
    Note pickScaleStepInRange(int i, boolean fits, int interval) {
        Note p = workingTrack.notes.get(i);
        Note n = new Note("-");
        Note ref = null;

        try {
            // evaluate previous and next notes
            int score = gapOctave (p.previous, p.next);
            try {
                // Widens interval to the neighbours' gap plus 4 when that gap already reaches it;
                // for example, 9 against a gap of 11 gives 15.
                int intervalSteps = p.previous.intervalTo(p.next);
                if ((Math.abs(intervalSteps) < 100) && (Math.abs(intervalSteps) >= interval)) {
                    // interval already larger
                    interval = Math.abs(intervalSteps) + 4;
                }
            }
            catch (Exception err) {
                // error
            }
            try {
                // one note
                if (p.previous.text.equals("*") && (p.next.text.equals("*"))) {
                    ref = new Note(scale.root + String.valueOf(score));
                }
                // null previous
                else if (p.previous.text.equals("*") && !p.next.text.equals("*")) {
                    // take next as-is
                    ref = p.next;
                }
                else if (!p.previous.text.equals("*") && (p.next.text.equals("*"))) {
                    // take previous as-is
                    ref = p.previous;
                }
                // regular
                else if (!p.previous.text.equals("*") && !p.next.text.equals("*")) {
                    ref = p.next;
                }
            }
            catch (Exception err) {
                // error
                ref = new Note(scale.root + String.valueOf(defaultOctave));
                if (rangeLimited) {
                    ref = new Note(defaultOctave);
                }
            }
            try {
                if (ref.text.equals("-") || ref.text.equals("*") || ref.text.equals("P")) {
                    // fall back to the scale root
                    ref = new Note(scale.root + String.valueOf(defaultOctave));
                    if (rangeLimited) {
                        ref = new Note(defaultOctave);
                    }
                }
            }
            catch (Exception err) {
                // error
            }

            for(Note wn : scale.notes) {
                // Range filtering happens before the distance checks, so out-of-range steps are
                // never candidates.
                if ((rangeLimited && isInRange(wn)) || (!rangeLimited)) {
                    int j = wn.intervalTo(p.previous);
                    if (j > 100) { // not measured to a real pitch
                        j = wn.intervalTo(new Note(mainTrack.notes.get(i).offset));
                    }
                    int k = wn.intervalTo(p.next);
                    if (k > 100) { // not measured to a real pitch
                        k = wn.intervalTo(new Note(mainTrack.notes.get(i).offset));
                    }
                    if ((Math.abs(j) <= interval) && (Math.abs(k) <= interval)) {
                        try { // activate aggressive filter if at wide interval
                            // A real-pitch gap over 9 between neighbours forces fits on, adding
                            // the fitsBetween check to every step.
                            int barInterval = p.previous.intervalTo(p.next);
                            if ((Math.abs(barInterval) > 9) && (Math.abs(barInterval) < 100)) {
                                fits = true;
                            }
                        }
                        catch (Exception err) {
                            // error
                        }
                        // Steps are matched by full text, including octave, against the
                        // reference's scale neighbours one step down and up.
                        if (wn.text.equals(ref.stepOnScale(scale, -1).text)) {
                            if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                                n.candidates.add(wn);
                            }
                        }
                        if (wn.text.equals(ref.stepOnScale(scale, 1).text)) {
                            if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                                n.candidates.add(wn);
                            }
                        }
                    }
                }
            }

            // If no step qualifies, the reference itself is returned, which may sit outside the
            // range.
            if (n.candidates.size() > 0) {
                int k = randomBetween(1, n.candidates.size());
                n = n.candidates.get(k - 1);
            }
            else if (ref != null) {
                // fall back to the reference note
                n = ref;
            }
            if (n.text.equals("-") || n.text.equals("*") || n.text.equals("P")) {
                // fall back to the scale root
                n.setText(scale.root + String.valueOf(defaultOctave));
            }

        } catch (Exception err) {
            // error
        }
        return n;
    }

    /**
     * ADVANCED rules. Position 0 gets pickRangeNote. Durations 8, 4 and 2 use pickNoteInRange at
     * maxInterval, and other tied notes use it at narrowInterval. Duration 0 on step 1 uses
     * pickScaleStepInRange, at maxInterval when it is the last note or the next note has a
     * positive duration, and at narrowInterval otherwise. Other duration-0 steps use
     * pickPassingNote. Any other duration leaves "-" but still updates the pitch statistics.
     */
    Note nextNoteAdvanced(int i) {
        Note answer = new Note("-");
        int dur = workingTrack.notes.get(i).duration;
        // set initial note
        if (i == 0) {
            answer = pickRangeNote(i);
        }
        else if (dur == 8) {
            answer = pickNoteInRange(i, false, maxInterval);
        }
        else if (dur == 4) {
            answer = pickNoteInRange(i, false, maxInterval);
        }
        else if (dur == 2) {
            answer = pickNoteInRange(i, false, maxInterval);
        }
        else if (workingTrack.notes.get(i).tied) { // ties
            // Tied notes reach this branch only when their duration is not 8, 4 or 2, and they get
            // the narrower limit.
            answer = pickNoteInRange(i, false, narrowInterval);
        }
        else if (dur == 0) {
            if (workingTrack.notes.get(i).step == 1) {
                if (i == workingTrack.notes.size() - 1) {
                    answer = pickScaleStepInRange(i, false, maxInterval);
                }
                else if (workingTrack.notes.get(i + 1).duration > 0) {
                    answer = pickScaleStepInRange(i, false, maxInterval);
                }
                else {
                    answer = pickScaleStepInRange(i, false, narrowInterval);
                }
            }
            else {
                // Short notes after the first step become passing notes within narrowInterval,
                // widened when the neighbours are further apart.
                answer = pickPassingNote(i, false, narrowInterval);
            }
        }
        noteCount++;
        totalPitch = totalPitch + answer.getMidi();
        averagePitch = totalPitch / noteCount;
        return answer;
    }

    /**
     * Picks any in-range scale note within interval of both neighbours, with one copy each and no
     * chord test, so chord tones and other scale notes are equally likely. It widens interval like
     * the other range pickers and falls back to the next note, then to the scale root.
     */
    Note pickPassingNote(int i, boolean fits, int interval) {
        Note p = workingTrack.notes.get(i);
        Note n = new Note("-");

        try {
            // evaluate previous and next notes
            gapOctave (p.previous, p.next);
            try {
                int intervalSteps = p.previous.intervalTo(p.next);
                if ((Math.abs(intervalSteps) < 100) && (Math.abs(intervalSteps) >= interval)) {
                    // interval already larger
                    interval = Math.abs(intervalSteps) + 4;
                }
            }
            catch (Exception err) {
                // error
            }
            // first, evaluate the chord, then the scale
            // collect candidates
            if (p.chord == null) {
                // The chord is attached here even though candidates ignore it, so later pickers
                // and bar 0 of both tabs see it.
                p.chord = new Chord(buildScaleChords().get(0));
                mainChords.notes.get(0).setSymbol(p.chord.symbol);
                workingChords.notes.get(0).setSymbol(p.chord.symbol);
            }
            for(Note wn : scale.notes) {
                if ((rangeLimited && isInRange(wn)) || (!rangeLimited)) {
                    int j = wn.intervalTo(p.previous);
                    if (j > 100) { // not measured to a real pitch
                        j = wn.intervalTo(new Note(mainTrack.notes.get(i).offset));
                    }
                    int k = wn.intervalTo(p.next);
                    if (k > 100) { // not measured to a real pitch
                        k = wn.intervalTo(new Note(mainTrack.notes.get(i).offset));
                    }
                    if ((Math.abs(j) <= interval) && (Math.abs(k) <= interval)) {
                        // fits true adds the fitsBetween test; callers here pass false.
                        if ((fits && wn.fitsBetween(p.previous, p.next)) || (!fits)) {
                            n.candidates.add(wn);
                        }
                    }
                }
            }

            if (n.candidates.size() > 0) {
                int k = randomBetween(1, n.candidates.size());
                n = n.candidates.get(k - 1);
            }
            else if (p.next != null) {
                // take next as-is
                n.setText(p.next.text);
            }
            if (n.text.equals("-") || n.text.equals("*") || n.text.equals("P")) {
                // fall back to the scale root
                n.setText(scale.root + String.valueOf(defaultOctave));
            }

        } catch (Exception err) {
            // error
        }
        return n;
    }

    /**
     * EXPERT rules match nextNoteAdvanced except that position 0 uses pickFirstNote and the
     * sustained and tied cases use pickBassNoteInRange. Short notes use the same step and
     * passing-note pickers as ADVANCED.
     */
    Note nextNoteExpert(int i) {
        Note answer = new Note("-");
        int dur = workingTrack.notes.get(i).duration;
        // set initial note
        if (i == 0) { // first note
            answer = pickFirstNote(i);
        }
        else if (dur == 8) {
            answer = pickBassNoteInRange(i, false, maxInterval);
        }
        else if (dur == 4) {
            answer = pickBassNoteInRange(i, false, maxInterval);
        }
        else if (dur == 2) {
            answer = pickBassNoteInRange(i, false, maxInterval);
        }
        else if (workingTrack.notes.get(i).tied) { // ties
            answer = pickBassNoteInRange(i, false, narrowInterval);
        }
        else if (dur == 0) {
            if (workingTrack.notes.get(i).step == 1) {
                if (i == workingTrack.notes.size() - 1) {
                    answer = pickScaleStepInRange(i, false, maxInterval);
                }
                else if (workingTrack.notes.get(i + 1).duration > 0) {
                    answer = pickScaleStepInRange(i, false, maxInterval);
                }
                else {
                    answer = pickScaleStepInRange(i, false, narrowInterval);
                }
            }
            else {
                answer = pickPassingNote(i, false, narrowInterval);
            }
        }
        noteCount++;
        totalPitch = totalPitch + answer.getMidi();
        averagePitch = totalPitch / noteCount;
        return answer;
    }

    /**
     * Picks a chord for bar pos by style, writes its symbol into both tabs at pos, then recomputes
     * both tracks and tabs so each note picks up the new chord. ADVANCED shares the BASIC
     * progression, and an unknown style writes "-".
     */
    Chord chooseChordForBar(int pos) {
        Chord answer = new Chord("-");
        if (style.equals("BASIC")) {
            answer = basicChordProgression(pos);
        }
        else if (style.equals("ADVANCED")) {
            answer = basicChordProgression(pos);
        }
        else if (style.equals("EXPERT")) {
            answer = expertChordProgression(pos);
        }

        // Written to both tabs before the recompute, since applyChords reads the tabs.
        mainChords.notes.get(pos).setSymbol(answer.symbol);
        workingChords.notes.get(pos).setSymbol(answer.symbol);
        // sync chord tab to working track

        mainTrack.compute();
        mainChords.prepare();
        mainTrack.applyChords(mainChords);
        mainChords.prepareForMeasure(mainTrack);
        workingTrack.compute();
        workingChords.prepare();
        workingTrack.applyChords(workingChords);
        workingChords.prepareForMeasure(workingTrack);

        return answer;
    }

    /**
     * Chooses the next chord by a weighted random step from the previous bar's chord, keyed on the
     * offset semitonesFrom reports against the scale root, with separate tables for a major or
     * minor rootChord. Bar 0 returns rootChord. An offset with no table, such as 11, yields "-".
     * Example in C major: an offset of 7 makes draws 1-2 of 4 return "C", 3 return "Am" and 4
     * return "Dm".
     */
    Chord basicChordProgression(int i) {
        Chord answer = new Chord("-");
        Chord bar = mainChords.notes.get(i);
        String myChord = "-";
        int interval = 0;
        try {
            if (i == 0) {
                return new Chord(rootChord);
            }
            // Without a previous chord the offset is 0, so the interval-0 table is used.
            if (workingChords.notes.get(i).previousChord != null) {
                interval = workingChords.notes.get(i).previousChord.semitonesFrom(scale.root);
            }
            else {
                interval = 0;
            }

            // An "m" anywhere in rootChord selects the minor tables; with a Chromatic scale,
            // rootChord is minor.
            if (!rootChord.contains("m")) { // major keys
                if (interval == 0) {
                    // Seven equally likely draws: offsets 7 and 5 get two each, and offsets 2, 4
                    // and 9 get one each. For example, in C a draw of 3 gives "F".
                    int j = randomBetween(1, 7);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 7); }
                    else if ((j == 3) || (j == 4))                        { myChord = chordDegreeName(rootChord, 5); }
                    else if (j == 5)                        { myChord = chordDegreeName(rootChord, 2); }
                    else if (j == 6)                        { myChord = chordDegreeName(rootChord, 4); }
                    else if (j == 7)                        { myChord = chordDegreeName(rootChord, 9); }
                }

                if (interval == 2)                        {
                    int j = randomBetween(1, 3);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 7); }
                    else if (j == 3)                        { myChord = chordDegreeName(rootChord, 5); }
                }

                if (interval == 4)                        {
                    // Five draws: offsets 9 and 5 get two each and 7 gets one, so in C "Am" and
                    // "F" each come up two times in five.
                    int j = randomBetween(1, 5);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 9); }
                    else if ((j == 3) || (j == 4))                        { myChord = chordDegreeName(rootChord, 5); }
                    else if (j == 5)                        { myChord = chordDegreeName(rootChord, 7); }
                }

                if (interval == 5)                        {
                    int j = randomBetween(1, 6);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 7); }
                    else if ((j == 3) || (j == 4))                        { myChord = chordDegreeName(rootChord, 0); }
                    else if (j == 5)                        { myChord = chordDegreeName(rootChord, 9); }
                    else if (j == 6)                        { myChord = chordDegreeName(rootChord, 2); }
                }

                if (interval == 7)                        {
                    int j = randomBetween(1, 4);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 0); }
                    else if (j == 3)                        { myChord = chordDegreeName(rootChord, 9); }
                    else if (j == 4)                        { myChord = chordDegreeName(rootChord, 2); }
                }

                if (interval == 9)                        {
                    int j = randomBetween(1, 3);
                    if ((j == 1))                        { myChord = chordDegreeName(rootChord, 2); }
                    else if (j == 2)                        { myChord = chordDegreeName(rootChord, 5); }
                    else if (j == 3)                        { myChord = chordDegreeName(rootChord, 7); }
                }

            } // Major

            else { // minor keys
                // In minor, the interval-0 branch draws among offsets 5, 8 and 10. Any other
                // offset first sets "-" here, and a later table may then replace it.
                if (interval == 0) {
                    int j = randomBetween(1, 3);
                    if ((j == 1))                        { myChord = chordDegreeName(rootChord, 5); }
                    else if (j == 2)                        { myChord = chordDegreeName(rootChord, 8); }
                    else if (j == 3)                        { myChord = chordDegreeName(rootChord, 10); }
                    else                        { myChord = "-"; }
                }
                else                         { myChord = "-"; }

                if (interval == 3)                        {
                    // Seven draws: offsets 10 and 8 get two each, and 5, 7 and 0 get one each.
                    int j = randomBetween(1, 7);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 10); }
                    else if ((j == 3) || (j == 4))                        { myChord = chordDegreeName(rootChord, 8); }
                    else if (j == 5)                        { myChord = chordDegreeName(rootChord, 5); }
                    else if (j == 6)                        { myChord = chordDegreeName(rootChord, 7); }
                    else if (j == 7)                        { myChord = chordDegreeName(rootChord, 0); }
                }


                if (interval == 5)                        {
                    int j = randomBetween(1, 3);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 10); }
                    else if ((j == 3))                        { myChord = chordDegreeName(rootChord, 8); }
                }


                if (interval == 7)                        {
                    int j = randomBetween(1, 5);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 0); }
                    else if ((j == 3) || (j == 4))                        { myChord = chordDegreeName(rootChord, 8); }
                    else if (j == 5)                        { myChord = chordDegreeName(rootChord, 10); }
                }


                if (interval == 8)                        {
                    // Six draws. For example, in Am a draw of 3 or 4 gives chordDegreeName("Am",
                    // 3), which is "C".
                    int j = randomBetween(1, 6);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 10); }
                    else if ((j == 3) || (j == 4))                        { myChord = chordDegreeName(rootChord, 3); }
                    else if (j == 5)                        { myChord = chordDegreeName(rootChord, 0); }
                    else if (j == 6)                        { myChord = chordDegreeName(rootChord, 5); }
                }


                if (interval == 10)                        {
                    // Four draws: offset 3 gets two and offsets 0 and 5 get one each; in Am that
                    // is "C", "C", "Am" or "Dm".
                    int j = randomBetween(1, 4);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 3); }
                    else if (j == 3)                        { myChord = chordDegreeName(rootChord, 0); }
                    else if (j == 4)                        { myChord = chordDegreeName(rootChord, 5); }
                }
            }
        }
        catch (Exception err) {
            // error
        }

        // An exception leaves myChord as last set, so the result may be "-".
        answer = new Chord(myChord);

        return answer;
    }

    /**
     * Uses the same tables and weights as basicChordProgression, line for line; a change to one is
     * not reflected in the other.
     */
    Chord expertChordProgression(int i) {
        Chord answer = new Chord("-");
        Chord bar = mainChords.notes.get(i);
        String myChord = "-";
        int interval = 0;
        try {
            if (i == 0) {
                return new Chord(rootChord);
            }
            if (workingChords.notes.get(i).previousChord != null) {
                interval = workingChords.notes.get(i).previousChord.semitonesFrom(scale.root);
            }
            else {
                interval = 0;
            }

            if (!rootChord.contains("m")) { // major keys
                if (interval == 0) {
                    // Same seven-way draw as the BASIC major interval-0 table.
                    int j = randomBetween(1, 7);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 7); }
                    else if ((j == 3) || (j == 4))                        { myChord = chordDegreeName(rootChord, 5); }
                    else if (j == 5)                        { myChord = chordDegreeName(rootChord, 2); }
                    else if (j == 6)                        { myChord = chordDegreeName(rootChord, 4); }
                    else if (j == 7)                        { myChord = chordDegreeName(rootChord, 9); }
                }

                if (interval == 2)                        {
                    int j = randomBetween(1, 3);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 7); }
                    else if (j == 3)                        { myChord = chordDegreeName(rootChord, 5); }
                }

                if (interval == 4)                        {
                    int j = randomBetween(1, 5);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 9); }
                    else if ((j == 3) || (j == 4))                        { myChord = chordDegreeName(rootChord, 5); }
                    else if (j == 5)                        { myChord = chordDegreeName(rootChord, 7); }
                }

                if (interval == 5)                        {
                    int j = randomBetween(1, 6);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 7); }
                    else if ((j == 3) || (j == 4))                        { myChord = chordDegreeName(rootChord, 0); }
                    else if (j == 5)                        { myChord = chordDegreeName(rootChord, 9); }
                    else if (j == 6)                        { myChord = chordDegreeName(rootChord, 2); }
                }

                if (interval == 7)                        {
                    int j = randomBetween(1, 4);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 0); }
                    else if (j == 3)                        { myChord = chordDegreeName(rootChord, 9); }
                    else if (j == 4)                        { myChord = chordDegreeName(rootChord, 2); }
                }

                if (interval == 9)                        {
                    int j = randomBetween(1, 3);
                    if ((j == 1))                        { myChord = chordDegreeName(rootChord, 2); }
                    else if (j == 2)                        { myChord = chordDegreeName(rootChord, 5); }
                    else if (j == 3)                        { myChord = chordDegreeName(rootChord, 7); }
                }

            } // Major

            else { // minor keys
                if (interval == 0) {
                    // Same minor interval-0 draw as BASIC: one each for offsets 5, 8 and 10.
                    int j = randomBetween(1, 3);
                    if ((j == 1))                        { myChord = chordDegreeName(rootChord, 5); }
                    else if (j == 2)                        { myChord = chordDegreeName(rootChord, 8); }
                    else if (j == 3)                        { myChord = chordDegreeName(rootChord, 10); }
                    else { myChord = "-"; }
                }
                else { myChord = "-"; }

                if (interval == 3)                        {
                    int j = randomBetween(1, 7);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 10); }
                    else if ((j == 3) || (j == 4))                        { myChord = chordDegreeName(rootChord, 8); }
                    else if (j == 5)                        { myChord = chordDegreeName(rootChord, 5); }
                    else if (j == 6)                        { myChord = chordDegreeName(rootChord, 7); }
                    else if (j == 7)                        { myChord = chordDegreeName(rootChord, 0); }
                }

                if (interval == 5)                        {
                    int j = randomBetween(1, 3);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 10); }
                    else if ((j == 3))                        { myChord = chordDegreeName(rootChord, 8); }
                }

                if (interval == 7)                        {
                    int j = randomBetween(1, 5);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 0); }
                    else if ((j == 3) || (j == 4))                        { myChord = chordDegreeName(rootChord, 8); }
                    else if (j == 5)                        { myChord = chordDegreeName(rootChord, 10); }
                }

                if (interval == 8)                        {
                    int j = randomBetween(1, 6);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 10); }
                    else if ((j == 3) || (j == 4))                        { myChord = chordDegreeName(rootChord, 3); }
                    else if (j == 5)                        { myChord = chordDegreeName(rootChord, 0); }
                    else if (j == 6)                        { myChord = chordDegreeName(rootChord, 5); }
                }

                if (interval == 10)                        {
                    int j = randomBetween(1, 4);
                    if ((j == 1) || (j == 2))                        { myChord = chordDegreeName(rootChord, 3); }
                    else if (j == 3)                        { myChord = chordDegreeName(rootChord, 0); }
                    else if (j == 4)                        { myChord = chordDegreeName(rootChord, 5); }
                }
            }
        }
        catch (Exception err) {
            // error
        }
        answer = new Chord(myChord);
        return answer;
    }

    /**
     * Redraws bar i's chord up to maxAttempts times through tryChordAgain, stopping at the first
     * symbol that differs from the main tab's current one. The result is written to both tabs,
     * both tracks and tabs are recomputed, and the symbol is returned. If every draw matches, the
     * old symbol is written back. If the first draw throws, the initial "-" is written.
     */
    String rechooseChord(int i) {
        Chord theChord = new Chord("-");
        // sync chord tab to working track
        mainChords.prepareForMeasure(mainTrack);
        // Both tabs are measured against their tracks before any draw, so pickNextChord sees the
        // current layout.
        workingChords.prepareForMeasure(workingTrack);
        try {
            Chord n = mainChords.notes.get(i);
            for(int j = 0; j < maxAttempts; j++) {
                theChord = tryChordAgain(i);
                // Symbols are compared as text; an equal symbol counts as a failed attempt.
                if (!theChord.symbol.equals(n.symbol)) {
                    j = maxAttempts;
                }
            }
        }
        catch (Exception x) {
            // error
        }
        // Written whether or not a different chord was found.
        mainChords.notes.get(i).setSymbol(theChord.symbol);
        workingChords.notes.get(i).setSymbol(theChord.symbol);
        // sync chord tab to working track
        mainTrack.compute();
        // The same recompute order as chooseChordForBar, so each note's chord matches the new tab.
        mainChords.prepare();
        mainTrack.applyChords(mainChords);
        mainChords.prepareForMeasure(mainTrack);
        workingTrack.compute();
        workingChords.prepare();
        workingTrack.applyChords(workingChords);
        workingChords.prepareForMeasure(workingTrack);

        return theChord.symbol;
    }

    Chord tryChordAgain(int i) {
        // Hands the full scale chord list to the working tab's chord at i; the choice itself is
        // made by pickNextChord.
        return workingChords.notes.get(i).pickNextChord(buildScaleChords());
    }

    /**
     * BASIC first note. Only scale notes in octave 5 count, with the root added four times and the
     * third and fifth once each, so with all three present the root wins 4 of 6 draws. If none
     * qualify, the root in defaultOctave is returned.
     */
    Note pickRootNote(int i) {
        // pick the root note of the chord
        Note p = workingTrack.notes.get(i);
        // Returned when no candidate qualifies or an exception occurs; for example, root "G" with
        // defaultOctave 3 gives "G3".
        Note n = new Note(scale.root + String.valueOf(defaultOctave));
        try {
            if (p.chord == null) {
                p.chord = new Chord(buildScaleChords().get(0));
                mainChords.notes.get(0).setSymbol(p.chord.symbol);
                workingChords.notes.get(0).setSymbol(p.chord.symbol);
            }
            Chord ch = new Chord(p.chord.symbol);
            for (Chord x : p.chordChanges) {
                if (x.muted) {
                    ch = new Chord(x.restMark);
                }
            }
            for(Note wn : scale.notes) {
                // Octave 5 is fixed here, and isInRange is not consulted.
                if (wn.octave == 5) {
                    // add more to target notes
                    if (wn.letter.equals(ch.getNote0())) {
                        // Four root copies against one third and one fifth set the 4-in-6 odds.
                        n.candidates.add(wn);
                        n.candidates.add(wn);
                        n.candidates.add(wn);
                        n.candidates.add(wn);
                    }
                    if (wn.letter.equals(ch.getNote1())) {
                        n.candidates.add(wn);
                    }
                    if (wn.letter.equals(ch.getNote2())) {
                        n.candidates.add(wn);
                    }
                }
            }
            if (n.candidates.size() > 0) {
                int k = randomBetween(1, n.candidates.size());
                n = n.candidates.get(k - 1);
            }

        }
        catch (Exception err) {
            // error
        }

        return n;
    }

    /**
     * Like pickRootNote, but searches octaves searchOctave and searchOctave - 1 within the range.
     * searchOctave is defaultOctave while rangeLimited (3 by default) and 5 otherwise.
     */
    Note pickRangeNote(int i) {
        // pick the root note of the chord
        Note p = workingTrack.notes.get(i);
        Note n = new Note(scale.root + String.valueOf(defaultOctave));
        try {
            // While rangeLimited, the search starts from defaultOctave. With the default range
            // that is 3, so octaves 3 and 2 are searched and then filtered by isInRange.
            int searchOctave = 5;
            if (rangeLimited) {
                searchOctave = defaultOctave;
            }

            if (p.chord == null) {
                p.chord = new Chord(buildScaleChords().get(0));
                mainChords.notes.get(0).setSymbol(p.chord.symbol);
                workingChords.notes.get(0).setSymbol(p.chord.symbol);
            }
            Chord ch = new Chord(p.chord.symbol);
            for (Chord x : p.chordChanges) {
                if (x.muted) {
                    ch = new Chord(x.restMark);
                }
            }

            for(Note wn : scale.notes) {
                if ((rangeLimited && isInRange(wn)) || (!rangeLimited)) {
                    // Two octaves widen the pool; the root still gets four copies in each octave
                    // where it appears.
                    if ((wn.octave == searchOctave) || (wn.octave == searchOctave - 1)) {
                        // add more to target notes
                        if (wn.letter.equals(ch.getNote0())) {
                            n.candidates.add(wn);
                            n.candidates.add(wn);
                            n.candidates.add(wn);
                            n.candidates.add(wn);
                        }
                        if (wn.letter.equals(ch.getNote1())) {
                            n.candidates.add(wn);
                        }
                        if (wn.letter.equals(ch.getNote2())) {
                            n.candidates.add(wn);
                        }
                    }
                }
            }
            if (n.candidates.size() > 0) {
                int k = randomBetween(1, n.candidates.size());
                n = n.candidates.get(k - 1);
            }

        }
        catch (Exception err) {
            // error
        }
        return n;
    }

    /**
     * Like pickRangeNote, but only octave searchOctave itself is searched.
     */
    Note pickFirstNote(int i) {
        // pick the first note of the track
        Note p = workingTrack.notes.get(i);
        Note n = new Note(scale.root + String.valueOf(defaultOctave));
        try {
            // While rangeLimited this is defaultOctave, 3 by default; otherwise it is 5.
            int searchOctave = defaultOctave;
            if (!rangeLimited) { searchOctave = 5;  }

            if (p.chord == null) {
                p.chord = new Chord(buildScaleChords().get(0));
                mainChords.notes.get(0).setSymbol(p.chord.symbol);
                workingChords.notes.get(0).setSymbol(p.chord.symbol);
            }
            Chord ch = new Chord(p.chord.symbol);
            for (Chord x : p.chordChanges) {
                if (x.muted) {
                    ch = new Chord(x.restMark);
                }
            }

            for(Note wn : scale.notes) {
                if ((rangeLimited && isInRange(wn)) || (!rangeLimited)) {
                    // Only this single octave is searched. Scale notes outside the range, or in
                    // other octaves, leave the root fallback as the only result.
                    if (wn.octave == searchOctave) {
                        // add more to target notes
                        if (wn.letter.equals(ch.getNote0())) {
                            n.candidates.add(wn);
                            n.candidates.add(wn);
                            n.candidates.add(wn);
                            n.candidates.add(wn);
                        }
                        if (wn.letter.equals(ch.getNote1())) {
                            n.candidates.add(wn);
                        }
                        if (wn.letter.equals(ch.getNote2())) {
                            n.candidates.add(wn);
                        }
                    }
                }
            }
            if (n.candidates.size() > 0) {
                int k = randomBetween(1, n.candidates.size());
                n = n.candidates.get(k - 1);
            }

        }
        catch (Exception err) {
            // error
        }
        return n;
    }

}
