/*
 * Reuses the parent's WebView setup and changes only the address, sending the phone value as the
 * member_id parameter.
 */
package com.yk2020.rbtuser.aio.fragment;

/**
 * 腕表健康档案：按手机号显示网页, 与 HealthFileActivity 的同名页签一样
 */
public class ItemWatchFragment extends ItemAIOFragment {
    @Override
    protected String pageUrl(String phone) {
        return "https://wx.health-records.example/weixin/index.php?m=Member&c=User&a=dangan_expert&member_id=" + phone;
    }
}
