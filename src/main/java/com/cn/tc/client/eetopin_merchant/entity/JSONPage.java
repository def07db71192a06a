/*
 * Plain holder for the paging counters of a server answer, filled through its setters; total_items
 * is the one value read back through a getter.
 */
package com.cn.tc.client.eetopin_merchant.entity;

/**
 * The "page_info" part of a server answer.
 */
public class JSONPage {
	private int total_pages;
	private int total_items;
	private int page_size;
	private int cur_page;

	public int getTotal_items() {
		return total_items;
	}

	public void setTotal_items(int total_items) {
		this.total_items = total_items;
	}

	public void setTotal_pages(int total_pages) {
		this.total_pages = total_pages;
	}

	public void setPage_size(int page_size) {
		this.page_size = page_size;
	}

	public void setCur_page(int cur_page) {
		this.cur_page = cur_page;
	}
}
