/*
 * Plain data holder for a notice: text, source, author, links, pin flag and start, end and expiry
 * dates.
 */
package jp.co.melneren.rent.app.android.db.models;

import java.util.Date;

/**
 * 通知
 */
public class Notice extends AppModelTimestamp {
    public String source;
    public Date startDate;
    public Date endDate;
    public Date expiryDate;
    public String title;
    public Boolean pinned;
    public String body;
    public String author;
    public String url;
    public String imageUrl;
}
