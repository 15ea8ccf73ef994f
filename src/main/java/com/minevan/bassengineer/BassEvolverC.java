/*
 * Generates a bass line from 8 Gaussian noise values alone, with no beat data. The first 64
 * network outputs become pitch moves added up from 48, and the next 64 become on/off flags in
 * pitches and active. A length above steps adds a second network pass with new noise for steps 64
 * to 127. Any exception stops the call silently.
 */
package com.minevan.bassengineer;

import android.content.Context;

import java.util.Random;

public class BassEvolverC {

    public Context context;


    AudioProcessor network;

    String label = "";
    int steps = 64;

    int scale = 20;
    int shift = 0;


    int[] pitches = new int[steps];
    int[] active = new int[steps];


    public BassEvolverC(Context c, AudioProcessor network )
    {

        context = c;
        this.network = network;


    }


    void evolve( int length )
    {

        try {

            label = "";

            float[] inputs = new float[8];

            Random rnd = new Random(System.currentTimeMillis());

            for (int i = 0; i < 8; i++) {
                inputs[i] = (float) rnd.nextGaussian();
            }


            float[] outputs = network.process(inputs);

            int lastPitch = 48;

            for (int i = 0; i < steps; i++) {

                // A step is active exactly when its output is 0 or more, because (int) truncates
                // toward zero: 0.3 gives 1, and -0.4 gives 0.
                active[i] = (int) (outputs[steps + i] + 1.0f);

                if (active[i] >= 1) {


                    // Rounds half away from zero before adding: 0.12 gives +2, and -0.12 gives -2.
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


                // Both arrays grow to 128 entries with the first 64 steps copied over. A later
                // call refills only indices 0 to 63, and if length is again above steps it builds
                // new 128-entry arrays.
                int[] pt = new int[steps * 2];
                int[] act = new int[steps * 2];

                System.arraycopy(pitches, 0, pt, 0, steps);
                pitches = pt;

                System.arraycopy(active, 0, act, 0, steps);
                active = act;


                outputs = network.process(inputs);

                for (int i = 0; i < steps; i++) {

                    pitches[steps + i] = (int) (scale*outputs[i] + shift + 0.5);
                    active[steps + i] = (int) (outputs[steps + i] + 1.0f);

                }
            }
        } catch (Exception e){}


    }

}
