package com.aliyun.vodplayer.media;

public final class R {
}
