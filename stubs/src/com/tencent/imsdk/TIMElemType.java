// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): element kinds.
package com.tencent.imsdk;

public enum TIMElemType {
    Text, Image, Sound, Custom, File, GroupSystem, Face
}
