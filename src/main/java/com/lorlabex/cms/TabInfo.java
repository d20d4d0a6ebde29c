/*
 * Data holder for one tab: the path is fixed at construction and the red-dot flag can only be set
 * from within the package, while the extend and article id values are public and default to null.
 */
package com.lorlabex.cms;

public class TabInfo {
    private String path;
    private boolean hasRedDot;
    private String extend;
    private String articleId;
    TabInfo(String path) {
        this.path = path;
    }
    public String getPath() {
        return path;
    }
    public boolean isHasRedDot() {
        return hasRedDot;
    }
    void setHasRedDot(boolean hasRedDot) {
        this.hasRedDot = hasRedDot;
    }
    public String getExtend() {
        return extend;
    }
    public void setExtend(String extend) {
        this.extend = extend;
    }
    public void setArticleId(String articleId){this.articleId=articleId;}
    public String getArticleId(){return articleId;}
}
