// Stand-in for the room SDK's VideoProfile (outside code no registry serves): the camera size and
// frame rate that the app asks the room to publish with.
package com.velmeren.room;

public class VideoProfile {
    public int width;
    public int height;
    public int maxfps;
}
