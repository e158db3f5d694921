// Stand-in for the classroom SDK's FragmentUserVisibleHint (outside code no registry serves): told
// when the face-share fragment becomes visible to the user.
package com.classroomsdk.interfaces;

public interface FragmentUserVisibleHint {
    void setUserVisibleHint();
}
