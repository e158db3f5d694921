/*
 * Reports music-stream volume changes to one listener. register adds a broadcast receiver for the
 * volume-changed action, and on each broadcast the receiver reads the current music volume through
 * the monitor and hands it to the listener. unregister removes the receiver and also drops the
 * listener, so setListener must be called again after re-registering.
 */
package app.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.lang.ref.WeakReference;

public class DeviceMonitor {

    //音量变化Action
    private static final String VOLUME_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    //扩展Intent中返回流类型的key
    private static final String STREAM_TYPE_EXTRA = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    private Context context;
    private AudioManager audioManager;
    private VolumeReceiver receiver;
    private boolean registered = false;
    private DeviceMonitorListener listener;


    public DeviceMonitor(Context c) {
        context = c;
        audioManager = (AudioManager) context.getApplicationContext()
                .getSystemService(Service.AUDIO_SERVICE);
    }


    public int getCurrentVolume() {
        // Returns -1 when no audio service was obtained; the receiver skips negative values, so
        // the listener is not called in that case.
        return audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : -1;
    }

    public int getMaxVolume() {
        // Falls back to 15 when the audio service is missing.
        return audioManager != null ? audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 15;
    }

    public DeviceMonitorListener getListener() {
        return listener;
    }

    public void register() {

        //动态注册广播接收器
        if (receiver == null) {
            // The receiver is created only while none exists, so repeated register calls do not
            // add a second one.
            receiver = new VolumeReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(VOLUME_ACTION);
            context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public void setListener(app.util.DeviceMonitor.DeviceMonitorListener l) {
        listener = l;
    }

    public void unregister() {
        if (registered) {
            try {
                // If unregistering throws, the exception is printed and the fields keep their
                // values, so registered stays true.
                context.unregisterReceiver(receiver);
                listener = null;
                receiver = null;
                registered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class VolumeReceiver extends BroadcastReceiver {

        private WeakReference<DeviceMonitor> monitorRef;

        public VolumeReceiver(DeviceMonitor v) {
            monitorRef = new WeakReference<DeviceMonitor>(v);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only the volume action, so the first test already holds for every
            // delivered broadcast. A change on any stream therefore leads to a report of the music
            // volume.
            if (VOLUME_ACTION.equals(intent.getAction())
                    || intent.getIntExtra(STREAM_TYPE_EXTRA, -1) == AudioManager.STREAM_MUSIC) {
                DeviceMonitor manager = monitorRef.get();
                if (manager == null) return;
                DeviceMonitorListener l = manager.getListener();
                if (l != null) {
                    int mvolume = manager.getCurrentVolume();
                    if (mvolume >= 0) {
                        l.onVolumeChanged(mvolume);
                    }
                }
            }
        }

    }

    public interface DeviceMonitorListener {
        void onVolumeChanged(int currentVolume);
    }

}
