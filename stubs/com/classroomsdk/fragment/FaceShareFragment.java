// Stand-in for the classroom SDK's face-share (native whiteboard) fragment (outside code no registry
// serves): a plain fragment with an empty FrameLayout; showing it (and its view coming up visible)
// tells the visibility listener.
package com.classroomsdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.classroomsdk.interfaces.FragmentUserVisibleHint;

public class FaceShareFragment extends Fragment {
    private FragmentUserVisibleHint visibleHint;
    private int visibility = View.VISIBLE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setVisibility(visibility);
        return root;
    }

    /** The whiteboard shown to the user tells the listener, as showing it later does. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (visibility == View.VISIBLE && visibleHint != null) visibleHint.setUserVisibleHint();
    }

    public void setFragmentUserVisibleHint(FragmentUserVisibleHint visibleHint) {
        this.visibleHint = visibleHint;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        if (getView() != null) getView().setVisibility(visibility);
        if (visibility == View.VISIBLE && visibleHint != null) visibleHint.setUserVisibleHint();
    }
}
