// Stand-in for the room SDK's media frame observer (outside code no registry serves); the stand-in
// carries no media, so no frame is ever reported.
package com.velmeren.room;

public interface MediaFrameObserver {
}
