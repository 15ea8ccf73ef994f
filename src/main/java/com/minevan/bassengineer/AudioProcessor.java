/*
 * Declares one operation that turns a buffer of float audio samples into another.
 */
package com.minevan.bassengineer;

public interface AudioProcessor {
    float[] process(float[] audioBuffer);
}
