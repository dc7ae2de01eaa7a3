/*
 * Binds Article objects to list rows. getView reuses or inflates a my_grid row and fills its title
 * and source text. It then either has Picasso load the thumbnail at width by height or shows the
 * placeholder, depending on the setting_imgdownload preference. The owner sets width, height and
 * placeholder after construction, and they must be set before rows are drawn because getView reads
 * them on every call.
 */
package com.cylatra.docbaomoi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cylatra.docbaomoi.R;
import com.cylatra.docbaomoi.model.Article;

import java.util.ArrayList;

public class ListArticleAdapter extends ArrayAdapter<Article> {
    /**
     * The same list is given to the superclass, and getView indexes it directly by position, so
     * items the owner adds later appear after notifyDataSetChanged.
     */
    ArrayList<Article> array;
    public int height;
    public int width;
    /**
     * This field is overwritten on every getView call, so it only ever holds the article of the
     * last row drawn.
     */
    Article article;
    public Drawable placeholder;
    public ListArticleAdapter(Context context, int textViewResourceId,
			ArrayList<Article> arr) {


		super(context, textViewResourceId, arr);
		this.array =arr;
		this.context=context;



	}
    private Context context;
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.my_grid, null);

		}

		article  = array.get(position);

		if (article != null) {

			TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
			TextView tvSource = (TextView) convertView.findViewById(R.id.source);
			tvTitle.setText(article.title);
			tvSource.setText(article.source);
			ImageView imageviewThumb = (ImageView) convertView.findViewById(R.id.imageviewThumb);
            String setting_imgdownload = PreferenceManager.getDefaultSharedPreferences(context).getString("setting_imgdownload",null);
            if(setting_imgdownload.compareTo("off")==0) {
                // request the thumbnail in the size used by the list row
                String imageUrl = article.thumb.replace("226/148", String.valueOf(width)+"/"+String.valueOf(height));

                // For example, width 257 and height 225 turn 226/148 in the URL into 257/225, and
                // Picasso resizes the loaded image to the same 257 by 225.
                Picasso.with(context).load(imageUrl).resize(width,height).placeholder(placeholder).into(imageviewThumb);
            }
            else
                imageviewThumb.setImageDrawable(placeholder);
        }
		return convertView;
	}
}
