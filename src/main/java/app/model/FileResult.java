/*
 * Result of a room-file listing: an int result code plus a list of FileInfo entries, each
 * describing one file by id, name, download path, swf path and warm-video value. The setter keeps
 * the list reference it is given and the getter returns that same reference, so callers share the
 * list with this object. toString prints the code and then each entry through FileInfo.toString.
 */
package app.model;

import java.util.List;

public class FileResult {
    private int result;
    /**
     * Null until setRoomFiles is called, so code reading getRoomFiles must handle that case.
     */
    private List<FileInfo> roomFiles;

    public int getResult() {
        return result;
    }

    public List<FileInfo> getRoomFiles() {
        return roomFiles;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setRoomFiles(List<FileInfo> roomfile) {
        this.roomFiles = roomfile;
    }

    @Override
    public String toString() {
        return "FileBean{" +
                "result=" + result +
                ", roomfile=" + roomFiles +
                '}';
    }

    /**
     * Declared as a non-static inner class, so every FileInfo instance is tied to an enclosing
     * FileResult; outside this class one is created as result.new FileInfo() on an existing
     * FileResult.
     */
    public class FileInfo {

        private String downloadPath;
        private String swfPath;
        private String warmVideo;
        private String fileId;
        private String fileName;

        public String getDownloadPath() {
            return downloadPath;
        }
        public String getFileId() {
            return fileId;
        }
        public String getFileName() {
            return fileName;
        }
        public String getSwfPath() {
            return swfPath;
        }
        public String getWarmVideo() {
            return warmVideo;
        }

        public void setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
        }
        public void setFileId(String fileId) {
            this.fileId = fileId;
        }
        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
        public void setSwfPath(String swfPath) {
            this.swfPath = swfPath;
        }
        public void setWarmVideo(String warmVideo) {
            this.warmVideo = warmVideo;
        }

        @Override
        public String toString() {
            // Output labels use lowercase keys such as downloadpath and fileid, which differ from
            // the field names.
            return "FileInfo{" +
                    "downloadpath='" + downloadPath + '\'' +
                    ", swfpath='" + swfPath + '\'' +
                    ", warmvideo='" + warmVideo + '\'' +
                    ", fileid='" + fileId + '\'' +
                    ", filename='" + fileName + '\'' +
                    '}';
        }
    }
}
