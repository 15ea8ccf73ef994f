/*
 * Assembles a MIDI file from int arrays that are narrowed to bytes on output. writeHeader must
 * come first: it creates the file and writes the header chunk plus a first track holding the tempo
 * event, the other fixed meta arrays and an end-of-track. writeTrack then reopens the same file in
 * append mode for a second chunk built from the events queued by the add methods, and close shuts
 * whichever stream was opened last. tempo and tempoMeta are static, so each new writer changes
 * them for every instance.
 */
package com.minevan.bassengineer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MidiWriter {
	
	static int tempo = 60;
	
	
	final static int[] headerChunk =  {77, 84, 104, 100, 0, 0, 0, 6, 0, 0, 0, 1, 0, 16, 77, 84, 114, 107};
	final static int[] endOfTrack =   {1, 255, 47, 0};
	static int[] tempoMeta = {0, 255, 81, 3, 15, 66, 64};	
	final static int[] keySignatureMeta =  {0, 255, 89, 2, 0, 0};
	final static int[] timeSignatureMeta = {0, 255, 88, 4, 4, 2, 48, 8};
	final static int[] midiHeader = {77, 84, 104, 100, 0, 0, 0, 6, 0, 1, 0, 3, 0, 16};
	final static int[] trackChunkStart = {77, 84, 114, 107};
	
	FileOutputStream output;
	
	int channel = 0;
	
	protected Vector<int[]> events;
	
	/**
	 * The cast keeps only the low eight bits, so 255 is written as the byte 0xFF and each array
	 * element, time values included, becomes exactly one byte.
	 */
	protected static byte[] toBytes(int[] data) {
		byte[] ret = new byte[data.length];
		
		for(int i = 0; i < data.length; i += 1) {
			ret[i] = (byte) data[i];
		}
		
		return ret;
	}


	
 	public void close() throws IOException {
		output.close();
	}
	
	public MidiWriter(int tempo, int channel) {
		MidiWriter.tempo = tempo;
		this.channel = channel;
		
		// Microseconds per beat, padded and cut to six hex digits, then split into three bytes:
		// tempo 120 gives 500000, hex 07a120, so bytes 7, 161 and 32. A tempo of 0 throws
		// ArithmeticException.
		String tempoHex = "00000000" + Integer.toString(60000000 / MidiWriter.tempo, 16);
		tempoHex = tempoHex.substring(tempoHex.length() - 6);
		
		int tempoH = (int) Long.parseLong(tempoHex.substring(0, 2), 16);
		int tempoM = (int) Long.parseLong(tempoHex.substring(2, 4), 16);
		int tempoL = (int) Long.parseLong(tempoHex.substring(4, 6), 16);
		
		tempoMeta[0] = 0; //zero delta time for tempo change
		tempoMeta[1] = 255; //fixed meta header
		tempoMeta[2] = 81; //command in hex
		tempoMeta[3] = 3; //bytes to follow
		tempoMeta[4] = tempoH;
		tempoMeta[5] = tempoM;
		tempoMeta[6] = tempoL;
		
		events = new Vector<int[]>();
		
	}

	public void addProgramChange(int program) {
		
		int[] programChange = new int[3];
		programChange[0] = 0; //Zero time passed, 1 to 4 bytes.
		programChange[1] = 192 + channel;
		programChange[2] = program;
		
		events.add(programChange );

	}

	public void addControlChange(int time, int controller) {
		
		int[] control = new int[4];
		control[0] = time; //time passed, 1 to 4 bytes.
		control[1] = 128 + channel;
		control[2] = controller;
		control[3] = 0;
		
		events.add(control );

	}

	public void addNoteOn(int time, int note, int volume) {
		int[] noteOn = new int[4];
		noteOn[0] = time; //time passed, 1 to 4 bytes.
		noteOn[1] = 144 + channel;
		noteOn[2] = note;
		noteOn[3] = volume;
		
		events.add(noteOn );

	}


	public void writeHeader(String fileName) throws IOException {
		
		output = new FileOutputStream(fileName);
		output.write(toBytes(midiHeader));
		output.write(toBytes(trackChunkStart));
		
		// The four fixed arrays give 7 + 6 + 8 + 4 = 25, so the length bytes are 0, 0, 0, 25.
		int trackSize = (tempoMeta.length + keySignatureMeta.length + timeSignatureMeta.length + endOfTrack.length);
		int trackSizeL = trackSize % 256;
		int trackSizeH = trackSize / 256;		
		
		output.write(0);
		output.write(0);
		output.write(trackSizeH);
		output.write(trackSizeL);
		

		output.write(toBytes(tempoMeta));
		output.write(toBytes(keySignatureMeta));
		output.write(toBytes(timeSignatureMeta));
		output.write(toBytes(endOfTrack));

	}

	public void writeTrack(String fileName) throws IOException {
		output = new FileOutputStream(fileName, true);
		output.write(toBytes(trackChunkStart));
		
		
		// Covers every queued event plus end-of-track: one program change and two note-ons give 3
		// + 8 + 4 = 15. The upper two length bytes are always zero, so sizes of 65536 or more are
		// not represented.
		int trackSize = endOfTrack.length;
		
		for (int i = 0; i < events.size(); i += 1) {
			int[] event = events.elementAt(i);
			trackSize += event.length;
		}
		
		int trackSizeL = trackSize % 256;
		int trackSizeH = trackSize / 256;
		
		
		output.write(0);
		output.write(0);
		output.write(trackSizeH);
		output.write(trackSizeL);
		
		for (int i = 0; i < events.size(); i += 1) {
			output.write(toBytes(events.elementAt(i)));
		}
		
		output.write(toBytes(endOfTrack));

	}
}
