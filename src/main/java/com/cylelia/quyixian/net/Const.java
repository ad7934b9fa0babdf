/*
 * Holds a single static constant: a base address string that ends in a query mark.
 */
package com.cylelia.quyixian.net;

public class Const {

	// 服务器接口地址
	public static final String other_url = "https://app.server.example/other.aspx?";

}
