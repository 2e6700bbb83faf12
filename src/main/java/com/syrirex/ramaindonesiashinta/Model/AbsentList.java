/*
 * Plain data holder for one absent record: its date, time range, status, photo evidence filenames
 * and numeric ids, followed by project, outlet and customer details carried next to those ids. It
 * has only public fields and no methods, so callers read and write them directly and nothing here
 * checks or links their values.
 */
package com.syrirex.ramaindonesiashinta.Model;

public class AbsentList {
    public String absent_in_photo_evidence_filename;
    public String absent_out_photo_evidence_filename;
    public String absent_date;
    public String absent_time_from;
    public String absent_time_to;
    public String bsent_reason;
    public String absent_status_id;
    /**
     * The int and long fields start at 0 when not set, so a duration or id of 0 cannot be told
     * apart from a missing value; the String fields start as null.
     */
    public int duration;
    public int project_id;
    public int level_id;
    public int customer_id;
    public int outlet_id;
    public int user_id;
    public long id;
    /**
     * Held apart from duration; nothing in this class derives one from the other or keeps them in
     * step.
     */
    public String formatted_duration;
    public int created_type;

    /**
     * From here on the fields repeat project, outlet and customer details beside project_id,
     * outlet_id and customer_id above, and any mismatch between them goes unnoticed here.
     */
    public String project_code;
    public String project_name;
    public String outlet_name;
    public String outlet_code;
    public String outlet_country;
    public String outlet_province;
    public String outlet_regency;
    public String outlet_district;
    public String outlet_village;
    public String outlet_photo_filename;
    public String outlet_address;
    public String outlet_location_coordinates;
    public int outlet_building_size;
    public int outlet_land_size;
    public int outlet_number_of_floors;
    public int outlet_category_id;
    public String customer_code;
    public String customer_principle_name;
    public String customer_principle_phone_1;
    public String customer_principle_phone_2;
    public String customer_principle_address;
    public String customer_principle_country;
    public String customer_principle_province;
    public String customer_principle_regency;
    public String customer_principle_district;
    public String customer_principle_village;
    public String customer_principle_photo_filename;
    public String customer_principle_email;
    public String customer_person_in_charge_name;
    public String customer_person_in_charge_phone_1;
    public String customer_person_in_charge_phone_2;
}
