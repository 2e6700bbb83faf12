/*
 * Outlet id, code, name and coordinates paired with a float distance.
 */
package com.syrirex.ramaindonesiashinta.Model;

public class NearbyOutlet {
    public int id;
    public String outlet_code;
    public String outlet_name;
    public String outlet_location_coordinates;
    public float distance;
}
