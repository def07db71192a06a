package com.cn.tc.client.eetopin_merchant;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
