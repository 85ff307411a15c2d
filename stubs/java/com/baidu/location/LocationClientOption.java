// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the stand-in service needs no options.
package com.baidu.location;

public class LocationClientOption {
}
