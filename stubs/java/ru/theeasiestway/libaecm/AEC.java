// Stand-in for libaecm's AEC (ru.theeasiestway.libaecm, a WebRTC AECM wrapper): an acoustic echo canceller in plain
// Java. The far end (what the speaker plays) is queued with farendBuffer; echoCancellation takes each microphone
// sample, subtracts an NLMS-adapted estimate of the echo of the far end, and writes the rest. The sampling
// frequency sets the filter length (16 ms of history), the mode sets how fast the estimate adapts.
package ru.theeasiestway.libaecm;

import java.util.ArrayDeque;

public class AEC {

    public enum SamplingFrequency {
        FS_8000Hz(8000), FS_16000Hz(16000);

        final int hz;

        SamplingFrequency(int hz) {
            this.hz = hz;
        }
    }

    public enum AggressiveMode {
        MILD(0.1f), MEDIUM(0.2f), HIGH(0.3f), AGGRESSIVE(0.5f), MOST_AGGRESSIVE(0.7f);

        final float step;

        AggressiveMode(float step) {
            this.step = step;
        }
    }

    private final ArrayDeque<Short> farend = new ArrayDeque<Short>();
    private float[] weights;
    private float[] history;
    private int head;
    private double energy;
    private float step = AggressiveMode.AGGRESSIVE.step;

    public AEC() {
        setSampFreq(SamplingFrequency.FS_8000Hz);
    }

    public AEC setSampFreq(SamplingFrequency frequency) {
        int taps = frequency.hz * 16 / 1000;
        weights = new float[taps];
        history = new float[taps];
        head = 0;
        energy = 0;
        farend.clear();
        return this;
    }

    public AEC setAecmMode(AggressiveMode mode) {
        step = mode.step;
        return this;
    }

    /** Queues samples that were sent to the speaker. */
    public void farendBuffer(short[] samples, int length) {
        for (int i = 0; i < length; i++) {
            farend.add(samples[i]);
        }
    }

    /** Writes to out the microphone samples with the far end's echo taken away. */
    public void echoCancellation(short[] nearend, short[] out, int length) {
        int taps = weights.length;
        for (int i = 0; i < length; i++) {
            Short x = farend.poll();
            float oldest = history[head];
            float newest = x == null ? 0 : x;
            history[head] = newest;
            energy += newest * newest - oldest * oldest;
            float estimate = 0;
            for (int k = 0; k < taps; k++) {
                estimate += weights[k] * history[(head - k + taps) % taps];
            }
            float error = nearend[i] - estimate;
            float gain = (float) (step * error / (Math.max(energy, 0) + 1));
            for (int k = 0; k < taps; k++) {
                weights[k] += gain * history[(head - k + taps) % taps];
            }
            head = (head + 1) % taps;
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(error)));
        }
    }
}
