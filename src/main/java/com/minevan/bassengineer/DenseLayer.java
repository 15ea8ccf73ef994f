/*
 * Runs one fully connected layer with tanh, so every output lies between -1 and 1. Weights and
 * biases are drawn once in the constructor from an unseeded Random in [-0.1, 0.1), so two layers
 * of the same width differ and each evolve press starts from new weights.
 */
package com.minevan.bassengineer;

import java.util.Random;

/**
 * The evolvers' network: one dense layer, outputs[j] = tanh(bias[j] + sum of w[j][i] * inputs[i]),
 * with 128 outputs (64 pitch values, then 64 activities) and small random weights.
 */
public class DenseLayer implements AudioProcessor {

    static final int OUTPUTS = 128;

    float[][] weights;
    float[] bias = new float[OUTPUTS];

    public DenseLayer(int inputs) {
        Random rnd = new Random();
        weights = new float[OUTPUTS][inputs];
        for (int j = 0; j < OUTPUTS; j++) {
            bias[j] = (rnd.nextFloat() - 0.5f) * 0.2f;
            for (int i = 0; i < inputs; i++) {
                weights[j][i] = (rnd.nextFloat() - 0.5f) * 0.2f;
            }
        }
    }

    @Override
    public float[] process(float[] inputs) {
        float[] outputs = new float[OUTPUTS];
        for (int j = 0; j < OUTPUTS; j++) {
            double sum = bias[j];
            // The loop runs over inputs.length, so an input must be no longer than the width given
            // to the constructor; a shorter one leaves the last weights of each row out of the
            // sum.
            for (int i = 0; i < inputs.length; i++) {
                sum += weights[j][i] * inputs[i];
            }
            outputs[j] = (float) Math.tanh(sum);
        }
        return outputs;
    }
}
