package com.baidu.location;

/** temporary: replaced by the stand-in branch */
public class BDLocation {
}
