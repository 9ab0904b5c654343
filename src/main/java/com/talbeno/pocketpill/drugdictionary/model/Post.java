package com.talbeno.pocketpill.drugdictionary.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Post record whose fields match the WordPress REST post format.
 */
public class Post {

    private Integer author;
    /**
     * Starts as an empty list so getCategories() is non-null until setCategories passes null.
     */
    private List<Integer> categories = new ArrayList<Integer>();
    private String commentStatus;
    private RenderedContent content;
    /**
     * Kept as the raw string; no date parsing happens here.
     */
    private String date;
    /**
     * GMT form of date, also kept unparsed.
     */
    private String dateGmt;
    private Excerpt excerpt;
    private Integer featuredMedia;
    private String format;
    private Guid guid;
    private Integer id;
    private String link;
    /**
     * Link relations of the post, each held as an untyped list.
     */
    private PostLinks links;
    private String modified;
    private String modifiedGmt;
    private String pingStatus;
    private String slug;
    /**
     * Boxed, so null means the value was absent rather than false.
     */
    private Boolean sticky;
    /**
     * Tag entries are untyped; callers must cast each element.
     */
    private List<Object> tags = new ArrayList<Object>();
    private Title title;
    private String type;

    /**
     * Holds properties that have no field here; the map is mutable and returned directly.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // The live map is returned, so changes by callers alter this post.
        return this.additionalProperties;
    }

    /**
     *
     * @return
     *     The author
     */
    public Integer getAuthor() {
        return author;
    }

    /**
     *
     * @return
     *     The categories
     */
    public List<Integer> getCategories() {
        // The live list is returned, not a copy.
        return categories;
    }

    /**
     *
     * @return
     *     The commentStatus
     */
    public String getCommentStatus() {
        return commentStatus;
    }

    /**
     *
     * @return
     *     The content
     */
    public RenderedContent getContent() {
        return content;
    }

    /**
     *
     * @return
     *     The date
     */
    public String getDate() {
        return date;
    }

    /**
     *
     * @return
     *     The dateGmt
     */
    public String getDateGmt() {
        return dateGmt;
    }

    /**
     *
     * @return
     *     The excerpt
     */
    public Excerpt getExcerpt() {
        return excerpt;
    }

    /**
     *
     * @return
     *     The featuredMedia
     */
    public Integer getFeaturedMedia() {
        return featuredMedia;
    }

    /**
     *
     * @return
     *     The format
     */
    public String getFormat() {
        return format;
    }

    /**
     *
     * @return
     *     The guid
     */
    public Guid getGuid() {
        return guid;
    }

    /**
     *
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     *
     * @return
     *     The link
     */
    public String getLink() {
        return link;
    }

    /**
     *
     * @return
     *     The links
     */
    public PostLinks getLinks() {
        return links;
    }

    /**
     *
     * @return
     *     The modified
     */
    public String getModified() {
        return modified;
    }

    /**
     *
     * @return
     *     The modifiedGmt
     */
    public String getModifiedGmt() {
        return modifiedGmt;
    }

    /**
     *
     * @return
     *     The pingStatus
     */
    public String getPingStatus() {
        return pingStatus;
    }

    /**
     *
     * @return
     *     The slug
     */
    public String getSlug() {
        return slug;
    }

    /**
     *
     * @return
     *     The sticky
     */
    public Boolean getSticky() {
        return sticky;
    }

    /**
     *
     * @return
     *     The tags
     */
    public List<Object> getTags() {
        // The live list is returned; callers may change it.
        return tags;
    }

    /**
     *
     * @return
     *     The title
     */
    public Title getTitle() {
        return title;
    }

    /**
     *
     * @return
     *     The type
     */
    public String getType() {
        return type;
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

    /**
     *
     * @param author
     *     The author
     */
    public void setAuthor(Integer author) {
        this.author = author;
    }

    /**
     *
     * @param categories
     *     The categories
     */
    public void setCategories(List<Integer> categories) {
        // Accepts null, which replaces the default empty list.
        this.categories = categories;
    }

    /**
     *
     * @param commentStatus
     *     The commentStatus
     */
    public void setCommentStatus(String commentStatus) {
        this.commentStatus = commentStatus;
    }

    /**
     *
     * @param content
     *     The content
     */
    public void setContent(RenderedContent content) {
        this.content = content;
    }

    /**
     *
     * @param date
     *     The date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     *
     * @param dateGmt
     *     The dateGmt
     */
    public void setDateGmt(String dateGmt) {
        this.dateGmt = dateGmt;
    }

    /**
     *
     * @param excerpt
     *     The excerpt
     */
    public void setExcerpt(Excerpt excerpt) {
        this.excerpt = excerpt;
    }

    /**
     *
     * @param featuredMedia
     *     The featuredMedia
     */
    public void setFeaturedMedia(Integer featuredMedia) {
        this.featuredMedia = featuredMedia;
    }

    /**
     *
     * @param format
     *     The format
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     *
     * @param guid
     *     The guid
     */
    public void setGuid(Guid guid) {
        this.guid = guid;
    }

    /**
     *
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     *
     * @param link
     *     The link
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     *
     * @param links
     *     The links
     */
    public void setLinks(PostLinks links) {
        this.links = links;
    }

    /**
     *
     * @param modified
     *     The modified
     */
    public void setModified(String modified) {
        this.modified = modified;
    }

    /**
     *
     * @param modifiedGmt
     *     The modifiedGmt
     */
    public void setModifiedGmt(String modifiedGmt) {
        this.modifiedGmt = modifiedGmt;
    }

    /**
     *
     * @param pingStatus
     *     The pingStatus
     */
    public void setPingStatus(String pingStatus) {
        this.pingStatus = pingStatus;
    }

    /**
     *
     * @param slug
     *     The slug
     */
    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     *
     * @param sticky
     *     The sticky
     */
    public void setSticky(Boolean sticky) {
        this.sticky = sticky;
    }

    /**
     *
     * @param tags
     *     The tags
     */
    public void setTags(List<Object> tags) {
        // Accepts null, which replaces the default empty list.
        this.tags = tags;
    }

    /**
     *
     * @param title
     *     The title
     */
    public void setTitle(Title title) {
        this.title = title;
    }

    /**
     *
     * @param type
     *     The type
     */
    public void setType(String type) {
        this.type = type;
    }

}
