package app.satellite.data;

/**
 * Row of the SatelliteInfo table; its columns are read but none of them is kept.
 */
public class SatelliteInfo {

}
