/*
 * Holds one String property per column of the row. Every value, the multiple factors included,
 * stays text and starts null, so callers parse numbers themselves.
 */
package com.fe.data;

/** A row of commodity_info. */
public class CommodityInfo {
	private String bbticker;
	private String fepricesample;
	private String fetradeunit;
	private String glsample;
	private String glticker;
	private String multiplefactorbn;
	private String name;
	private String nepricesample;
	private String netradeunit;
	private String nename;
	private String sector;
	private String units;
	/**
	 * Kept as text with no parsing, like multiplefactorbn; a blank or non-numeric value passes
	 * through unchanged.
	 */
	private String multiplefactor;
	/**
	 * Set separately from name; nothing here ties the two together.
	 */
	private String commodity;

	public String getBbticker() { return bbticker; }
	public void setBbticker(String bbticker) { this.bbticker = bbticker; }

	public String getFepricesample() { return fepricesample; }
	public void setFepricesample(String fepricesample) { this.fepricesample = fepricesample; }

	public String getFetradeunit() { return fetradeunit; }
	public void setFetradeunit(String fetradeunit) { this.fetradeunit = fetradeunit; }

	public String getGlsample() { return glsample; }
	public void setGlsample(String glsample) { this.glsample = glsample; }

	public String getGlticker() { return glticker; }
	public void setGlticker(String glticker) { this.glticker = glticker; }

	public String getMultiplefactorbn() { return multiplefactorbn; }
	public void setMultiplefactorbn(String multiplefactorbn) { this.multiplefactorbn = multiplefactorbn; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getNepricesample() { return nepricesample; }
	public void setNepricesample(String nepricesample) { this.nepricesample = nepricesample; }

	public String getNetradeunit() { return netradeunit; }
	public void setNetradeunit(String netradeunit) { this.netradeunit = netradeunit; }

	public String getNename() { return nename; }
	public void setNename(String nename) { this.nename = nename; }

	public String getSector() { return sector; }
	public void setSector(String sector) { this.sector = sector; }

	public String getUnits() { return units; }
	public void setUnits(String units) { this.units = units; }

	public String getMultiplefactor() { return multiplefactor; }
	public void setMultiplefactor(String multiplefactor) { this.multiplefactor = multiplefactor; }

	public String getCommodity() { return commodity; }
	public void setCommodity(String commodity) { this.commodity = commodity; }
}
