// Stand-in for the Aliyun recorder SDK's FlashType (com.aliyun.struct.recorder).
package com.aliyun.struct.recorder;

public enum FlashType { ON }
