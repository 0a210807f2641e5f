// Stand-in for libaecm's AEC (ru.theeasiestway.libaecm, a WebRTC AECM wrapper): the app only sets its sampling
// frequency and its mode, which this keeps; it cancels no echo.
package ru.theeasiestway.libaecm;

public class AEC {

    public enum SamplingFrequency {
        FS_8000Hz
    }

    public enum AggressiveMode {
        AGGRESSIVE
    }

    private SamplingFrequency frequency = SamplingFrequency.FS_8000Hz;
    private AggressiveMode mode = AggressiveMode.AGGRESSIVE;

    public AEC setSampFreq(SamplingFrequency frequency) {
        this.frequency = frequency;
        return this;
    }

    public AEC setAecmMode(AggressiveMode mode) {
        this.mode = mode;
        return this;
    }
}
