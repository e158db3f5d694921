/*
 * A single shared dialog built on b_2 that inflates a delete/rename layout and keeps references to
 * its two text views. getInstance creates the instance lazily. G runs calls on the manager and
 * then the superclass G, and any exception from either is swallowed; s delegates to t.
 */
package app.classroom.ui;

import a.b.j0;
import a.b.k0;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import a.p.a.b_2;
import a.p.a.k_2;
import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;

public class DeleteRenameDialog extends b_2 {
    private View rootView;
    private TextView deleteView;
    private TextView renameView;

    private static volatile DeleteRenameDialog instance = null;

    /**
     * Double-checked locking. The volatile field means other threads see the instance only once it
     * is fully constructed, and the second null check inside the lock stops two threads from each
     * creating one.
     */
    public static DeleteRenameDialog getInstance() {
        if (instance == null) {
            synchronized (DeleteRenameDialog.class) {
                if (instance == null) {
                    instance = new DeleteRenameDialog();
                }
            }
        }
        return instance;
    }

    @Override
    public void G(k_2 manager, String tag) {
        // The calls on manager run before super.G with the same arguments. Any exception from
        // either is printed and swallowed, so callers never receive an error.
        try {
            manager.j().C(this).q();
            super.G(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void s() {
        t();
    }

    @Override
    public void onCreate(@k0 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置样式
        D(1, R.style.Base_AlertDialog);
    }


    @k0
    @Override
    public View onCreateView(@j0 LayoutInflater inflater, @k0 ViewGroup container, @k0 Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_del_rename, container, false);
        // The scale tag joins a fixed string with the root view's id, which is View.NO_ID (-1) if
        // the layout root has no id.
        ScreenScale.scaleView(rootView, "DelAndRenameDialog" + rootView.getId());
        deleteView = (TextView) rootView.findViewById(R.id.tk_tv_course_delect);
        renameView = (TextView) rootView.findViewById(R.id.tk_tv_course_rename);
        return rootView;
    }
}
