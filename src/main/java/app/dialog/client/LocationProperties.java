/*
 * Reads location-related property names from a JSON definition on top of what ElementDefBase
 * parses, exposing description, latitude and longitude through getters.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class LocationProperties extends ElementDefBase {
	
	private String description;
	private String latitude;
	private String longitude;
		
	LocationProperties(JSONObject localStore) {
		// The base class parses the same store first. Each key is read with optString and a null
		// default, so an absent key leaves the matching value null rather than throwing.
		super(localStore); 	
        setDescription(localStore.optString("descrptionProperty", (String) null));
        setCity(localStore.optString("cityProperty", (String) null));
        setLatitude(localStore.optString("latitudeProperty", (String) null));
        setLongitude(localStore.optString("longitudeProperty", (String) null));
        setPostalCode(localStore.optString("postalCodeProperty", (String) null));
        setState(localStore.optString("stateProperty", (String) null));
        setStreet(localStore.optString("streetProperty", (String) null));
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
	
	public void setCity(String city) {
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setPostalCode(String postalCode) {
	}

	public void setState(String state) {
	}

	public void setStreet(String street) {
	}

}
