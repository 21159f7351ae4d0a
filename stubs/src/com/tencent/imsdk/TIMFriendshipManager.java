// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): own profile and friend list.
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** Keys as in the SDK: Tag_Profile_IM_Nick, Tag_Profile_IM_Image. */
    public void modifySelfProfile(HashMap<String, Object> profileMap, TIMCallBack cb) {
        synchronized (LocalImServer.class) {
            int code = LocalImServer.check();
            if (code == 0) {
                TIMUserProfile p = LocalImServer.profile(LocalImServer.me());
                Object nick = profileMap.get("Tag_Profile_IM_Nick");
                Object face = profileMap.get("Tag_Profile_IM_Image");
                LocalImServer.profiles.put(p.getIdentifier(), new TIMUserProfile(p.getIdentifier(),
                        nick != null ? nick.toString() : p.getNickName(), face != null ? face.toString() : p.getFaceUrl()));
            }
            LocalImServer.done(cb, code);
        }
    }

    public void getFriendList(TIMValueCallBack<List<TIMFriend>> cb) {
        synchronized (LocalImServer.class) {
            List<TIMFriend> list = new ArrayList<>();
            Set<String> ids = LocalImServer.friends.get(LocalImServer.me());
            if (ids != null) {
                for (String id : ids) {
                    list.add(new TIMFriend(id));
                }
            }
            LocalImServer.done(cb, LocalImServer.check(), list);
        }
    }

    /**
     * Added at once, on the caller's side only; in the SDK the other user's settings may require
     * them to accept.
     */
    public void addFriend(TIMFriendRequest request, TIMValueCallBack<TIMFriendResult> cb) {
        synchronized (LocalImServer.class) {
            int code = LocalImServer.check();
            if (code == 0) {
                Set<String> ids = LocalImServer.friends.get(LocalImServer.me());
                if (ids == null) {
                    LocalImServer.friends.put(LocalImServer.me(), ids = new LinkedHashSet<>());
                }
                ids.add(request.getIdentifier());
            }
            LocalImServer.done(cb, code, new TIMFriendResult(0, ""));
        }
    }
}
