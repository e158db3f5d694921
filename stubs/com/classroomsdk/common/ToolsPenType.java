// Stand-in for the classroom SDK's ToolsPenType (outside code no registry serves): the pen kinds.
package com.classroomsdk.common;

public enum ToolsPenType {
    fountainPen, nitePen, line, arrows
}
