package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.news.NewsItem;
import app.util.AppUtils;

import java.util.List;

import jp.co.melneren.rent.app.android.R;

/**
 * News list rows of G4000: one row per NewsItem, with its title, publish date and thumbnail.
 */
public class DateUtils extends ArrayAdapter<NewsItem> {

    LayoutInflater inflater;

    int resource;

    public DateUtils(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.resource = resource;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Rows are recycled, so each view is set on every call; an item without a thumbnail hides the
     * image.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }
        NewsItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.news_title)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.news_date)).setText(item.publishDate);
        ImageView thumbnail = convertView.findViewById(R.id.news_thumbnail);
        if (TextUtils.isEmpty(item.thumbnailUrl)) {
            thumbnail.setVisibility(View.GONE);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            AppUtils.loadImage(item.thumbnailUrl, thumbnail);
        }
        return convertView;
    }
}
