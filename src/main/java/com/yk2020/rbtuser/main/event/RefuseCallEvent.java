package com.yk2020.rbtuser.main.event;

/**
 * 对方拒绝了视频通话
 */
public class RefuseCallEvent {
}
