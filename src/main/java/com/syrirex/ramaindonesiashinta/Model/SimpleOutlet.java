/*
 * Outlet record with public fields: code, name, address parts, photo filename, coordinates, sizes,
 * floor count and category id.
 */
package com.syrirex.ramaindonesiashinta.Model;

public class SimpleOutlet {
    public int id;
    public String outlet_name;
    public String outlet_address;
    public String outlet_photo_filename;
    public String outlet_province;
    public String outlet_district;
    public String outlet_code;
    public String outlet_regency;
    public String outlet_country;
    public String outlet_location_coordinates;
    /**
     * Unlike the int outlet sizes in AbsentList, these are boxed Integers that stay null when no
     * value is given, and unboxing a null one throws NullPointerException.
     */
    public Integer outlet_land_size;
    public Integer outlet_building_size;
    public Integer outlet_number_of_floors;
    public String outlet_village;
    public Integer outlet_category_id;
}
