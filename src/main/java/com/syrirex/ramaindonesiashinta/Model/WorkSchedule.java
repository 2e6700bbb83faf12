/*
 * One schedule entry: the outlet code, name and coordinates with date, time and time label
 * strings.
 */
package com.syrirex.ramaindonesiashinta.Model;

public class WorkSchedule {
    public String outlet_code;
    public String outlet_name;
    public String outlet_location_coordinates;
    public String date;
    public String time;
    public String time_label;
}
