/*
 * Describes one live broadcast: its titles, room and owner ids, cover and thumbnail images, replay
 * URL, texts, category, level, status, start time and viewer and play counts. Two nested types
 * hang off it: Attachment, a url, name and type for an attached file, and ShareInfo, the picture,
 * title, description and link used for sharing. Every field is plain mutable state with a getter
 * and a setter and no checks. Strings and nested objects start as null, and the three int fields
 * start at 0 until set.
 */
package app.model;

import java.io.Serializable;

/**
 * 直播详情实体类
 */
public class LiveDetail {

    private String title;
    private String subtitle;
    private String roomId;
    private String ownerId;
    private String coverUrl;
    private String thumbnail;
    /**
     * Null unless setFileInfo is called; the attachment object is held by reference, so changes
     * made through that object later are visible here.
     */
    private Attachment fileInfo;
    private String tag;
    private String replayUrl;
    private String description;
    private String intro;
    /**
     * Like fileInfo, held by reference and null by default, so a call such as getShare().getLink()
     * needs a null check first.
     */
    private ShareInfo share;
    private String category;
    /**
     * No bounds are applied to level, viewerCount or playCount; a negative value is stored as
     * given.
     */
    private int level;
    private String status;
    /**
     * Kept as the raw string it was set with; this class does no date parsing or format check.
     */
    private String startTime;
    private int viewerCount;
    private int playCount;

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setFileInfo(Attachment fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setShare(ShareInfo share) {
        this.share = share;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    public String getDescription() {
        return description;
    }

    public String getReplayUrl() {
        return replayUrl;
    }

    public String getIntro() {
        return intro;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getViewerCount() {
        return viewerCount;
    }

    public int getLevel() {
        return level;
    }

    public String getStatus() {
        return status;
    }

    public int getPlayCount() {
        return playCount;
    }

    public Attachment getFileInfo() {
        return fileInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ShareInfo getShare() {
        return share;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getTag() {
        return tag;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setReplayUrl(String replayUrl) {
        this.replayUrl = replayUrl;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }


    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setViewerCount(int viewerCount) {
        this.viewerCount = viewerCount;
    }

    public void setLevel(int level) {
        this.level = level;
    }


    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * Static nested, so it can be created without a LiveDetail instance, for example new
     * LiveDetail.Attachment(); its three strings start as null.
     */
    public static class Attachment {
        private String url;
        private String name;
        private String type;

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * The only type in this file that implements Serializable, so a ShareInfo can go through Java
     * serialization on its own, while LiveDetail and Attachment cannot.
     */
    public static class ShareInfo implements Serializable {
        private String picture;
        private String title;
        private String description;
        private String link;

        public String getDescription() {
            return description;
        }

        public String getLink() {
            return link;
        }

        public String getPicture() {
            return picture;
        }

        public String getTitle() {
            return title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            // Output uses snake_case keys such as share_pic and share_link under the prefix
            // ShareBean, not the field names picture and link.
            return "ShareBean{" +
                    "share_pic='" + picture + '\'' +
                    ", share_title='" + title + '\'' +
                    ", share_description='" + description + '\'' +
                    ", share_link='" + link + '\'' +
                    '}';
        }
    }
}
