/*
 * Mutable name-and-flag pair that TM1ApplicationEntry fills from each dimension entry in its
 * properties XML.
 */
package com.brirelor.tm1;

public class TM1ApplicationEntryDimensionProperties {
    
    private String _dimensionName = null;
    /**
     * Stays true unless a "display" child holds text other than "1".
     */
    private boolean _displaySubnm = true;
    
    public String getDimensionName() {
	return _dimensionName;
    }

    public void setDimensionName(String dimensionName) {
	_dimensionName = dimensionName;
    }

    public boolean getDisplaySubnm() {
	return _displaySubnm;
    }

    public void setDisplaySubnm(boolean displaySubnm) {
	_displaySubnm = displaySubnm;
    }

}
