package com.syrirex.ramaindonesiashinta.Model;

/**
 * Adds float scores for each review category and the reviewer's user id and level id to the fields
 * inherited from AttendUser.
 */
public class UserReview extends AttendUser {
    public float user_review_discipline;
    public float user_review_communication_skill;
    public float user_review_product_knowledge;
    public float user_review_product_display;
    public float user_review_product_stock;
    public float user_review_equipment;
    public float user_review_performance;
    public float user_review_target_and_achievement;
    public float user_review_aggressiveness;
    public int user_review_by_user_id;
    public int user_review_by_user_level_id;
}
