/* Stand-in for the Tencent IM SDK (imsdk 3.x): conversation kinds; Group maps to the relay's "group":true. */
package com.tencent.imsdk;

public enum TIMConversationType { C2C, Group }
