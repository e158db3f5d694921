// Stand-in for ExoPlayer (outside code no registry serves): only what SmallVideoPlayActivity calls; playback runs on android.media.MediaPlayer.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    private Parameters parameters = new Parameters();

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {}

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public static final class Parameters {
    }

    public static final class ParametersBuilder {
        public Parameters build() {
            return new Parameters();
        }
    }
}
