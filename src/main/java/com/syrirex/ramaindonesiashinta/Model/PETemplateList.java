/*
 * Holds one template's id, category, title, description and customer id; the id is a long, the
 * customer id an int.
 */
package com.syrirex.ramaindonesiashinta.Model;

public class PETemplateList {
    public long id;
    public String photo_evidence_template_category;
    public String photo_evidence_template_title;
    public String photo_evidence_template_description;
    public int customer_id;
}
