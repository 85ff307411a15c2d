// Stand-in for the Aliyun recorder SDK's CameraType (com.aliyun.struct.recorder).
package com.aliyun.struct.recorder;

public enum CameraType { BACK }
