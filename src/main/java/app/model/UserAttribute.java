/*
 * One chat room user's attributes: nickname, peer id and an int role, all set by the constructor
 * and replaceable through setters.
 */
package app.model;

public class UserAttribute {

    private String nickName;
    private String peerId;
    private int role;

    public UserAttribute(String nickName, String peerId, int role) {
        this.nickName = nickName;
        this.peerId = peerId;
        this.role = role;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPeerId() {
        return peerId;
    }

    public int getRole() {
        return role;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setRole(int role) {
        this.role = role;
    }

    @Override
    public String toString() {
        // The role is printed inside quotes like the strings, and the prefix is
        // ChatRoomUserAttributeBean, not the class name.
        return "ChatRoomUserAttributeBean{" +
                "nickName='" + nickName + '\'' +
                ", peerId='" + peerId + '\'' +
                ", role='" + role + '\'' +
                '}';
    }
}
