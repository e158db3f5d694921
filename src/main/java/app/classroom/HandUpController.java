package app.classroom;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;

/**
 * The student's raise-hand button: a tap raises or lowers the local user's hand by changing its
 * "raisehand" property for everyone. The room screens keep their own badge and tile states.
 */
public class HandUpController {

    private static volatile HandUpController instance;

    private ImageView handUpIcon;
    private TextView handUpText;
    private RelativeLayout handUpLayout;
    private boolean raised;

    public static HandUpController getInstance() {
        if (instance == null) {
            synchronized (HandUpController.class) {
                if (instance == null) {
                    instance = new HandUpController();
                }
            }
        }
        return instance;
    }

    /** Binds a room screen's button; a user who has just joined a room has no raised hand. */
    public void bindViews(ImageView icon, TextView text, RelativeLayout layout, Activity activity) {
        raised = false;
        handUpIcon = icon;
        handUpText = text;
        handUpLayout = layout;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /** Shows the button (rooms whose mode lets students raise hands). */
    public void show(Activity activity) {
        if (handUpLayout != null) {
            handUpLayout.setVisibility(View.VISIBLE);
        }
    }

    /** Forgets the raised state and puts the button back to "raise" (class over / room reset). */
    public void clear() {
        raised = false;
        showState();
    }

    private void toggle() {
        RoomUser self = TKRoomManager.getInstance().getMySelf();
        // Only a student in class who is not speaking (publish states 0, 2, 4) can raise a hand.
        if (self == null || self.role != 2 || !RoomState.isClassBegin
                || !(self.publishState == 0 || self.publishState == 2 || self.publishState == 4)) {
            return;
        }
        raised = !raised;
        TKRoomManager.getInstance().changeUserProperty(self.peerId, "__all", "raisehand", raised);
        showState();
    }

    private void showState() {
        if (handUpIcon == null || handUpText == null) {
            return;
        }
        handUpIcon.setImageResource(raised ? R.drawable.tk_rase_hand : R.drawable.tk_rase_hand_normal);
        handUpText.setText(raised ? R.string.raiseing : R.string.raise);
    }
}
