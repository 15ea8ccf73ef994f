/*
 * Turns 8 random values plus the accent flags of MainActivity.beats into a bass line. The network
 * maps the inputs to at least 128 outputs: the first 64 become pitch moves starting from 48 and
 * the next 64 become on/off flags in pitches and active. When length exceeds steps, a second pass
 * with new noise fills steps 64 to 127. Any exception, such as one from more than 64 beats, ends
 * the call and leaves the arrays as far as they were written.
 */
package com.minevan.bassengineer;

import android.content.Context;

import java.util.Random;

public class BassEvolverA {

    public Context context;


    AudioProcessor network;

    String label = "";
    int steps = 64;

    int scale = 20;
    int shift = 0;


int[] pitches = new int[steps];
int[] active = new int[steps];


public BassEvolverA(Context c, AudioProcessor network )
{

    context = c;
    this.network = network;


}


    void evolve( int length )
    {

        try {

            label = "";
            // Layout is 8 noise values, then one flag per beat (1 accented, -1 not), then -1
            // padding up to index 71.
            int inputsNeeded = MainActivity.beats.size() + 8;
            float[] inputs = new float[72];

            Random rnd = new Random(System.currentTimeMillis());

            for (int i = 0; i < 8; i++) {
                inputs[i] = (float) rnd.nextGaussian();
            }


            for (int i = 8; i < inputsNeeded; i++) {

                if (MainActivity.beats.get(i - 8).accent)
                    inputs[i] = 1.0f;
                else
                    inputs[i] = -1.0f;
            }


            for (int i = inputsNeeded; i < 72; i++) {
                inputs[i] = -1.0f;
            }


            float[] outputs = network.process(inputs);

            int lastPitch = 48;

            for (int i = 0; i < steps; i++) {

                // Truncation makes a step active exactly when its output is 0 or more: 0.3 gives
                // (int)1.3 = 1, and -0.4 gives (int)0.6 = 0.
                active[i] = (int) (outputs[steps + i] + 1.0f);

                if (active[i] >= 1) {


                    // Rounds half away from zero before adding to lastPitch: 0.12 gives 2.4, a
                    // move of +2, and -0.12 gives -2. Inactive steps keep their earlier pitch and
                    // do not move lastPitch.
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

                    // This half stores the scaled output itself as the pitch, with no lastPitch
                    // added.
                    pitches[steps + i] = (int) (scale*outputs[i] + shift + 0.5);
                    active[steps + i] = (int) (outputs[steps + i] + 1.0f);

                }
            }
        } catch (Exception e){}


    }

}
