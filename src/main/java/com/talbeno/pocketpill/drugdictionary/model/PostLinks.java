package com.talbeno.pocketpill.drugdictionary.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Link relations of a WordPress post; each list is untyped.
 */
public class PostLinks {
    /**
     * All lists start empty, so getters return non-null until a setter passes null.
     */
    private List<Object> self = new ArrayList<Object>();
    private List<Object> collection = new ArrayList<Object>();
    private List<Object> about = new ArrayList<Object>();
    private List<Object> author = new ArrayList<Object>();
    private List<Object> replies = new ArrayList<Object>();
    private List<Object> versionHistory = new ArrayList<Object>();
    /**
     * Named for the wp:featuredmedia relation; mapping the colon name needs a custom rule since no
     * annotation is shown.
     */
    private List<Object> wpFeaturedmedia = new ArrayList<Object>();
    private List<Object> wpAttachment = new ArrayList<Object>();
    private List<Object> wpTerm = new ArrayList<Object>();
    private List<Object> curies = new ArrayList<Object>();
    /**
     * Catches link relations that have no field here.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     *     The self
     */
    public List<Object> getSelf() {
        // Returns the live list; changes alter this object.
        return self;
    }

    /**
     *
     * @return
     *     The collection
     */
    public List<Object> getCollection() {
        return collection;
    }

    /**
     *
     * @return
     *     The about
     */
    public List<Object> getAbout() {
        return about;
    }

    /**
     *
     * @return
     *     The author
     */
    public List<Object> getAuthor() {
        return author;
    }

    /**
     *
     * @return
     *     The replies
     */
    public List<Object> getReplies() {
        return replies;
    }

    /**
     *
     * @return
     *     The versionHistory
     */
    public List<Object> getVersionHistory() {
        return versionHistory;
    }

    /**
     *
     * @return
     *     The wpFeaturedmedia
     */
    public List<Object> getWpFeaturedmedia() {
        return wpFeaturedmedia;
    }

    /**
     *
     * @return
     *     The wpAttachment
     */
    public List<Object> getWpAttachment() {
        return wpAttachment;
    }

    /**
     *
     * @return
     *     The wpTerm
     */
    public List<Object> getWpTerm() {
        return wpTerm;
    }

    /**
     *
     * @return
     *     The curies
     */
    public List<Object> getCuries() {
        return curies;
    }

    /**
     *
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // The live map is returned, not a copy.
        return this.additionalProperties;
    }

    /**
     *
     * @param self
     *     The self
     */
    public void setSelf(List<Object> self) {
        // Accepts null, which replaces the default empty list.
        this.self = self;
    }

    /**
     *
     * @param collection
     *     The collection
     */
    public void setCollection(List<Object> collection) {
        this.collection = collection;
    }

    /**
     *
     * @param about
     *     The about
     */
    public void setAbout(List<Object> about) {
        this.about = about;
    }

    /**
     *
     * @param author
     *     The author
     */
    public void setAuthor(List<Object> author) {
        this.author = author;
    }

    /**
     *
     * @param replies
     *     The replies
     */
    public void setReplies(List<Object> replies) {
        this.replies = replies;
    }

    /**
     *
     * @param versionHistory
     *     The versionHistory
     */
    public void setVersionHistory(List<Object> versionHistory) {
        this.versionHistory = versionHistory;
    }

    /**
     *
     * @param wpFeaturedmedia
     *     The wpFeaturedmedia
     */
    public void setWpFeaturedmedia(List<Object> wpFeaturedmedia) {
        this.wpFeaturedmedia = wpFeaturedmedia;
    }

    /**
     *
     * @param wpAttachment
     *     The wpAttachment
     */
    public void setWpAttachment(List<Object> wpAttachment) {
        this.wpAttachment = wpAttachment;
    }

    /**
     *
     * @param wpTerm
     *     The wpTerm
     */
    public void setWpTerm(List<Object> wpTerm) {
        this.wpTerm = wpTerm;
    }

    /**
     *
     * @param curies
     *     The curies
     */
    public void setCuries(List<Object> curies) {
        this.curies = curies;
    }

    /**
     *
     * @param name
     *     The property name
     * @param value
     *     The property value
     */
    public void setAdditionalProperty(String name, Object value) {
        // Overwrites any earlier value under the same name.
        this.additionalProperties.put(name, value);
    }
}
