/*
 * Holds one map point; equality and hashing cover all five properties.
 */
package com.fe.data;

/** One grid point of a forecast map: its value and where it stands. */
public class GMapMarkerBean {
	private int data;
	private double lat;
	private double lng;
	private int latcol;
	private int lngrow;

	public int getData() { return data; }
	public void setData(int data) { this.data = data; }
	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLng() { return lng; }
	public void setLng(double lng) { this.lng = lng; }
	public int getLatcol() { return latcol; }
	public void setLatcol(int latcol) { this.latcol = latcol; }
	public int getLngrow() { return lngrow; }
	public void setLngrow(int lngrow) { this.lngrow = lngrow; }

	public boolean equals(Object o) {
		if (!(o instanceof GMapMarkerBean)) return false;
		GMapMarkerBean g = (GMapMarkerBean) o;
		// Markers are equal only when all five values match exactly, so two markers at the same
		// point with different data stay distinct.
		return data == g.data && lat == g.lat && lng == g.lng && latcol == g.latcol && lngrow == g.lngrow;
	}

	public int hashCode() {
		// Hashes the same five fields that equals compares, so equal markers land in the same hash
		// bucket.
		return java.util.Objects.hash(data, lat, lng, latcol, lngrow);
	}
}
