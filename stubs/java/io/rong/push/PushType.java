/*
 * Stand-in for RongCloud IM 2.x io.rong.push.PushType, which no registry serves: the channel a push
 * notification came through. Only the stand-in's own channel exists here (the phone makers' push
 * services can't be had).
 */
package io.rong.push;

public enum PushType {
    RONG
}
