// Stand-in for the Aliyun recorder SDK's ScaleMode (com.aliyun.struct.common).
package com.aliyun.struct.common;

public enum ScaleMode { PS }
