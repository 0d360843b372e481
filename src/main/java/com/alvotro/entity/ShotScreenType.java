package com.alvotro.entity;

/**
 * 截图类型
 */
public enum ShotScreenType {
    UPDATEPICNONOTIFY, //更新图片,不需要通知
    UPDATEPIC, //更新图片
    SHAREURL, //分享很重要的url
    ENDLIVE, //结束直播
}
