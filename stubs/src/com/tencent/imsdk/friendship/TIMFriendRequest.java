// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): a friend request.
package com.tencent.imsdk.friendship;

public class TIMFriendRequest {
    private String identifier;
    private String friendGroup;

    public TIMFriendRequest(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFriendGroup() {
        return friendGroup;
    }

    public void setFriendGroup(String friendGroup) {
        this.friendGroup = friendGroup;
    }
}
