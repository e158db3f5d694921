/*
 * Shows a transparent loading screen while the app re-enters a classroom. The constructor captures
 * the current room token from RoomInfo and builds a Handler whose message 1 assembles the entry
 * parameters from shared preferences and calls ClassroomLauncher.enterWithMap. onCreate adjusts
 * orientation before super.onCreate, registers with FinishActivityManager, sets the loading label
 * from the "statuetype" extra, finishes any OneToManyActivity and OneToOneActivity, and posts
 * message 1 after one second. currentInstance points at the most recently created instance and is
 * cleared in onDestroy only if it still refers to this one.
 */
package com.zalnotra.ui.activity;

import androidx.annotation.RequiresApi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;

import app.classroom.ClassroomLauncher;
import app.classroom.RoomInfo;
import app.util.DialogUtils;
import app.util.DensityUtils;
import app.util.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class TransparentActivity extends Activity {

    /**
     * Created in the constructor, so it is bound to the looper of the thread that constructs the
     * activity; onDestroy clears its queue.
     */
    private Handler handler;
    // 展示进入教室进度的UI
    private TextView         loadingText;
    private RelativeLayout   loadingLayout;
    public static TransparentActivity currentInstance = null;
    /**
     * Holds the "statuetype" extra: 1 and 2 select the large-class and small-class labels, and
     * anything else, including the default 0, selects the joining label.
     */
    private int statueType = 0;

    public TransparentActivity() {
        // The room token of the class being left: the room itself clears RoomInfo once it is finished.
        final String token = RoomInfo.param;
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only message 1 triggers entry. onCreate posts it with a 1000 ms delay, by which
                // time the loading screen is already shown.
                if (msg.what == 1) {
                    // Missing preference keys fall back to empty strings, so the serial, nickname
                    // and userid sent may be empty.
                    SharedPreferences mRoomSP = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE);
                    String username = mRoomSP.getString("userName", "");
                    String roomid = mRoomSP.getString("parentSerial", "");
                    Map<String, Object> params = new HashMap<>();

                    params.put("host", ClassroomLauncher.defaultHost);
                    // 给服务器地址、房间号、昵称、用户角色

                    params.put("port", 443);
                    params.put("serial", roomid);
                    params.put("param", token);
                    params.put("nickname", username);
                    params.put("clientType", "2");
                    params.put("userrole", 2);
                    params.put("isRequirePassword", "1");

                    SharedPreferences  configs = TransparentActivity.this.getSharedPreferences("classroom", Context.MODE_PRIVATE);;

                    // A stored server name is forwarded only when the "classroom" preferences hold
                    // the key and the default host is not "demo"; otherwise the params carry no
                    // servername entry.
                    if (configs.contains("servername")) {
                        if (!ClassroomLauncher.defaultHost.equals("demo")) {
                            String servername =    configs.getString("servername", "");
                            params.put("servername", servername);
                        }
                    }

                    params.put("userid", getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE).getString("userId", ""));
                    ClassroomLauncher.getInstance().enterWithMap(TransparentActivity.this,params);

                }
                // Returning false lets the Handler also run its own handleMessage after this
                // callback.
                return false;
            }
        });
    }


    /**
     * 通过反射把 Activity 的 screenOrientation 重置为未指定
     */
    private static void resetOrientation(Activity activity) {
        // Any reflective failure is printed and leaves the orientation as it was.
        try {
            Field screenOrientation = Activity.class.getDeclaredField("mActivityInfo");
            screenOrientation.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) screenOrientation.get(activity);
            // Writing the field changes the ActivityInfo object this activity instance holds, not
            // the manifest entry.
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only for apps targeting API 26 (O) or later, and only when the theme reports
     * translucent or floating; other activities keep their declared orientation.
     */
    public static void adjustOrientation(Activity activity) {
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            boolean isTranslucentOrFloating = isTranslucent(activity);

            if (isTranslucentOrFloating) {
                resetOrientation(activity);
            }
        }
    }

    /**
     * 通过反射判断当前主题是否为透明或浮动窗口
     */
    private static boolean isTranslucent(Activity activity) {
        // Starts false, so a failure in any reflective lookup below reports the theme as neither
        // translucent nor floating.
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes;
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getDeclaredField("Window");
            windowField.setAccessible(true);
            styleableRes = (int[]) windowField.get(null);

            // The internal Window styleable array selects the window attributes from the
            // activity's theme, which isTranslucentOrFloating then inspects.
            final TypedArray ta = activity.obtainStyledAttributes(styleableRes);
            Method isTranslucentOrFloatingMethod =
                    ActivityInfo.class.getDeclaredMethod("isTranslucentOrFloating", TypedArray.class);
            isTranslucentOrFloatingMethod.setAccessible(true);
            isTranslucentOrFloating = (boolean) isTranslucentOrFloatingMethod.invoke(null, ta);
            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Goes through FinishActivityManager by class instead of calling finish on this instance.
     */
    public void removeSelfFromStack() {
        FinishActivityManager.getInstance().finishActivitiesByClass(TransparentActivity.class);
    }

    @RequiresApi(api = 21)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the orientation is already reset when the base class does
        // its creation work.
        adjustOrientation(this);
        super.onCreate(savedInstanceState);

        // 当前Activity添加到list
        FinishActivityManager.getInstance().addActivity(this);

        // Window features must be requested before setContentView. The 1 ms Explode duration makes
        // the enter transition effectively instant.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        Explode explode = new Explode();
        explode.setDuration(1);
        getWindow().setEnterTransition(explode);

        setContentView(R.layout.activity_transparent);

        //先显示在透明页的ing
        loadingText = (TextView) findViewById(R.id.tv_load);
        loadingLayout = (RelativeLayout) findViewById(R.id.re_laoding);
        ImageView loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
        ImageLoader.getInstance().loadImage(TransparentActivity.this, loadingImageView);

        loadingLayout.setVisibility(View.VISIBLE);

        // Large screens get a 75 dp loading image and 15 sp text; other screens get a 100 dp image
        // and keep the layout's text size.
        if (DialogUtils.isLargeScreen(this)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadingImageView.getLayoutParams();
            layoutParams.width = DensityUtils.dpToPx(this, 75);
            layoutParams.height = DensityUtils.dpToPx(this, 75);

            loadingImageView.setLayoutParams(layoutParams);
            loadingText.setTextSize(15);
        } else {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadingImageView.getLayoutParams();
            layoutParams.width = DensityUtils.dpToPx(this, 100);
            layoutParams.height = DensityUtils.dpToPx(this, 100);

            loadingImageView.setLayoutParams(layoutParams);

        }

        statueType = getIntent().getIntExtra("statuetype",0);
        if (statueType == 1) {
            loadingText.setText(R.string.jumping_to_large_class);
        } else if (statueType == 2) {
            loadingText.setText(R.string.jumping_to_small_class);
        }else{
            loadingText.setText(R.string.joining_classroom_home);
        }

        // 将之前Activity全销毁
        FinishActivityManager.getInstance().finishActivitiesByClass(OneToManyActivity.class);
        FinishActivityManager.getInstance().finishActivitiesByClass(OneToOneActivity.class);

        handler.sendEmptyMessageDelayed(1, 1000);

        currentInstance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all pending messages stops a delayed entry from firing after this screen is
        // gone.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // The identity check keeps a newer instance's reference intact if this older one is
        // destroyed later.
        if (currentInstance == this)
            currentInstance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The loading panel is hidden once the activity is no longer visible; only onCreate shows
        // it, onResume does not.
        loadingLayout.setVisibility(View.GONE);
    }
}
