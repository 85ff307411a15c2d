// Stand-in for the Aliyun recorder SDK's VideoQuality (com.aliyun.struct.common).
package com.aliyun.struct.common;

public enum VideoQuality { SSD, HD }
