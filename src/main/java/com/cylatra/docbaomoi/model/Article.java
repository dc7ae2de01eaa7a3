/*
 * Holds one article in public fields, which Gson fills from the JSON array the list downloads.
 */
package com.cylatra.docbaomoi.model;

public class Article {
    public String nextpage;
    public String id;
    public String site;
    public String summary;
    public String source;
    public String sub_site;
    public String title;
    public String publishedDate;
    public String thumb;
    public String content;
    public String viewCount;

}
