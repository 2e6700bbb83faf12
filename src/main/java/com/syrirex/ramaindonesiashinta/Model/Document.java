/*
 * Public-field holder for one absent document: its type, title, description, filename, category
 * and period dates, with optional raw bytes and an image path.
 */
package com.syrirex.ramaindonesiashinta.Model;

public class Document {
    public int id;
    public int transaction_absent_document_type;
    public String transaction_absent_document_title;
    public String transaction_absent_document_description;
    public String image_uri_path;
    /**
     * Stored by reference and null until set; callers that change the array change this object's
     * data.
     */
    public byte[] document_raw;
    public String transaction_absent_document_filename;
    public String transaction_absent_document_category;
    public String transaction_absent_document_sub_category;
    public String transaction_absent_document_period_date_from;
    public String transaction_absent_document_period_date_to;
}
