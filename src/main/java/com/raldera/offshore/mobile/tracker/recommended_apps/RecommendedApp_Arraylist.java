/*
 * Holds one recommended app as three strings: the display name, the URL opened when its row is
 * tapped, and the drawable resource name the adapter turns into an icon.
 */
package com.raldera.offshore.mobile.tracker.recommended_apps;

public class RecommendedApp_Arraylist{
	
	String RecommendedApp_name;
	String RecommendedApp_url;
	String RecommendedApp_image;
	
	
	public String getRecommendedApp_name() {
		return RecommendedApp_name;
	}

	public RecommendedApp_Arraylist(String RecommendedApp_name,String RecommendedApp_url,String RecommendedApp_image) {
		this.RecommendedApp_url = RecommendedApp_url;
		this.RecommendedApp_name = RecommendedApp_name;
		this.RecommendedApp_image = RecommendedApp_image;


	}


	public String getRecommendedApp_url() {
		return RecommendedApp_url;
	}

	public String getRecommendedApp_image() {
		return RecommendedApp_image;
	}

}
