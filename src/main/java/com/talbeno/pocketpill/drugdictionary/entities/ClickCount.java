/*
 * Pairs a server key string with a click count, with plain getters and setters and no database
 * mapping.
 */
package com.talbeno.pocketpill.drugdictionary.entities;

public class ClickCount {

	String	serverKey;
	 int clicks;
	 
	 public ClickCount(String serverKey, int clicks) {
		this.serverKey	=	serverKey;
		this.clicks	=	clicks;
	}
	 
	 public int getClicks() {
		return clicks;
	}
	 public String getServerKey() {
		return serverKey;
	}
	 public void setClicks(int clicks) {
		this.clicks = clicks;
	}
	 public void setServerKey(String serverKey) {
		this.serverKey = serverKey;
	}
}
