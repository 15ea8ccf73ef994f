/*
 * Drives MainActivity through the inherited fixture to check three features: opening a line file
 * through Browser, exporting MIDI, and running the three bass evolvers. The open case walks the
 * Browser list, confirms a file and feeds the result back to the activity. The MIDI cases read the
 * written file back, through javax.sound.midi or at raw byte offsets. The evolver cases swap in
 * FixedNetwork so they can check the inputs an evolver builds and how it decodes fixed outputs.
 */
package com.minevan.bassengineer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class OpenMidiEvolveTest extends AppTest {

    /**
     * Collects the adapter rows as strings so a whole folder listing can be compared as one list.
     */
    static List<String> rows(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) out.add(adapter.getItem(i).toString());
        return out;
    }

    @Test
    public void openBrowsesFoldersAndLoadsTheSelectedLine() throws Exception {
        // The folder holds a subfolder, two .txt files and a .md file. The listing shows the root
        // and parent rows, then only the .txt files and the folder.
        File folder = Files.createTempDirectory("lines").toFile();
        File sub = new File(folder, "Sub");
        sub.mkdir();
        Files.write(new File(sub, "inner.txt").toPath(), "A2".getBytes());
        Files.write(new File(folder, "notes.md").toPath(), "x".getBytes());
        Files.write(new File(folder, "Alpha.txt").toPath(), "A2".getBytes());
        Files.write(new File(folder, "line.txt").toPath(), "G2 - A2 P\nC - G -\n".getBytes());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("currentfolder", folder.getPath()).commit();

        click(R.id.open);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        Browser browser = Robolectric.buildActivity(Browser.class, open).setup().get();
        assertEquals(Arrays.asList("/", "../", "Alpha.txt", "line.txt", "Sub/"), rows(browser.getListAdapter()));

        // Row 4 is Sub/: entering it also stores its path as the current folder, and going back
        // returns to the parent listing.
        browser.getListView().performItemClick(null, 4, 4);
        assertEquals(Arrays.asList("/", "../", "inner.txt"), rows(browser.getListAdapter()));
        assertEquals(sub.getPath(), PreferenceManager.getDefaultSharedPreferences(activity).getString("currentfolder", ""));
        browser.onBackPressed();
        assertEquals("line.txt", rows(browser.getListAdapter()).get(3));

        // Choosing a file asks for confirmation, then returns its path as selectedfile with
        // RESULT_OK. runQueued runs the work queued by the click before the result is read.
        browser.getListView().performItemClick(null, 3, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select line.txt?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runQueued();
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        Intent result = shadowOf(browser).getResultIntent();
        assertEquals(new File(folder, "line.txt").getPath(), result.getStringExtra("selectedfile"));

        // The file's first line fills the bass line and its second line the chord line. The type
        // line gets one hold mark per bass token. Cells are rebuilt, so step 2 carries the G chord
        // and cell 1, the hold after G2, is tied.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, result);
        assertEquals("G2 - A2 P", text(R.id.bassline));
        assertEquals("C - G -", text(R.id.chordline));
        assertEquals("- - - -", text(R.id.typeline));
        assertEquals(4, MainActivity.cells.size());
        assertEquals("G", MainActivity.cells.get(2).chordName);
        assertTrue(MainActivity.cells.get(1).tied);

        // a saved folder that is gone lists the root, whose "../" row opens the root again
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("currentfolder", new File(folder, "gone").getPath()).commit();
        Browser fallback = Robolectric.buildActivity(Browser.class, open).setup().get();
        fallback.getListView().performItemClick(null, 1, 1);
        assertEquals("/", PreferenceManager.getDefaultSharedPreferences(activity).getString("currentfolder", ""));
    }

    @Test
    public void midiHoldsTempoBassAndChordTracks() throws Exception {
        // The sequence uses 16 ticks per quarter note and has three tracks, the first of which
        // starts with the tempo.
        click(R.id.midi);
        File file = new File(MainActivity.mainFolder, "bassline.mid");
        assertEquals("MIDI saved to " + file.getPath(), ShadowToast.getTextOfLatestToast());
        Sequence sequence = MidiSystem.getSequence(file);
        assertEquals(16, sequence.getResolution());
        Track[] tracks = sequence.getTracks();
        assertEquals(3, tracks.length);

        MetaMessage tempo = (MetaMessage) tracks[0].get(0).getMessage();
        // 0x51 is the MIDI set-tempo meta type, and its three data bytes are compared as stored.
        assertEquals(0x51, tempo.getType());
        assertArrayEquals(new byte[]{7, (byte) 161, 32}, tempo.getData());

        List<Integer> pitches = new ArrayList<>();
        List<Long> ticks = new ArrayList<>();
        List<Integer> chordPitches = new ArrayList<>();
        // Only note-on events are collected from tracks 1 and 2, so note-offs and meta events do
        // not enter the lists. Every chord note must be on channel 1.
        for (int t = 1; t < 3; t++) {
            for (int i = 0; i < tracks[t].size(); i++) {
                MidiEvent event = tracks[t].get(i);
                if (event.getMessage() instanceof ShortMessage && ((ShortMessage) event.getMessage()).getCommand() == ShortMessage.NOTE_ON) {
                    ShortMessage m = (ShortMessage) event.getMessage();
                    if (t == 1) {
                        pitches.add(m.getData1());
                        ticks.add(event.getTick());
                    } else {
                        assertEquals(1, m.getChannel());
                        chordPitches.add(m.getData1());
                    }
                }
            }
        }
        // These are the bass pitches and their start ticks in order. 40 is E2, and at 16 ticks per
        // quarter note the first gap is one quarter.
        assertEquals(Arrays.asList(40, 43, 45, 47, 50, 47), pitches);
        assertEquals(Arrays.asList(0L, 16L, 24L, 32L, 48L, 56L), ticks);
        assertEquals(Arrays.asList(52, 55, 59), chordPitches);
        // The chord holds 64 ticks; the end of the track comes one tick later.
        assertEquals(65, tracks[2].ticks());
    }

    @Test
    public void midiWriterTempoBytesAndTrackLengths() throws Exception {
        // tempoMeta is a static array. The header track and a second track go to the same file,
        // and the writer is closed after each.
        MidiWriter writer = new MidiWriter(90, 2);
        assertArrayEquals(new int[]{0, 255, 81, 3, 10, 44, 42}, MidiWriter.tempoMeta);
        File file = File.createTempFile("track", ".mid");
        writer.writeHeader(file.getPath());
        writer.close();
        writer.addProgramChange(33);
        writer.addNoteOn(0, 40, 100);
        writer.addControlChange(8, 40);
        writer.writeTrack(file.getPath());
        writer.close();
        // The header chunk is 14 bytes, so offset 18 holds the first track's length, 25. The
        // second track chunk then starts at 14 + 8 + 25 = 47. After its four-byte tag come the
        // length 15, a zero delta time and 0xC2, the MIDI program-change status on channel 2.
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(18);
            assertEquals(25, in.readInt());
            in.seek(47);
            assertEquals(0x4d54726b, in.readInt());
            assertEquals(15, in.readInt());
            assertEquals(0, in.read());
            assertEquals(0xC2, in.read());
        }
    }

    @Test
    public void evolveMakesANewLineWithEachEvolver() {
        // Each of the three evolver choices must change the default bass line but leave the chords
        // and types alone. Every cell must be a hold or a real pitch, with 16 cells and 16 beats.
        for (int e = 0; e < 3; e++) {
            setText(R.id.bassline, MainActivity.DEFAULT_BASS);
            activity.evolverChoice.setSelection(e);
            click(R.id.evolve);
            assertNotEquals(MainActivity.DEFAULT_BASS, text(R.id.bassline));
            assertEquals(MainActivity.DEFAULT_CHORDS, text(R.id.chordline));
            assertEquals(MainActivity.DEFAULT_TYPES, text(R.id.typeline));
            assertEquals(16, MainActivity.cells.size());
            for (Cell c : MainActivity.cells) assertTrue(c.noteName, c.noteName.equals("-") || new Note(c.noteName).getMidi() != 0);
            assertEquals(16, MainActivity.beats.size());
        }
    }

    /**
     * Records the inputs it is given and answers with fixed outputs.
     */
    static class FixedNetwork implements AudioProcessor {
        /**
         * Holds the array last passed to process. The outputs stay zero unless a case fills them.
         */
        float[] inputs;
        final float[] outputs = new float[128];

        @Override
        public float[] process(float[] audioBuffer) {
            inputs = audioBuffer;
            return outputs;
        }
    }

    @Test
    public void evolverInputsFollowTheBeats() {
        // Evolve runs twice, each time starting from the five-token line E2 - P - G2 with type A,
        // so the evolvers built next see that state.
        setText(R.id.bassline, "E2 - P - G2");
        setText(R.id.typeline, "A - - - -");
        activity.evolverChoice.setSelection(1);
        click(R.id.evolve);
        setText(R.id.bassline, "E2 - P - G2");
        click(R.id.evolve);

        FixedNetwork network = new FixedNetwork();
        new BassEvolverB(activity, network).evolve(5);
        // BassEvolverB builds 136 inputs, and the six values from index 8 and from index 72 are
        // compared step by step. BassEvolverA builds 72 inputs and BassEvolverC builds 8.
        assertEquals(136, network.inputs.length);
        float[] gaps = Arrays.copyOfRange(network.inputs, 8, 14);
        float[] flags = Arrays.copyOfRange(network.inputs, 72, 78);
        assertArrayEquals(new float[]{0, -1, 0, 0, 0.15f, 0}, gaps, 0.0001f);
        assertArrayEquals(new float[]{1, 1, -1, -1, 1, -1}, flags, 0.0001f);

        new BassEvolverA(activity, network).evolve(5);
        assertEquals(72, network.inputs.length);
        assertArrayEquals(new float[]{1, -1, -1, -1, -1, -1}, Arrays.copyOfRange(network.inputs, 8, 14), 0.0001f);
        assertEquals(-1, network.inputs[71], 0.0001f);

        new BassEvolverC(activity, network).evolve(5);
        assertEquals(8, network.inputs.length);
    }

    @Test
    public void evolverOutputsDecodeToActiveRelativePitches() {
        FixedNetwork network = new FixedNetwork();
        // Outputs 64 to 127 default to -0.3, and only the entries set below change.
        Arrays.fill(network.outputs, 64, 128, -0.3f);
        network.outputs[0] = 0.13f;
        network.outputs[64] = 0f;
        network.outputs[1] = 0.5f;
        network.outputs[2] = -0.13f;
        network.outputs[66] = 0.5f;
        BassEvolverC c = new BassEvolverC(activity, network);
        // With evolve(70), output 0 at 0.13 with output 64 at 0 gives an active pitch 51. Output 1
        // at 0.5 with output 65 at -0.3 is inactive. Output 2 at -0.13 gives pitch 48, and all 128
        // outputs are decoded.
        c.evolve(70);
        assertEquals(1, c.active[0]);
        assertEquals(51, c.pitches[0]);
        assertEquals(0, c.active[1]);
        assertEquals(48, c.pitches[2]);
        assertEquals(128, c.pitches.length);
        assertEquals(3, c.pitches[64]);
        assertEquals(1, c.active[64]);
        assertEquals(0, c.active[65]);

        // A fresh DenseLayer maps 72 zero inputs to 128 outputs, each strictly between -1 and 1.
        float[] outputs = new DenseLayer(72).process(new float[72]);
        assertEquals(128, outputs.length);
        for (float o : outputs) assertTrue(o > -1 && o < 1);
    }
}
