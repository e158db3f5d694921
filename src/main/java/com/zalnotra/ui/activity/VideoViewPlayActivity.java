/*
 * Plays a video full screen from the "mp4Url" extra with a standard MediaController, and shows a
 * toast and finishes when that extra is missing or empty. When both "breakUrl" and "skipTime"
 * extras are present, playback starts at the skip offset. While the video plays, a CountDownTimer
 * reports progress to breakUrl through HttpHelp every 30 seconds. The static getVideoView and
 * reportProgress helpers are what the timer's anonymous class calls back into, and onDestroy
 * cancels the timer and suspends the view.
 */
package com.zalnotra.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.classroomsdk.http.HttpHelp;
import com.classroomsdk.http.ResponseCallBack;
import com.zalnotra.R;
import com.zalnotra.viewutils.CustomVideoView;

import app.data.UrlParamEncoder;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class VideoViewPlayActivity extends TKBaseActivity {

    private CustomVideoView videoView;
    /**
     * Stays empty unless both extras are supplied; an empty value means playVideo installs no
     * play/pause listener and nothing is reported.
     */
    private String breakUrl = "";
    /**
     * Seconds, possibly with a fractional part; the default "0" starts playback at the beginning.
     */
    private String skipTime = "0";
    private CountDownTimer timer;
    public  MediaController mediaController;

    public static CustomVideoView getVideoView(VideoViewPlayActivity instance){
        return instance.videoView;
    }

    public static void reportProgress(VideoViewPlayActivity instance,long Progress,long max){
        instance.uploadProgress(Progress,max);
    }

    //这个方法上传进度 Progress为当前进度
    private void uploadProgress(long Progress,long max){

        RequestParams params = new RequestParams();
        int duration=  Math.round(max/1000);

        int curTime= Math.round(Progress/1000);

        params.put("duration",duration);
        params.put("curTime",curTime);

        HttpHelp.getInstance().onGet(breakUrl,params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
            }
            @Override
            public void failure(int statusCode, Throwable t, JSONObject errorResponse) {
            }
        });

    }

    private void playVideo(String Path){

        videoView.setVideoPath(Path);
        videoView.setMediaController(mediaController);
        // The fraction is dropped by splitting on the dot: "12.7" becomes "12", which seeks to
        // 12,000 ms.
        if (skipTime.contains(".")) {
            String[] array = skipTime.split("[.]");
            skipTime = array[0];
        }

        int _skipTime = Integer.parseInt(skipTime);
        videoView.seekTo(_skipTime * 1000);
        videoView.requestFocus();
        //设置播放播放暂停回调
        if (!breakUrl.isEmpty()){
            videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
                @Override
                public void onPause() {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
                @Override
                public void onPlay() {
                    // 每30秒上报一次播放进度
                    timer =    new CountDownTimer(getVideoView(VideoViewPlayActivity.this).getDuration(), 30000) {
                        public void onTick(long millisUntilFinished) {
                            reportProgress(VideoViewPlayActivity.this,getVideoView(VideoViewPlayActivity.this).getCurrentPosition(),getVideoView(VideoViewPlayActivity.this).getDuration());
                        }
                        public void onFinish() {
                        }
                    }.start();
                }
            });
        }
        videoView.start();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view_play);
        videoView = (CustomVideoView)this.findViewById(R.id.video_view);
        mediaController=new MediaController(this);

      Intent intent = getIntent();
      String mp4Url =  intent.getStringExtra("mp4Url");


      if (mp4Url!=null && !mp4Url.isEmpty()){


          if (intent.getStringExtra("breakUrl")!=null && intent.getStringExtra("skipTime")!=null) {
              skipTime =intent.getStringExtra("skipTime");
              // The break URL is passed through UrlParamEncoder.encodeQueryValue before it is
              // stored and used for the progress requests.
              breakUrl = UrlParamEncoder.encodeQueryValue(intent.getStringExtra("breakUrl"));
          }
          playVideo(mp4Url);
      }else{
          // The duration argument 0 is Toast.LENGTH_SHORT; the activity finishes right after
          // showing it.
          Toast.makeText(this,"未找到视频播放源",0).show();
          finish();
      }

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending progress reports before the view is suspended.
        if (timer != null) {
            timer.cancel();
        }
        VideoView videoView = this.videoView;
        if (videoView!=null){
            videoView.suspend();
        }

    }
}
