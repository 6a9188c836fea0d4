// Stand-in for the Baidu map SDK (a map renderer): something put on a map (here only markers).
package com.baidu.mapapi.map;

public abstract class Overlay {
}
