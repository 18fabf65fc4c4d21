// Stand-in for Baidu statistics: the log sending strategies.
package com.baidu.mobstat;

public enum SendStrategyEnum {
    SET_TIME_INTERVAL
}
