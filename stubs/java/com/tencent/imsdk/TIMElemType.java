/* Stand-in for the Tencent IM SDK (imsdk 3.x): element kinds, one per relay ELEM type. */
package com.tencent.imsdk;

public enum TIMElemType { Text, Image, Sound, Custom }
