// Stand-in for the classroom SDK's Config (outside code no registry serves): the scheme put in front
// of room hosts and paths.
package com.classroomsdk;

public class Config {
    public static final String REQUEST_HEADERS = "https://";
}
