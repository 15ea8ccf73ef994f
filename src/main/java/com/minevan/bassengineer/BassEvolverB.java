/*
 * Builds a bass line from the chart in MainActivity.beats. For each beat it encodes the interval
 * from the previous sounding beat and whether the beat sounds, adds 8 noise values, and runs the
 * network. The first 64 outputs are decoded as pitch moves from 48 and the next 64 as on/off flags
 * into pitches and active. A length above steps starts a second pass with new noise for steps 64
 * to 127. An exception, for example from more than 64 beats, ends the call silently.
 */
package com.minevan.bassengineer;

import android.content.Context;

import java.util.Random;

public class BassEvolverB {

    public Context context;


    AudioProcessor network;

    String label = "";
    int steps = 64;

    int scale = 20;
    int shift = 0;


    int[] pitches = new int[steps];
    int[] active = new int[steps];


    public BassEvolverB(Context c, AudioProcessor network )
    {

        context = c;
        this.network = network;


    }


    void evolve( int length )
    {

        try {

            label = "";

            // Gaps are divided by scale, the same factor that later turns outputs back into
            // semitones: 45 after 40 gives 5/20 = 0.25. The first sounding beat gets 0, and so
            // does every beat with midi of 0 or less. Only sounding beats move lastMidi.
            float[] midiGaps = new float[MainActivity.beats.size()];

            int lastMidi = -1000;

            for (int i=0;i<MainActivity.beats.size();i++) {

                int midi = MainActivity.beats.get(i).midi;

                if ( midi > 0 ) {

                    if (lastMidi < 0)
                        midiGaps[i] = 0.0f;
                    else
                        midiGaps[i] = (float)(midi - lastMidi) / scale;

                    lastMidi = midi;
                }
                else {
                    midiGaps[i] = 0.0f;
                }

            }


            // Slots 8 to 71 hold the gaps and slots 72 to 135 the sounding flags, so beat k uses
            // slots k+8 and k+72.
            float[] inputs = new float[136];  //64 miditones + 64 bools + 8 gaussian

            Random rnd = new Random(System.currentTimeMillis());

            for (int i = 0; i < 8; i++) {
                inputs[i] = (float) rnd.nextGaussian();
            }


            for (int i = 8; i < MainActivity.beats.size() + 8; i++) {

                // Held is tested before the symbol, so a held beat gets gap -1 and flag 1 whatever
                // its symbol; "-" and "P" beats get 0 and -1.
                if (MainActivity.beats.get(i - 8).held) {
                    inputs[i] = -1.0f;
                    inputs[i+64] = 1.0f;
                } else if ( MainActivity.beats.get(i-8).symbol.equals("-") || MainActivity.beats.get(i-8).symbol.equals("P")) {
                    inputs[i] = 0.0f;
                    inputs[i+64] = -1.0f;
                } else {

                    inputs[i] = midiGaps[i-8];
                    inputs[i+64] = 1.0f;
                }

            }


            // Slots for steps past the last beat are filled as silent beats.
            for (int i = MainActivity.beats.size() + 8; i < 72; i++) {

                inputs[i] = 0.0f;
                inputs[i+64] = -1.0f;
            }

            float[] outputs = network.process(inputs);

            int lastPitch = 48;

            for (int i = 0; i < steps; i++) {

                // Truncation makes a step active exactly when its output is 0 or more: 0.3 gives
                // 1, and -0.4 gives 0.
                active[i] = (int) (outputs[steps + i] + 1.0f);

                if (active[i] >= 1) {


                    // Rounds half away from zero and adds to lastPitch: from 48, an output of 0.12
                    // gives 50 and -0.12 gives 46. Inactive steps keep whatever pitch they held
                    // before.
                    if (scale*outputs[i] + shift >= 0)
                        pitches[i] = lastPitch + (int) (scale*outputs[i] + shift + 0.5);
                    else
                        pitches[i] = lastPitch + (int) (scale*outputs[i] + shift - 0.5);

                    lastPitch = pitches[i];

                }

            }


            if (length > steps) {

                for (int i = 0; i < 8; i++) {
                    inputs[i] = (float) rnd.nextGaussian();
                }


                int[] pt = new int[steps * 2];
                int[] act = new int[steps * 2];

                System.arraycopy(pitches, 0, pt, 0, steps);
                pitches = pt;

                System.arraycopy(active, 0, act, 0, steps);
                active = act;


                outputs = network.process(inputs);

                for (int i = 0; i < steps; i++) {

                    // The second half stores the scaled output directly rather than a move from
                    // lastPitch.
                    pitches[steps + i] = (int) (scale*outputs[i] + shift + 0.5);
                    active[steps + i] = (int) (outputs[steps + i] + 1.0f);

                }
            }
        } catch (Exception e){}


    }

}
