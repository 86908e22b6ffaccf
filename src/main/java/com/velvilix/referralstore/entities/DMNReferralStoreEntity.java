/*
 * Plain mutable holder for the request settings that getConfigGCSJSON turns into query parameters
 * of a GET request. Callers fill it through the setters before that call, and no setter checks its
 * value.
 */
package com.velvilix.referralstore.entities;

public class DMNReferralStoreEntity {
	
	
	/**
	 * gcsUrl is appended unencoded as the start of the request URL, so it must carry the scheme. A
	 * null gcsUrl becomes the text "null", which the URL constructor rejects. A null disneyId
	 * drops the disney_id parameter instead of sending it.
	 */
	private String gcsUrl,disneyId,dmoUserId;

	/**
	 * Sent Uri-encoded as the product_id parameter.
	 */
	private String appId;

	/**
	 * Sent as view_width and view_height; left unset they stay 0 and are sent as 0.
	 */
	private int width,height;
	/**
	 * language is sent as the locale parameter and pixelDensity as device_pixel_ratio. An unset
	 * string field is appended as the text "null".
	 */
	private String language,pixelDensity,dimensions;

	private String deviceType;

	private String userAgentStr;

	/**
	 * Sent Uri-encoded as the location parameter.
	 */
	private String location;

	public String getGcsUrl() {
		return gcsUrl;
	}

	public void setGcsUrl(String gcsUrl) {
		this.gcsUrl = gcsUrl;
	}

	public String getDisneyId() {
		return disneyId;
	}

	public void setDisneyId(String disneyId) {
		this.disneyId = disneyId;
	}
	public String getDmoUserId() {
		return dmoUserId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppId(){
		return appId;
	}

	public void setDmoUserId(String dmoUserId) {
		this.dmoUserId = dmoUserId;
	}

	public String getUserAgentStr() {
		return userAgentStr;
	}

	public void setUserAgentStr(String userAgentStr) {
		this.userAgentStr = userAgentStr;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getPixelDensity() {
		return pixelDensity;
	}

	public void setPixelDensity(String pixelDensity) {
		this.pixelDensity = pixelDensity;
	}

	public String getDimensions() {
		return dimensions;
	}

	public void setDimensions(String dimensions) {
		this.dimensions = dimensions;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}



}
