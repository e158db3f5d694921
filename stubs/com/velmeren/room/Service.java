// Stand-in for the room SDK's speed-test server entry (outside code no registry serves).
package com.velmeren.room;

public class Service {
}
