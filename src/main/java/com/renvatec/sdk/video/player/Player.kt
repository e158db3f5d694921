/*
 * Plays an ordered video list inside a ComponentActivity through one BasePlayer at a time, and
 * ties playback to the activity's lifecycle. Every player callback is posted to the main looper
 * before it updates the IPlayerUI or the currentPlay listener. Starting a video can first show a
 * mobile-network confirmation dialog. After that, initPlayer keeps the current player only when it
 * holds the same video and is not in the error state; otherwise it releases it and builds a new
 * DefaultPlayer. When a video completes, the next entry in the list is started.
 */
package com.renvatec.sdk.video.player

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.network.NetworkMonitor
import app.network.NetworkMonitor.NetworkType
import app.player.PlayState as State
import app.player.VideoInfo
import com.renvatec.sdk.common.DataHolder
import com.renvatec.sdk.video.player.impl.DefaultPlayer
import common.lib.core.module.player.IPlayerUI
import common.lib.core.module.player.VideoSize
import common.lib.core.module.player.Speed
import common.lib.core.module.player.PlayPosition as Position

class Player(
    private val activity: ComponentActivity,
    private val currentPlay:((VideoInfo,State)->Unit)?,
    private val startPlay:((VideoInfo)->Unit),
) {
    /**
     * When the activity stops, playback is paused only if it is running; when the activity is
     * destroyed, the player is released and its reference cleared.
     */
    private val activityObserver=object:DefaultLifecycleObserver{
        override fun onStop(owner: LifecycleOwner) {
            pause()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            release()
        }
    }
    init {
        activity.lifecycle.addObserver(activityObserver)
    }
    private val context: Context get()=activity.applicationContext
    private var playerUI:IPlayerUI?=null
    private var player:BasePlayer?=null
    private var lastVideoInfo:VideoInfo?=null
    /**
     * Set to false once the user accepts the mobile-data dialog, so later starts on this instance
     * skip the prompt.
     */
    private var isShowConfirm=true
    //主线程handler
    private val mainHandler=Handler(Looper.getMainLooper())

    private var videoList=ArrayList<VideoInfo>()

    /**
     * Each callback posts its work to the main looper, so UI and listener calls run on the main
     * thread whatever thread the player reports from.
     */
    private val stateCallback:((State,String,VideoInfo)->Unit)={ state,msg,videoInfo->
        mainHandler.post {
            playerUI?.setState(state,msg)
            currentPlay?.invoke(videoInfo,state)
        }

    }

    private val videoSizeCallback:((VideoSize)->Unit)={
        mainHandler.post { playerUI?.setVideoSize(it) }
    }

    private val positionCallback:((Position)->Unit)={
        mainHandler.post { playerUI?.setPosition(it) }
    }

    /**
     * Releases the finished player, then finds the finished video by equality and starts the one
     * after it. For example, finishing item 2 of 3 starts item 3, while finishing the last item
     * starts nothing.
     */
    private val completionCallback:((VideoInfo)->Unit)={
        mainHandler.post {
            release()
            val index=videoList.indexOf(it)
            // Only advance when the finished video is still in the list
            if(index!=-1){
                videoList.getOrNull(index+1)?.let { it1 -> start(it1) }
            }
        }
    }

    private val speedCallback:((List<Speed>)->Unit)={
        mainHandler.post {
            playerUI?.speedList(it)
        }

    }

    fun pause(){
        if(player?.isPlaying()==true){
            player?.pause()
        }

    }

    private fun initPlayer(videoInfo:VideoInfo){
        // The same video in a non-error state keeps the existing instance; an errored or different
        // video forces a fresh player.
        if(player?.getVideo()==videoInfo) {
            if(player?.getState() != State.error) {
                return
            }else{
                release()
            }
        }
        else{
            release()
        }
        player=DefaultPlayer(videoInfo,stateCallback,videoSizeCallback,positionCallback,completionCallback,speedCallback,context)
    }



    /**
     * Stops before releasing. Clearing the field turns later safe calls such as seek or pause into
     * no-ops.
     */
    fun release(){
        player?.stop()
        player?.release()
        player=null
    }


    /**
     * An out-of-range initIndex, including the default -1, falls back to the last item; with 3
     * items that is index 2. This only prepares a player and does not call play.
     */
    fun setVideoList(list:List<VideoInfo>,initIndex:Int=-1){
        videoList=ArrayList(list)
        var playing :VideoInfo?=list.getOrNull(initIndex)
        if(playing==null){
            playing=list.lastOrNull()
        }
        playing?.let {
            initPlayer(it)
        }
    }
    fun getVideoList()=videoList

    fun start(){
        // Restarts the video the current player holds if it is still in the list, otherwise the
        // last item.
        var video=videoList.find { it==player?.getVideo() }

        if(video==null){
            video=videoList.lastOrNull()
        }
        video?.let { start(it) }
        }

    fun resume(){
        start()
    }

    private fun isLocalVideo(videoInfo: VideoInfo)=false

    fun start(videoInfo: VideoInfo){
        // Returns silently when the list is empty or the video id is empty, even if a player
        // exists.
        if(videoList.isEmpty()||videoInfo.videoId.isEmpty()){
            return
        }
        confirm(videoInfo) {    initPlayer(videoInfo)
            player?.play()
            // startPlay fires only when the video id differs from the last one started, so
            // resuming the same video does not report it again.
            if(videoInfo.videoId!=lastVideoInfo?.videoId) {
                lastVideoInfo = videoInfo
                startPlay(videoInfo)
            }
        }
    }

    private fun confirm(videoInfo: VideoInfo,onStart:()->Unit){
        // The dialog appears only on a mobile network while isShowConfirm is true; isLocalVideo
        // always returns false here. Cancel simply closes it without playing.
        if(NetworkMonitor.currentType(context)==NetworkType.mobile&&!isLocalVideo(videoInfo)&&isShowConfirm){
            AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("当前非wifi网络是否播放？")
                .setPositiveButton("播放"){_,_ ->
                    onStart()
                    isShowConfirm=false
                }
                .setNegativeButton("取消",null)
                .create().show()
        }else{
            onStart()
        }
    }

    fun seek(position:Long){
        player?.seek(position)
    }

    fun setSurface(surface: Surface){
        player?.setSurface(surface)
    }

    fun setSpeed(speed:Speed){
        player?.setSpeed(speed.speed())
    }

    /**
     * Links the UI back to this Player before storing it for callbacks.
     */
    fun setPlayerUI(ui: IPlayerUI){
        ui.setPlayer(this)
        playerUI=ui
    }

    companion object{
        /**
         * Belongs to the companion, so one holder is shared by every Player instance.
         */
        val sharedCache=DataHolder<Any>()
    }

}
