/*
 * Plain holder for one image folder: its name, its id, its counts and its ImageItem list.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import java.util.ArrayList;

public class ImageBucket {
	public int      count = 0;
	public String   bucketName;
	public String   bucketId;
	public int      selectedNum;//被选择的图片数目
	public ArrayList<ImageItem> imageList;
}
