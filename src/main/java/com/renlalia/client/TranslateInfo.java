/*
 * Holder for one parsed translator reply: a status code, detail text and a nested object carrying
 * the translated text. All three are null until set.
 */
package com.renlalia.client;

/**
 * A reply of the web translator: responseStatus 200 when responseData holds the text.
 */
public class TranslateInfo {
	private Integer responseStatus;
	private String responseDetails;
	private ResponseData responseData;

	public Integer getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(Integer responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getResponseDetails() {
		return responseDetails;
	}

	public void setResponseDetails(String responseDetails) {
		this.responseDetails = responseDetails;
	}

	public ResponseData getResponseData() {
		return responseData;
	}

	public void setResponseData(ResponseData responseData) {
		this.responseData = responseData;
	}

	/**
	 * Declared static, so it can be created without an outer TranslateInfo. getResponseData
	 * returns null until setResponseData runs, so check it before calling getTranslatedText.
	 */
	public static class ResponseData {
		private String translatedText;

		public String getTranslatedText() {
			return translatedText;
		}

		public void setTranslatedText(String translatedText) {
			this.translatedText = translatedText;
		}
	}
}
