package app.classroom;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Answers feature questions from a string of '0' and '1' characters, one flag per index counted
 * from 0. Each getter reads flagBits at call time, so assigning a new string changes every later
 * answer with no other step.
 */
public class FeatureFlags {

    /**
     * This value holds 40 characters, so every getter for index 40 or above returns false until a
     * longer string is assigned. Null, empty or too-short strings and any character other than '1'
     * all read as off, never as an error.
     */
    public static String flagBits = "1111111001101111101000010000000000000000";


    /**
     * @return A boolean based on value of bit 164 in flagBits.
     */
    public static boolean isFlag164Enabled() {
        // The length test must come before charAt, which throws for an index past the end. With
        // the default 40 characters, charAt(164) is never reached and the result is false.
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 164 && flagBits.charAt(164) == '1';
    }

    /**
     * @return A boolean based on value of bit 118 in flagBits.
     */
    public static boolean isMemberSearchHidden() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 118 && flagBits.charAt(118) == '1';
    }

    /**
     * @return A boolean based on value of bit 117 in flagBits.
     */
    public static boolean isFlag117Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 117 && flagBits.charAt(117) == '1';
    }

    /**
     * @return A boolean based on value of bit 163 in flagBits.
     */
    public static boolean isFlag163Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 163 && flagBits.charAt(163) == '1';
    }

    /**
     * @return A boolean based on value of bit 52 in flagBits.
     */
    public static boolean isPauseWhenOverEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 52 && flagBits.charAt(52) == '1';
    }

    /**
     * @return A boolean based on value of bit 47 in flagBits.
     */
    public static boolean isClassBeginLockedUntilStart() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 47 && flagBits.charAt(47) == '1';
    }

    /**
     * @return A boolean based on value of bit 119 in flagBits.
     */
    public static boolean isClassmateVideoHidden() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 119 && flagBits.charAt(119) == '1';
    }

    /**
     * @return A boolean based on value of bit 158 in flagBits.
     */
    public static boolean isFlag158Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 158 && flagBits.charAt(158) == '1';
    }

    /**
     * @return A boolean based on value of bit 143 in flagBits.
     */
    public static boolean isCourseListShown() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 143 && flagBits.charAt(143) == '1';
    }

    /**
     * @return A boolean based on value of bit 41 in flagBits.
     */
    public static boolean isFlag41Enabled() {
        // A room config value of "1" disables the flag
        JSONObject remoteConfig = RoomConfig.getCurrent().remoteConfig;
        // The room override is checked only when remoteConfig exists. Without remote config, the
        // bit alone decides.
        if (remoteConfig != null) {
            if (RoomConfig.getCurrent().classroomFlagValue != null) {
                // Only the exact string "1" returns false early. Null or any other value falls
                // through to the bit, so the override can turn this flag off but never on.
                if ("1".equals(RoomConfig.getCurrent().classroomFlagValue)) {
                    return false; 
                }
            }
        }
        // Index 41 is past the end of the default 40-character string, so this is false unless
        // flagBits is replaced with a longer one, whatever the override says.
        return (!TextUtils.isEmpty(flagBits) && flagBits.length() > 41 && flagBits.charAt(41) == '1');
    }

    /**
     * @return A boolean based on value of bit 182 in flagBits.
     */
    public static boolean isFlag182Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 182 && flagBits.charAt(182) == '1';
    }

    /**
     * @return A boolean based on value of bit 21 in flagBits.
     */
    public static boolean isOtherVideoMirrored() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 21 && flagBits.charAt(21) == '1';
    }

    /**
     * @return A boolean based on value of bit 188 in flagBits.
     */
    public static boolean isFlag188Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 188 && flagBits.charAt(188) == '1';
    }
    /**
     * @return A boolean based on value of bit 72 in flagBits.
     */
    public static boolean isDesktopShareButtonShown() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 72 && flagBits.charAt(72) == '1';
    }

    /**
     * @return A boolean based on value of bit 171 in flagBits.
     */
    public static boolean isAllDrawButtonsShown() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 171 && flagBits.charAt(171) == '1';
    }

    /**
     * @return A boolean based on value of bit 36 in flagBits.
     */
    public static boolean isAssistantOnStageAllowed() {
        // A room config value of "1" disables the flag
        JSONObject remoteConfig = RoomConfig.getCurrent().remoteConfig;
        if (remoteConfig != null) {
            // This reads classFlagValue, not the classroomFlagValue used by isFlag41Enabled, so
            // the two flags are overridden by separate fields.
            if (RoomConfig.getCurrent().classFlagValue != null) {
                if ("1".equals(RoomConfig.getCurrent().classFlagValue)) {
                    return false; 
                }
            }
        }
        // Index 36 is inside the default 40-character string, so when no override applies the
        // default string decides this flag.
        return (!TextUtils.isEmpty(flagBits) && flagBits.length() > 36 && flagBits.charAt(36) == '1');
    }
    /**
     * @return A boolean based on value of bit 34 in flagBits.
     */
    public static boolean isFlag34Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 34 && flagBits.charAt(34) == '1';
    }

    /**
     * @return A boolean based on value of bit 98 in flagBits.
     */
    public static boolean isFlag98Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 98 && flagBits.charAt(98) == '1';
    }

    /**
     * @return A boolean based on value of bit 115 in flagBits.
     */
    public static boolean isFlag115Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 115 && flagBits.charAt(115) == '1';
    }

    /**
     * @return A boolean based on value of bit 14 in flagBits.
     */
    public static boolean isChatMuteEnabled() {
        // Index 14 is inside the default 40-character string, so this answer comes from the
        // default string until flagBits is reassigned.
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 14 && flagBits.charAt(14) == '1';
    }

    /**
     * @return A boolean based on value of bit 169 in flagBits.
     */
    public static boolean isFlag169Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 169 && flagBits.charAt(169) == '1';
    }

    /**
     * @return A boolean based on value of bit 176 in flagBits.
     */
    public static boolean isFlag176Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 176 && flagBits.charAt(176) == '1';
    }
    
    /**
     * @return A boolean based on value of bit 181 in flagBits.
     */
    public static boolean isFlag181Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 181 && flagBits.charAt(181) == '1';
    }

    /**
     * @return A boolean based on value of bit 22 in flagBits.
     */
    public static boolean isStudentUploadAllowed() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 22 && flagBits.charAt(22) == '1';
    }

    /**
     * @return A boolean based on value of bit 48 in flagBits.
     */
    public static boolean isFlag48Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 48 && flagBits.charAt(48) == '1';
    }

    /**
     * @return A boolean based on value of bit 116 in flagBits.
     */
    public static boolean isVideoSortedByName() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 116 && flagBits.charAt(116) == '1';
    }

    /**
     * @return A boolean based on value of bit 90 in flagBits.
     */
    public static boolean isFlag90Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 90 && flagBits.charAt(90) == '1';
    }

    public static boolean isFlag78Enabled() {
        // This checks only for null rather than empty. An empty string still gives false because
        // its length fails the next test, so the result matches the getters that use
        // TextUtils.isEmpty.
        return flagBits != null && flagBits.length() > 78 && flagBits.charAt(78) == '1';
    }

    /**
     * @return A boolean based on value of bit 71 in flagBits.
     */
    public static boolean isClassEndedFiveMinutesLate() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 71 && flagBits.charAt(71) == '1';
    }

    /**
     * @return A boolean based on value of bit 80 in flagBits.
     */
    public static boolean isFlag80Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 80 && flagBits.charAt(80) == '1';
    }

    /**
     * @return A boolean based on value of bit 156 in flagBits.
     */
    public static boolean isClassEndedTenMinutesLate() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 156 && flagBits.charAt(156) == '1';
    }

    /**
     * @return A boolean based on value of bit 162 in flagBits.
     */
    public static boolean isFlag162Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 162 && flagBits.charAt(162) == '1';
    }

    /**
     * @return A boolean based on value of bit 33 in flagBits.
     */
    public static boolean isFlag33Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 33 && flagBits.charAt(33) == '1';
    }

    /**
     * @return A boolean based on value of bit 183 in flagBits.
     */
    public static boolean isFlag183Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 183 && flagBits.charAt(183) == '1';
    }

    /**
     * @return A boolean based on value of bit 32 in flagBits.
     */
    public static boolean isFlag32Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 32 && flagBits.charAt(32) == '1';
    }

    /**
     * @return A boolean based on value of bit 37 in flagBits.
     */
    public static boolean isFlag37Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 37 && flagBits.charAt(37) == '1';
    }

    /**
     * @return A boolean based on value of bit 152 in flagBits.
     */
    public static boolean isFlag152Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 152 && flagBits.charAt(152) == '1';
    }

    /**
     * @return A boolean based on value of bit 153 in flagBits.
     */
    public static boolean isFlag153Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 153 && flagBits.charAt(153) == '1';
    }

    /**
     * @return A boolean based on value of bit 23 in flagBits.
     */
    public static boolean isFlag23Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 23 && flagBits.charAt(23) == '1';
    }

    /**
     * @return A boolean based on value of bit 53 in flagBits.
     */
    public static boolean isFlag53Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 53 && flagBits.charAt(53) == '1';
    }

    public static boolean isFlag122Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 122 && flagBits.charAt(122) == '1';
    }

    public static boolean isFlag44Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 44 && flagBits.charAt(44) == '1';
    }

    public static boolean isFlag81Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 81 && flagBits.charAt(81) == '1';
    }

    public static boolean isVideoOverFullScreenShown() {
        // Same as isFlag78Enabled: an empty string fails the length test, so the plain null check
        // gives the same answer as TextUtils.isEmpty.
        return flagBits != null && flagBits.length() > 50 && flagBits.charAt(50) == '1';
    }

    public static boolean isFlag61Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 61 && flagBits.charAt(61) == '1';
    }

    public static boolean isPageFlipBarShown() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 43 && flagBits.charAt(43) == '1';
    }

    public static boolean isFlag64Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 64 && flagBits.charAt(64) == '1';
    }

    public static boolean isFlag63Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 63 && flagBits.charAt(63) == '1';
    }

    public static boolean isFlag62Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 62 && flagBits.charAt(62) == '1';
    }

    public static boolean isFlag147Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 147 && flagBits.charAt(147) == '1';
    }


    public static boolean isFlag65Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 65 && flagBits.charAt(65) == '1';
    }
    public static boolean isFlag113Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 113 && flagBits.charAt(113) == '1';
    }
    public static boolean isFlag114Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 114 && flagBits.charAt(114) == '1';
    }
    public static boolean isMemberKickOutDisabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 135 && flagBits.charAt(135) == '1';
    }
    public static boolean isFlag165Enabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 165 && flagBits.charAt(165) == '1';
    }



    public static boolean isOneToManyForced() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 184 && flagBits.charAt(184) == '1';
    }

    public static boolean isShownBeforeClass() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 185 && flagBits.charAt(185) == '1';
    }

    public static boolean isPatrolEndClassDisabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 186 && flagBits.charAt(186) == '1';
    }

    public static boolean isStudentViewHidden() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 187 && flagBits.charAt(187) == '1';
    }

    public static boolean isOutRoomIconHidden() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 189 && flagBits.charAt(189) == '1';
    }

    // Named flags that no caller ties to a known index: each reads its own bit from 190 on,
    // so all of them are off with the default string and on once a longer string sets them.

    public static boolean hideOtherStudentVideo() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 190 && flagBits.charAt(190) == '1';
    }

    public static boolean isAnswerToolEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 191 && flagBits.charAt(191) == '1';
    }

    public static boolean isAssistantHidden() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 192 && flagBits.charAt(192) == '1';
    }

    public static boolean isAudioIsolationEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 193 && flagBits.charAt(193) == '1';
    }

    public static boolean isAudioIsolationHidden() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 194 && flagBits.charAt(194) == '1';
    }

    public static boolean isAutoPublish() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 195 && flagBits.charAt(195) == '1';
    }

    public static boolean isBackgroundShown() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 196 && flagBits.charAt(196) == '1';
    }

    public static boolean isBottomChatEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 197 && flagBits.charAt(197) == '1';
    }

    public static boolean isBrushEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 198 && flagBits.charAt(198) == '1';
    }

    public static boolean isCellZoomEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 199 && flagBits.charAt(199) == '1';
    }

    public static boolean isClassBeginButtonHidden() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 200 && flagBits.charAt(200) == '1';
    }

    public static boolean isControlBeforeClassEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 201 && flagBits.charAt(201) == '1';
    }

    public static boolean isControlEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 202 && flagBits.charAt(202) == '1';
    }

    public static boolean isDesktopShareEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 203 && flagBits.charAt(203) == '1';
    }

    public static boolean isDismissButtonHidden() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 204 && flagBits.charAt(204) == '1';
    }

    public static boolean isEndAfterFiveMinutes() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 205 && flagBits.charAt(205) == '1';
    }

    public static boolean isEndAfterTenMinutes() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 206 && flagBits.charAt(206) == '1';
    }

    public static boolean isFloatingEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 207 && flagBits.charAt(207) == '1';
    }

    public static boolean isFloatingTipEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 208 && flagBits.charAt(208) == '1';
    }

    public static boolean isFullScreenEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 209 && flagBits.charAt(209) == '1';
    }

    public static boolean isFullScreenTipEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 210 && flagBits.charAt(210) == '1';
    }

    public static boolean isFullScreenVideoEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 211 && flagBits.charAt(211) == '1';
    }

    public static boolean isGrabToolEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 212 && flagBits.charAt(212) == '1';
    }

    public static boolean isHideClassBeginButton() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 213 && flagBits.charAt(213) == '1';
    }

    public static boolean isHideClassEndForPatrol() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 214 && flagBits.charAt(214) == '1';
    }

    public static boolean isHideRoleView() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 215 && flagBits.charAt(215) == '1';
    }

    public static boolean isLockButtonEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 216 && flagBits.charAt(216) == '1';
    }

    public static boolean isMirrorRemoteVideo() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 217 && flagBits.charAt(217) == '1';
    }

    public static boolean isOnlyAudioToolEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 218 && flagBits.charAt(218) == '1';
    }

    public static boolean isOtherAudioEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 219 && flagBits.charAt(219) == '1';
    }

    public static boolean isPageFlipAllowed() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 220 && flagBits.charAt(220) == '1';
    }

    public static boolean isPhotoButtonEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 221 && flagBits.charAt(221) == '1';
    }

    public static boolean isPreClassControlEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 222 && flagBits.charAt(222) == '1';
    }

    public static boolean isPublishHideCover() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 223 && flagBits.charAt(223) == '1';
    }

    public static boolean isPunishEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 224 && flagBits.charAt(224) == '1';
    }

    public static boolean isRoomKeptAfterClass() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 225 && flagBits.charAt(225) == '1';
    }

    public static boolean isShareEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 226 && flagBits.charAt(226) == '1';
    }

    public static boolean isShareOverlayEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 227 && flagBits.charAt(227) == '1';
    }

    public static boolean isStudentOptionEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 228 && flagBits.charAt(228) == '1';
    }

    public static boolean isTimerToolEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 229 && flagBits.charAt(229) == '1';
    }

    public static boolean isToolViewEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 230 && flagBits.charAt(230) == '1';
    }

    public static boolean isUploadEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 231 && flagBits.charAt(231) == '1';
    }

    public static boolean isVideoFullScreen() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 232 && flagBits.charAt(232) == '1';
    }

    public static boolean isVideoKeptAfterClass() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 233 && flagBits.charAt(233) == '1';
    }

    public static boolean isVideoPagerEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 234 && flagBits.charAt(234) == '1';
    }

    public static boolean isVideoSyncEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 235 && flagBits.charAt(235) == '1';
    }

    public static boolean isVideoWheelToolEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 236 && flagBits.charAt(236) == '1';
    }

    public static boolean isWheelToolEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 237 && flagBits.charAt(237) == '1';
    }

    public static boolean isWhiteboardToolEnabled() {
        return !TextUtils.isEmpty(flagBits) && flagBits.length() > 238 && flagBits.charAt(238) == '1';
    }
}
