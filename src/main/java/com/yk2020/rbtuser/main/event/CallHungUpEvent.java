package com.yk2020.rbtuser.main.event;

/**
 * 用户/家庭数据有变化（资料修改、成员增删、管理员转移、通话挂断），收到后重新加载
 */
public class CallHungUpEvent {
}
