package com.cn.tc.client.eetopin_merchant.utils;

import com.cn.tc.client.eetopin_merchant.R;

/**
 * The emoji table: faceResIds[i] is drawn for the text code faceTexts[i]. Messages carry the codes
 * (the same codes the IM side's EmoticonUtil lists, in its order), so both arrays stay
 * index-aligned and keep their order.
 */
public class FaceData {

	/**
	 * Entry i here must stay matched with faceTexts[i]. Add a face to both arrays at the same
	 * index, or every later face shifts.
	 */
	public static final int[] faceResIds = {
			R.drawable.face_01, R.drawable.face_02, R.drawable.face_03, R.drawable.face_04, R.drawable.face_05,
			R.drawable.face_06, R.drawable.face_07, R.drawable.face_08, R.drawable.face_09, R.drawable.face_10,
			R.drawable.face_11, R.drawable.face_12, R.drawable.face_13, R.drawable.face_14, R.drawable.face_15,
			R.drawable.face_16, R.drawable.face_17, R.drawable.face_18, R.drawable.face_19, R.drawable.face_20,
			R.drawable.face_21, R.drawable.face_22, R.drawable.face_23, R.drawable.face_24, R.drawable.face_25,
			R.drawable.face_26, R.drawable.face_27, R.drawable.face_28, R.drawable.face_29, R.drawable.face_30,
			R.drawable.face_31, R.drawable.face_32, R.drawable.face_33, R.drawable.face_34, R.drawable.face_35
	};

	/**
	 * These codes travel in message text. Reordering or editing one makes messages already sent
	 * show a different picture.
	 */
	public static final String[] faceTexts = {
			"[惊讶]", "[撇嘴]", "[色]", "[发呆]", "[得意]",
			"[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]",
			"[尴尬]", "[发怒]", "[调皮]", "[龇牙]", "[微笑]",
			"[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]",
			"[偷笑]", "[可爱]", "[白眼]", "[傲慢]", "[饿]",
			"[困]", "[惊恐]", "[流汗]", "[憨笑]", "[大兵]",
			"[奋斗]", "[咒骂]", "[疑问]", "[嘘]", "[晕]"
	};
}
