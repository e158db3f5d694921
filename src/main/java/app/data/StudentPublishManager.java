/*
 * Tracks the non-role-0 users other than the local user in the shared static studentList, and
 * batch-changes their publishstate property through TKRoomManager, addressing each change to the
 * local user's peerId. refreshStudentList and toggleStudentPublish rebuild the list from
 * RoomState.userList, addStudentByPeerId appends to it, and resetPublishStates consumes it. It
 * also decides speed mode from memory use and a part/total ratio.
 */
package app.data;

import android.content.Context;

import app.classroom.RoomState;

import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生发布管理器
 */
public class StudentPublishManager {

    /**
     * Null until first rebuilt. Each rebuild assigns a new list, so references returned earlier
     * keep their old contents.
     */
    public static List<RoomUser> studentList ;//查找学生的列表


    //查找所有学生 的方法
    public static List<RoomUser> refreshStudentList(){

        List<RoomUser> userList = RoomState.userList;
        if (studentList != null){
            studentList = null;
        }
        studentList = new ArrayList<RoomUser>();
        // 查找所有学生
        for(int i=0;i<userList.size();i++){
            // Keeps users whose role is not 0 and whose peerId differs from the local user's.
            RoomUser user = userList.get(i);
            if(user.role != 0){
                if(!user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)){
                    studentList.add(user);
                }
            }
        }
        return studentList;

    }


    //  添加新学生到学生列表
    public static void addStudentByPeerId(String peerId, int publishState){
        //找到刚上线的user
        RoomUser user = findUserByPeerId(peerId);

        // Adds the user only when it is found in RoomState.userList and is not already in the
        // list, which must already exist. No role check is made here.
        if (user != null){
            if (!studentList.contains(user)){
                studentList.add(user);
            }
        }

    }

   //重置所有学生的发布状态
    public static void resetPublishStates(){
        // Maps publishstate 4 to 2 and 1 to 3, and removes every processed user. The list is
        // therefore empty afterwards, and a second call returns at once.
        List<RoomUser> onlineStudents = studentList ;
        if(onlineStudents == null || onlineStudents.size() == 0){
            return;
        } else {
            for (int i=0;i<onlineStudents.size();i++){
                RoomUser user = onlineStudents.get(i);
                if(user.publishState==4){
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, TKRoomManager.getInstance().getMySelf().peerId,"publishstate",2);
                } else if (user.publishState==1){
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, TKRoomManager.getInstance().getMySelf().peerId,"publishstate",3);
                }
                onlineStudents.remove(i);
                i--; // 移除后下一个学生移到了当前下标
            }
        }
    }

    //  通过peerId查找学生
    private static RoomUser findUserByPeerId(String peerId){
        // Scans the whole list, so with duplicate peerIds the last match wins; returns null when
        // none matches.
        List<RoomUser> userList = RoomState.userList;
        RoomUser targetUser = null;
        for (int i=0;i<userList.size();i++){
            RoomUser user = userList.get(i);
            if(user.peerId.equals(peerId)){
                targetUser = user;
            }
        }
        return targetUser;
    }

    /**
     * 内存占用低于80且比例不大于0.12时，或开启了speedmode时返回true
     *
     * @return 限制标志值
     */
    public static boolean shouldUseSpeedMode(Context context, long total, long part) {
        // E.g. part 1, total 10 gives 0.10, so memory below 80 returns true; total 8 gives 0.13,
        // falling back to "speedmode".
        double num = computeRatio(total, part);
        // A ratio of 0, which computeRatio returns when either value is 0, always passes the ratio
        // test.
        if(MemoryUtils.getMemoryUsagePercent(context) < 80 && !(num > 0.12 )){
            return true;
        } else {
            return ChatPrefs.getBooleanPref(context,"speedmode",false);
        }
    }


    //切换学生音视频发布
    public static void toggleStudentPublish(){
        // Rebuilds studentList with only the students in publishstate 2 or 3, then moves 2 to 4
        // and 3 to 1. The list keeps those users afterwards.
        List<RoomUser> userList = RoomState.userList;
        if (studentList != null){
            studentList = null;
        }
        studentList = new ArrayList<>();
        // 查找所有学生的发布状态
        for(int i=0;i<userList.size();i++){
            RoomUser user = userList.get(i);
            if(user.role != 0){
                if(!user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)){
                    int state = user.publishState;
                    if(state==2||state==3){
                        studentList.add(user);
                    }
                }
            }
        }
        //学生的状态改变
        for (int i=0;i<studentList.size();i++){
            RoomUser user = studentList.get(i);
            if(user.publishState==2){
                TKRoomManager.getInstance().changeUserProperty(user.peerId, TKRoomManager.getInstance().getMySelf().peerId,"publishstate",4);
            } else if (user.publishState==3){
                TKRoomManager.getInstance().changeUserProperty(user.peerId, TKRoomManager.getInstance().getMySelf().peerId,"publishstate",1);
            }
        }
    }

    /**
     * 计算 part / total 的比例，保留两位小数；任一值为0时返回0
     *
     * @return 比例
     */
    public static double computeRatio(long total, long part) {
        // A half-up rounding to two places shows at the boundary: part 1 and total 200 give 0.005,
        // which becomes 0.01.
        double ratio = 0.0;
        if (total !=0L  && part !=0L ){
            // Rounded half up: part 1, total 3 gives 0.33. Values beyond 2^53 lose precision in
            // the double conversion.
            BigDecimal totalBD = new BigDecimal(Double.toString(total));
            BigDecimal partBD = new BigDecimal(Double.toString(part));
            ratio = partBD.divide(totalBD, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return ratio;
    }

}
