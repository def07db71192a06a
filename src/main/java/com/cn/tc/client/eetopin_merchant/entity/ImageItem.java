/*
 * Serializable record for one image, with path, URI, thumbnail, resource id, orientation and the
 * selected and add flags.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String   imageId;//排序id
    public String   imagePath;//图片路径
    public String   imageUri;//图片的URI
    
    public int imageRes;//图片资源
    public boolean  isSelected;//是否被选中
    public boolean	isAdd;
    public int 		orientation;//图片的方向
    public String 	thumbnailPath;//缩略图地址
}
