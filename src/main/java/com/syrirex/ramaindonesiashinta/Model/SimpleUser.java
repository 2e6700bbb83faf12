package com.syrirex.ramaindonesiashinta.Model;

/**
 * User record with public fields: ids for the user, project, level, customer and supervisor type,
 * profile details, and an outlet access value.
 */
public class SimpleUser {
    /**
     * Both id and user_id are held here; this class does not tie them together, so callers must
     * choose which one they read.
     */
    public int id;
    public String username;
    public int user_id;
    public int project_id;
    public int level_id;
    public int customer_id;
    public int supervisor_type_id;
    public String user_profile_first_name;
    public String user_profile_last_name;
    public String user_profile_gender;
    public String user_profile_place_of_birth;
    public String user_profile_birth_date;
    public String user_profile_religion;
    public String user_profile_email;
    public String user_profile_phone;
    public String user_profile_additional_phone;
    public String user_profile_address;
    public String user_profile_village;
    public String user_profile_district;
    public String user_profile_regency;
    public String user_profile_province;
    public String user_profile_country;
    public String user_profile_photo_filename;
    public String user_profile_occupation;
    /**
     * Stored as an int rather than a boolean; it reads 0 when unset.
     */
    public int is_can_access_to_all_outlets;
}
