/*
 * Mutable holder for four optional strings: title, description, search title and search value. The
 * no-argument constructor leaves all four null; the two-argument one sets only title and
 * description through the setters. toString joins whichever fields are non-null, in that fixed
 * order, with single spaces between them.
 */
package com.evdaro.zone.lib.guardian.data;

public class TextDescription {
    private String mTitle;
    private String mDescription;
    private String mSearchTitle;
    private String mSearchValue;
    
    public TextDescription() {
    }
    public TextDescription(String title, String description) {
        this.setTitle(title);
        this.setDescription(description);
    }
    public void setTitle(String title) {
        this.mTitle = title;
    }
    public String getTitle() {
        return mTitle;
    }
    public void setDescription(String description) {
        this.mDescription = description;
    }
    public String getDescription() {
        return mDescription;
    }
    public String getSearchTitle() {
        return mSearchTitle;
    }
    public void setSearchTitle(String searchTitle) {
        this.mSearchTitle = searchTitle;
    }
    public String getSearchValue() {
        return mSearchValue;
    }
    public void setSearchValue(String searchValue) {
        this.mSearchValue = searchValue;
    }
    
    /** Combine non-null strings from description as the result of toString() */
    @Override
    public String toString() {
        // needDelim records whether anything has been appended yet, so a space goes only between
        // parts. Example: title "A", description null, search title "B" gives "A B"; all four null
        // gives "". An empty string still counts as a part, so title "" with description "x" gives
        // " x".
        StringBuffer sb = new StringBuffer();
        boolean needDelim = false;
        if (mTitle != null) {
            sb.append(mTitle);
            needDelim = true;
        }
        if (mDescription != null) {
            if (needDelim) {
                sb.append(" ");
            }
            sb.append(mDescription);
            needDelim = true;
        }
        if (mSearchTitle != null) {
            if (needDelim) {
                sb.append(" ");
            }
            sb.append(mSearchTitle);
            needDelim = true;
        }
        if (mSearchValue != null) {
            if (needDelim) {
                sb.append(" ");
            }
            // needDelim is not updated here because nothing is appended after the last field.
            sb.append(mSearchValue);
        }
        return sb.toString();
    }
}
