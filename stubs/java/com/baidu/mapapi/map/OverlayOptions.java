// Stand-in for the Baidu map SDK (not served, native): base of the option sets added to BaiduMap.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
