/* Stand-in for the Tencent IM SDK (imsdk 3.x): image sizes; the relay carries one image, the original. */
package com.tencent.imsdk;

public enum TIMImageType { Original }
