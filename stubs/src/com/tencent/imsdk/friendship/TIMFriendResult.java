// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): result of a friend request.
package com.tencent.imsdk.friendship;

public class TIMFriendResult {
}
