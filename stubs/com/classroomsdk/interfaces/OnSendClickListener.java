// Stand-in for the classroom SDK's OnSendClickListener (outside code no registry serves): told what
// the room's input bar sends and each change of its text.
package com.classroomsdk.interfaces;

public interface OnSendClickListener {
    void ShowText(String content);

    void textChange(String text);
}
