/*
 * Runs the main screen around three text fields that hold the bass, chord and type lines as
 * space-separated tokens. Each action reads them through currentLines, which pads or cuts the
 * chord and type lines to the bass line's length, and ends in setLines, which writes the tokens
 * back, rebuilds the static cells list and replaces the ScoreView. Surprise, compose and harmony
 * run a BassLineGenerator over those lines, evolve runs one of three evolvers over beats made from
 * the cells, and export writes the cells as MIDI. Settings sit in static fields that loadSettings
 * refreshes from SharedPreferences on every onResume.
 */
package com.minevan.bassengineer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The main screen: the bass, chord and type lines, the fretboard, and the buttons that play,
 * generate, evolve, open and export the line.
 */
public class MainActivity extends Activity {

    static final int OPEN_REQUEST = 1;
    /**
     * Sixteen tokens make one bar at the default resolution of 16 cells a bar; the default chord
     * and type lines have the same count.
     */
    static final String DEFAULT_BASS = "E2 - - - G2 - A2 - B2 - - - D3 - B2 -";
    static final String DEFAULT_CHORDS = "Em - - - - - - - - - - - - - - -";
    static final String DEFAULT_TYPES = "A - - - - - - - A - - - - - - -";

    /**
     * Static so that other classes and tests read the current line; setLines swaps in a new list
     * rather than editing this one, so a reference kept from before still holds the old cells.
     */
    static ArrayList<Cell> cells = new ArrayList<>();
    static ArrayList<Beat> beats = new ArrayList<>();
    /**
     * Cells per bar: the bar-start loops step by it, and exportMidi gives a cell 64 / resolution
     * ticks, so 16 means sixteenth notes of 4 ticks each.
     */
    static int resolution = 16;
    static int bpm = 120;
    /**
     * loadSettings keeps this at 1 or more.
     */
    static int progressInterval = 4;
    static int fretCount = 24;
    static int lineLength = 16;
    /**
     * Six string slots, highest first in the defaults; a "-" slot has no pitch when read as a
     * Note.
     */
    static String tuning1 = "-";
    static String tuning2 = "G2";
    static String tuning3 = "D2";
    static String tuning4 = "A1";
    static String tuning5 = "E1";
    static String tuning6 = "-";

    static SoundPool notePool;
    static SoundPool chordPool;
    static SoundPool clickPool;
    static HashMap<String, Integer> noteSounds = new HashMap<>();
    static HashMap<String, Integer> chordSounds = new HashMap<>();
    static HashMap<String, Integer> clickSounds = new HashMap<>();
    static int noteSoundType = 1;
    static int chordSoundType = 1;
    static boolean soundsLoaded = false;
    static int noteVolume = 100;
    static int chordVolume = 100;
    static int bassVolume = 100;
    static float volumeScale = 1;
    static String bassName = "click";

    /**
     * Of the three mode flags below, setMode leaves exactly one true once a mode has run;
     * melodyHunt itself comes from the settings.
     */
    static boolean melodyHunt = false;
    static boolean surpriseMe = false;
    static boolean autoCompose = false;
    static boolean harmonyMode = false;
    /**
     * loadSettings sets both from one "swing" value, so at most one of them is true.
     */
    static boolean swingLong = false;
    static boolean swingShort = false;
    static boolean playBass = true;
    static boolean playChordVoice = true;
    static boolean playRestClicks = true;

    static int chordRootWeight = 1;
    static int chordThirdWeight = 2;
    static int chordFifthWeight = 1;
    static int rangeRootWeight = 1;
    static int rangeThirdWeight = 2;
    static int rangeFifthWeight = 1;
    static int bassRootWeight = 1;
    static int bassThirdWeight = 2;
    static int bassFifthWeight = 1;
    static int bassSeventhWeight = 1;
    static int bassOctaveWeight = 1;

    /**
     * Set in onCreate; exportMidi writes its file into this folder.
     */
    static File mainFolder;
    static String appName = "";
    static String licensed = "";
    static String licenseStatus = "";

    ScoreView scoreView;
    /**
     * Assigned only by startPlayback, which makes a new task on every start.
     */
    PlaybackTask playTask;
    /**
     * The line with its "*" cells as last typed; COMPOSE and melody hunt fill those cells anew.
     */
    String composeLine = null;

    EditText bassField;
    EditText chordField;
    EditText typeField;
    CustomNumberPicker bpmPicker;
    Spinner scaleChoice;
    Spinner rootChoice;
    Spinner styleChoice;
    Spinner evolverChoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        appName = getString(R.string.app_label);
        // mkdirs makes the app's external files folder when it does not exist yet.
        mainFolder = getExternalFilesDir(null);
        mainFolder.mkdirs();

        bassField = (EditText) findViewById(R.id.bassline);
        chordField = (EditText) findViewById(R.id.chordline);
        typeField = (EditText) findViewById(R.id.typeline);
        // The spinner defaults of E and Minor make a fresh screen match the E minor default line.
        scaleChoice = choice(R.id.scale, R.array.scales, "Minor");
        rootChoice = choice(R.id.root, R.array.roots, "E");
        styleChoice = choice(R.id.style, R.array.styles, "BASIC");
        evolverChoice = choice(R.id.evolver, R.array.evolvers, "A");
        bpmPicker = (CustomNumberPicker) findViewById(R.id.bpm);
        // The picker's 120 matches the static bpm default; playback reads the picker again at each
        // start.
        bpmPicker.setMinValue(40);
        bpmPicker.setMaxValue(240);
        bpmPicker.setValue(120);
        // onResume runs after onCreate and builds the cells from these texts, so no setLines call
        // is needed here.
        bassField.setText(DEFAULT_BASS);
        chordField.setText(DEFAULT_CHORDS);
        typeField.setText(DEFAULT_TYPES);

        ((MelodyEngineer) getApplication()).getTracker(MelodyEngineer.TrackerType.APP_TRACKER);
        // Both tasks are started with execute(); AppTest queues them and runs them itself.
        new SoundLoader(this).execute();
        new LicenseCheckTask(this).execute();
    }

    /**
     * Settings are read here, at start and on return from the settings screen; the fretboard is
     * remade since FretboardMap reads them only when it is made.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadSettings();
        // Reading the fields and setting them straight back also tidies spacing and pads the chord
        // and type lines to the bass line's length.
        String[][] lines = currentLines();
        setLines(lines[0], lines[1], lines[2]);
    }

    Spinner choice(int id, int entries, String selected) {
        Spinner spinner = (Spinner) findViewById(id);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, entries, android.R.layout.simple_spinner_item);
        spinner.setAdapter(adapter);
        // getPosition finds the entry whose text equals selected, so that label must appear in the
        // array resource.
        spinner.setSelection(adapter.getPosition(selected));
        return spinner;
    }

    void loadSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Numeric settings are stored as strings, so readInt parses them and falls back on text
        // that is not a whole number.
        resolution = readInt(prefs, "resolution", 16);
        fretCount = readInt(prefs, "fretcount", 24);
        tuning1 = prefs.getString("tuning1", "-");
        tuning2 = prefs.getString("tuning2", "G2");
        tuning3 = prefs.getString("tuning3", "D2");
        tuning4 = prefs.getString("tuning4", "A1");
        tuning5 = prefs.getString("tuning5", "E1");
        tuning6 = prefs.getString("tuning6", "-");
        noteVolume = readInt(prefs, "notevolume", 100);
        chordVolume = readInt(prefs, "chordvolume", 100);
        bassVolume = readInt(prefs, "clickvolume", 100);
        // Any value other than "long" or "short", "none" included, turns swing off.
        String swing = prefs.getString("swing", "none");
        swingLong = swing.equals("long");
        swingShort = swing.equals("short");
        playBass = prefs.getBoolean("playbass", true);
        playChordVoice = prefs.getBoolean("playchordvoice", true);
        playRestClicks = prefs.getBoolean("playclicks", true);
        melodyHunt = prefs.getBoolean("melodyhunt", false);
        // A stored 0 or negative interval becomes 1.
        progressInterval = Math.max(1, readInt(prefs, "progressinterval", 4));
    }

    static int readInt(SharedPreferences prefs, String key, int fallback) {
        try {
            // trim lets " 32 " read as 32, while "" or "32a" gives the fallback.
            return Integer.parseInt(prefs.getString(key, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String[] tokens(String line) {
        String t = line.trim();
        // Runs of spaces or tabs count as one gap, so "E2  -\tG2" gives three tokens; a blank line
        // gives a single "-", so no line is ever empty.
        return t.isEmpty() ? new String[]{"-"} : t.split("\\s+");
    }

    /**
     * Pads with "-" or cuts to n tokens.
     */
    static String[] fit(String[] tokens, int n) {
        String[] out = new String[n];
        // fit(["Em"], 3) gives ["Em", "-", "-"], and fit(["a", "b", "c"], 2) drops "c".
        for (int i = 0; i < n; i++) out[i] = i < tokens.length ? tokens[i] : "-";
        return out;
    }

    /**
     * The three lines as clean tokens of the bass line's length.
     */
    String[][] currentLines() {
        // The bass line sets the length; an empty bass field gives one "-" cell.
        String[] bass = tokens(bassField.getText().toString());
        return new String[][]{bass, fit(tokens(chordField.getText().toString()), bass.length),
                fit(tokens(typeField.getText().toString()), bass.length)};
    }

    /**
     * Writes the lines into the fields, rebuilds the cells from them and remakes the fretboard.
     */
    void setLines(String[] bass, String[] chords, String[] types) {
        bassField.setText(String.join(" ", bass));
        chordField.setText(String.join(" ", chords));
        typeField.setText(String.join(" ", types));
        ArrayList<Cell> built = new ArrayList<>();
        // holding is true after any token but "-" or "P" and false after "P", so a "-" is tied
        // only when it follows a sounding token: "E2 - P -" gives the tied flags false, true,
        // false, false, and a leading "-" is never tied.
        boolean holding = false;
        for (int i = 0; i < bass.length; i++) {
            built.add(new Cell(bass[i], types[i], chords[i], bass[i].equals("-") && holding));
            if (!bass[i].equals("-")) holding = !bass[i].equals("P");
        }
        // Every cell, the "-" ones included, gets a span that reaches up to the next token that
        // isn't "-"; exportMidi steps through the cells by it.
        for (int i = 0; i < bass.length; i++) {
            int j = i + 1;
            while (j < bass.length && bass[j].equals("-")) j++;
            built.get(i).span = j - i;
        }
        // cells and lineLength change before the new ScoreView is made, and removeAllViews drops
        // the old view, so the board shows one view of the new cells.
        cells = built;
        lineLength = cells.size();
        FrameLayout board = (FrameLayout) findViewById(R.id.fretboard);
        board.removeAllViews();
        scoreView = new ScoreView(this);
        board.addView(scoreView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onButton(View v) {
        int id = v.getId();
        // The play button toggles: its label tells whether playback is running.
        if (id == R.id.playsound) {
            if (isPlaying()) stopPlayback();
            else startPlayback();
        } else if (id == R.id.surprise) {
            surpriseMe(true);
        } else if (id == R.id.compose) {
            autoCompose(true);
        } else if (id == R.id.harmony) {
            harmony(true);
        } else if (id == R.id.evolve) {
            evolve();
        } else if (id == R.id.open) {
            startActivityForResult(new Intent(this, Browser.class), OPEN_REQUEST);
        } else if (id == R.id.midi) {
            exportMidi();
        } else if (id == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    boolean isPlaying() {
        // Playback state is read from the button label, which startPlayback and stopPlayback
        // switch between "STOP" and "PLAY".
        return ((Button) findViewById(R.id.playsound)).getText().toString().equals("STOP");
    }

    void startPlayback() {
        // Rebuilds the cells from the fields first, so playback uses what is typed now even if no
        // other action has run.
        String[][] lines = currentLines();
        setLines(lines[0], lines[1], lines[2]);
        // The tempo is taken from the picker at each start.
        bpm = bpmPicker.getValue();
        ((Button) findViewById(R.id.playsound)).setText("STOP");
        playTask = new PlaybackTask(this);
        playTask.execute();
    }

    void stopPlayback() {
        // playTask is set here, since the label reads "STOP" only after startPlayback has assigned
        // it.
        playTask.cancel(true);
        playTask.cancelled = true;
        ((Button) findViewById(R.id.playsound)).setText("PLAY");
    }

    /**
     * Shows the lines first: BassLine writes its spans into the cells built from them.
     */
    BassLineGenerator startGenerator(String[] bass, String[] chords, String[] types) {
        setLines(bass, chords, types);
        // The style is read once per press and given to both the generator and configure.
        String style = styleChoice.getSelectedItem().toString();
        BassLineGenerator generator = new BassLineGenerator(this, style);
        String line = String.join(" ", bass);
        String chordLine = String.join(" ", chords);
        // Scale and root come from the spinners as shown, for example "Minor" and "E"; resolution
        // is the setting loaded at the last onResume.
        generator.configure(line, chordLine, scaleChoice.getSelectedItem().toString(),
                rootChoice.getSelectedItem().toString(), line, chordLine, style, style, resolution, false);
        return generator;
    }

    /**
     * The mode last used, which melody hunt repeats.
     */
    static void setMode(boolean surprise, boolean compose, boolean harmony) {
        surpriseMe = surprise;
        autoCompose = compose;
        harmonyMode = harmony;
    }

    static boolean holdsNote(String token) {
        // True for pitched tokens and "*", false for "-", "P" and any token with a ':', so
        // surpriseMe leaves rests, holds and those tokens as they are.
        return !token.equals("-") && !token.equals("P") && !token.contains(":");
    }

    /**
     * A new chord at every bar start, then a new note in every cell that holds one.
     */
    void surpriseMe(boolean play) {
        setMode(true, false, false);
        String[][] lines = currentLines();
        BassLineGenerator generator = startGenerator(lines[0], lines[1], lines[2]);
        // With resolution 16 and a 48-cell line this visits cells 0, 16 and 32; the chord tokens
        // between them stay as typed.
        for (int i = 0; i < lines[0].length; i += resolution) {
            lines[1][i] = generator.chooseChordForBar(i).symbol;
        }
        for (int i = 0; i < lines[0].length; i++) {
            // Only cells for which holdsNote is true get a new note, so the rhythm of the "-" and
            // "P" cells is kept.
            if (holdsNote(lines[0][i])) lines[0][i] = generator.rechooseNote(i);
        }
        // setLines runs again so the fields and cells show the new tokens before playback reads
        // them.
        setLines(lines[0], lines[1], lines[2]);
        // With play true, playback starts unless it is already running.
        if (play && !isPlaying()) startPlayback();
    }

    /**
     * Fills the "*" cells of the line as the user typed it.
     */
    void autoCompose(boolean play) {
        setMode(false, true, false);
        String[][] lines = currentLines();
        String typed = String.join(" ", lines[0]);
        // A typed line with "*" becomes the template, while a line without one, such as the filled
        // result of the last COMPOSE, keeps the old template, so pressing again refills the same
        // cells; on first use with no "*" the typed line itself becomes the template and nothing
        // changes.
        if (composeLine == null || typed.contains("*")) composeLine = typed;
        String[] template = tokens(composeLine);
        // The chord and type lines are fitted to the template, whose length can differ from the
        // bass field's when an older template is kept.
        String[] chords = fit(lines[1], template.length);
        String[] types = fit(lines[2], template.length);
        BassLineGenerator generator = startGenerator(template, chords, types);
        // Works on a copy, so the template keeps its "*" tokens; every other token passes through
        // unchanged.
        String[] bass = template.clone();
        for (int i = 0; i < template.length; i++) {
            if (template[i].contains("*")) bass[i] = generator.rechooseNote(i);
        }
        setLines(bass, chords, types);
        if (play && !isPlaying()) startPlayback();
    }

    /**
     * A new chord at every bar start that fits the bar's notes.
     */
    void harmony(boolean play) {
        setMode(false, false, true);
        String[][] lines = currentLines();
        // a bar start without a chord gets the root's major chord, so the bar's notes gather under it
        for (int i = 0; i < lines[1].length; i += resolution) {
            if (lines[1][i].equals("-")) lines[1][i] = rootChoice.getSelectedItem().toString();
        }
        BassLineGenerator generator = startGenerator(lines[0], lines[1], lines[2]);
        for (int i = 0; i < lines[0].length; i += resolution) {
            // Each bar start gets a new chord symbol; the bass and type lines are set back
            // unchanged.
            lines[1][i] = generator.rechooseChord(i);
        }
        setLines(lines[0], lines[1], lines[2]);
        if (play && !isPlaying()) startPlayback();
    }

    void evolve() {
        String[][] lines = currentLines();
        setLines(lines[0], lines[1], lines[2]);
        // Makes one Beat per cell from the cells just rebuilt; beats is static and replaced as a
        // whole.
        beats = new ArrayList<>();
        for (Cell c : cells) beats.add(new Beat(c));
        String evolver = evolverChoice.getSelectedItem().toString();
        int[] pitches;
        int[] active;
        if (evolver.equals("A")) {
            // Each press builds a new layer with fresh random weights; the width given here must
            // be at least the length of the inputs that this evolver passes to process.
            BassEvolverA a = new BassEvolverA(this, new DenseLayer(72));
            a.evolve(cells.size());
            pitches = a.pitches;
            active = a.active;
        } else if (evolver.equals("B")) {
            BassEvolverB b = new BassEvolverB(this, new DenseLayer(136));
            b.evolve(cells.size());
            pitches = b.pitches;
            active = b.active;
        } else {
            BassEvolverC c = new BassEvolverC(this, new DenseLayer(8));
            c.evolve(cells.size());
            pitches = c.pitches;
            active = c.active;
        }
        for (int i = 0; i < lines[0].length; i++) {
            // A cell sounds when active[i] is at least 1 and takes the name of pitches[i], so 40
            // gives "E2"; every other cell, and any cell past the end of active, becomes "-", so
            // "P" tokens turn into "-" too.
            lines[0][i] = i < active.length && active[i] >= 1 ? new Note(pitches[i]).text : "-";
        }
        // Chords and types are set back unchanged.
        setLines(lines[0], lines[1], lines[2]);
    }

    /**
     * Writes the tempo track, the bass on channel 0 and the chords on channel 1. A cell lasts
     * 64 / resolution ticks at 16 ticks a quarter note.
     */
    void exportMidi() {
        String[][] lines = currentLines();
        setLines(lines[0], lines[1], lines[2]);
        // Every export goes to the same file name in mainFolder.
        String path = new File(mainFolder, "bassline.mid").getPath();
        int tempo = bpmPicker.getValue();
        // Integer division: resolution 16 gives 4 ticks a cell, so a 16-cell bar is 64 ticks, four
        // quarter notes; resolution 12 gives 5, rounded down.
        int tick = 64 / resolution;
        try {
            MidiWriter header = new MidiWriter(tempo, 0);
            // The header is written to path before either track.
            header.writeHeader(path);
            header.close();

            MidiWriter bass = new MidiWriter(tempo, 0);
            bass.addProgramChange(33);
            int delta = 0;
            // i moves by span from one non-"-" token to the next, so "E2 - - - P - B2 -" gives a
            // note-on at delta 0 with length 16, then "P" adds 8 to delta, then B2 starts at delta
            // 8 with length 8.
            for (int i = 0; i < cells.size(); i += cells.get(i).span) {
                int midi = new Note(cells.get(i).noteName).getMidi();
                int length = cells.get(i).span * tick;
                // "*" and "P" have midi 0, so they count as silence and their length joins the
                // next note-on's delta.
                if (midi > 0) {
                    bass.addNoteOn(delta, midi, 100);
                    bass.addControlChange(length, midi);
                    delta = 0;
                } else {
                    delta += length;
                }
            }
            bass.writeTrack(path);
            bass.close();

            MidiWriter chords = new MidiWriter(tempo, 1);
            chords.addProgramChange(0);
            delta = 0;
            for (int i = 0; i < cells.size(); ) {
                int end = i + 1;
                while (end < cells.size() && cells.get(end).chordName.equals("-")) end++;
                Chord chord = new Chord(cells.get(i).chordName, i);
                int length = (end - i) * tick;
                // A chord with null intervals writes no events; its length joins delta like a
                // rest.
                if (chord.intervals != null) {
                    int[] pitches = new int[chord.intervals.size()];
                    for (int k = 0; k < pitches.length; k++) {
                        // Each pitch is the root moved by its interval less 12, an octave below
                        // root plus interval.
                        pitches[k] = chord.rootNote.transpose(chord.intervals.get(k) - 12).getMidi();
                        // Only the first call in each loop carries time, delta before the chord
                        // and length after it; the others get 0, so all the chord's notes share
                        // those two moments.
                        chords.addNoteOn(k == 0 ? delta : 0, pitches[k], 80);
                    }
                    for (int k = 0; k < pitches.length; k++) {
                        chords.addControlChange(k == 0 ? length : 0, pitches[k]);
                    }
                    delta = 0;
                } else {
                    delta += length;
                }
                i = end;
            }
            chords.writeTrack(path);
            chords.close();
            Toast.makeText(this, "MIDI saved to " + path, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, "MIDI not saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the Browser opened with OPEN_REQUEST loads a file; its
        // path comes in the "selectedfile" extra.
        if (requestCode == OPEN_REQUEST && resultCode == RESULT_OK) openLine(data.getStringExtra("selectedfile"));
    }

    /**
     * Line 1 of the file is the bass line, line 2 the chords, line 3 the types.
     */
    void openLine(String path) {
        // Lines the file lacks stay "-", so a one-line file gives empty chord and type lines.
        String[] read = {"-", "-", "-"};
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (int i = 0; i < 3; i++) {
                String line = reader.readLine();
                if (line != null) read[i] = line;
            }
        } catch (IOException e) {
            // On a read error the fields and cells are left as they were.
            Toast.makeText(this, "Can not open " + path, Toast.LENGTH_LONG).show();
            return;
        }
        String[] bass = tokens(read[0]);
        // The chord and type lines are cut or padded to the bass line's length.
        setLines(bass, fit(tokens(read[1]), bass.length), fit(tokens(read[2]), bass.length));
    }

    void exitApp() {
        finish();
    }
}
