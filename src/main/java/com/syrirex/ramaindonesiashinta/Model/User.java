/*
 * Session user state kept in private fields with plain getters and setters: ids, a token, the
 * customer name, competitor lists, outlet coverage radius, outlets and two login timestamps. No
 * method checks or derives anything, so each value is exactly what was last set.
 */
package com.syrirex.ramaindonesiashinta.Model;

import java.util.ArrayList;
import java.util.List;

public class User {
    /**
     * The boxed Integer fields start as null, and unboxing one into an int before it is set throws
     * NullPointerException.
     */
    private Integer id;
    private String username;
    private String token;
    private Integer customerId;
    private String customerPrincipleName;
    private ArrayList<String> competitorProductCategoryIds;
    private ArrayList<String> competitors;
    private Integer projectId;
    /**
     * A String, unlike the Integer ids beside it, so comparing it with a number needs a conversion
     * first.
     */
    private String levelId;
    private Integer isMultipleCheckin;
    private Integer outletCoverageRadius;
    private List<SimpleOutlet> outlets;
    /**
     * Primitive longs that start at 0, so 0 reads as not set; nothing here keeps the two
     * timestamps in step.
     */
    private long loggedInTimeStamp;
    private long loggedInLocalTimeStamp;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public String getCustomerPrincipleName() {
        return customerPrincipleName;
    }

    public void setCustomerPrincipleName(String customerPrincipleName) {
        this.customerPrincipleName = customerPrincipleName;
    }

    public Integer getProjectId() {
        return projectId;
    }

    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public Integer getIsMultipleCheckin() {
        return isMultipleCheckin;
    }

    public void setIsMultipleCheckin(Integer isMultipleCheckin) {
        this.isMultipleCheckin = isMultipleCheckin;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this User's outlets.
     */
    public List<SimpleOutlet> getOutlets() {
        return outlets;
    }

    public void setOutlets(List<SimpleOutlet> outlets) {
        this.outlets = outlets;
    }

    public long getLoggedInTimeStamp() {
        return loggedInTimeStamp;
    }

    public void setLoggedInTimeStamp(long loggedInTimeStamp) {
        this.loggedInTimeStamp = loggedInTimeStamp;
    }

    public long getLoggedInLocalTimeStamp() {
        return loggedInLocalTimeStamp;
    }

    public void setLoggedInLocalTimeStamp(long loggedInLocalTimeStamp) {
        this.loggedInLocalTimeStamp = loggedInLocalTimeStamp;
    }

    public Integer getOutletCoverageRadius() {
        return outletCoverageRadius;
    }

    public void setOutletCoverageRadius(Integer outletCoverageRadius) {
        this.outletCoverageRadius = outletCoverageRadius;
    }

    /**
     * Hands back the stored ArrayList, not a copy, so edits by the caller show up here.
     */
    public ArrayList<String> getCompetitors() {
        return competitors;
    }

    public void setCompetitors(ArrayList<String> competitors) {
        this.competitors = competitors;
    }

    public ArrayList<String> getCompetitorProductCategoryIds() {
        return competitorProductCategoryIds;
    }

    public void setCompetitorProductCategoryIds(ArrayList<String> competitorProductCategoryIds) {
        this.competitorProductCategoryIds = competitorProductCategoryIds;
    }
}
