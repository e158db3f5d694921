// Stand-in for the classroom SDK's ToolsFormType (outside code no registry serves): the shape kinds.
package com.classroomsdk.common;

public enum ToolsFormType {
    hollow_rectangle, solid_rectangle, hollow_circle, solid_circle
}
