/*
 * Lists the articles saved as a JSON array under the "savedArc" default shared preference, lets
 * the user clear them all after a confirmation dialog, and opens one in a ViewArcFragment that
 * shows its stored content offline. onCreate sizes the image placeholder from the screen width,
 * builds the adapter around arrArticles and fills that list from the preference. onCreateView
 * attaches the same adapter, so the list and the adapter share arrArticles, and changes reach the
 * screen only through notifyDataSetChanged.
 */
package com.cylatra.docbaomoi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cylatra.docbaomoi.R;
import com.cylatra.docbaomoi.adapter.ListArticleAdapter;
import com.cylatra.docbaomoi.base.BaseFragment;
import com.cylatra.docbaomoi.common.Common;
import com.cylatra.docbaomoi.model.Article;

import java.util.ArrayList;

public class ListSavedArcticleFragment extends BaseFragment {

    /**
     * Backs the adapter: filled once in onCreate and emptied by deleteSavedArc.
     */
    private ArrayList<Article> arrArticles = new ArrayList<>();
    private ListArticleAdapter listArticlesAdapter;
    Gson gson = new Gson();
    Common common = new Common();


    public ListSavedArcticleFragment() {
        isShowingDropDownActionBar = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ShowMenu(menu,"listSavedArc");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance keeps arrArticles and the adapter across configuration changes, and
        // onCreate is not run again, so the list is not reloaded from the preference.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.fragment_list_saved_arcticle, container, false);
        ListView listSavedArticles = (ListView)rootView.findViewById(R.id.listSavedArticles);
        listSavedArticles.setAdapter(listArticlesAdapter);
        listSavedArticles.setOnItemClickListener(new ListViewClickLisenter());
        return listSavedArticles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get Width, height of article image
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = common.getDisplaySize(display);
        // The int width is divided as a double and then floored: a 1080 pixel wide screen gives
        // 1080/4.2 = 257.14, so width 257, and 1080/4.8 = 225, so height 225.
        int width = (int)Math.floor(size.x/4.2);
        int height = (int)Math.floor(size.x/4.8);
        Drawable placeholder = common.ResizeImage(getActivity(), R.mipmap.placeholder, width, height);
        // Set Adapter for Listview
        listArticlesAdapter = new ListArticleAdapter(getActivity(), R.layout.activity_main, arrArticles);
        listArticlesAdapter.height =height;
        listArticlesAdapter.width= width;
        listArticlesAdapter.placeholder = placeholder;
        // Must come after the adapter is built, because filling the list calls
        // notifyDataSetChanged on it.
        fillArctileToArrayList();
    }


    private void fillArctileToArrayList() {
        // Null when nothing has been saved yet or after deleteSavedArc has removed the key; the
        // list then stays empty.
        String olddata_json = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("savedArc", null);
        if (olddata_json != null) {
            Article[] resultArcs = gson.fromJson(olddata_json, Article[].class);
            for (Article value : resultArcs) {
                // Keeps only the text before the first hyphen, so "Source A - News" becomes
                // "Source A " and a source with no hyphen is kept whole. Only the copy in memory
                // changes; the preference keeps the full value.
                value.source=value.source.split("-")[0];
                arrArticles.add(value);
            }
            listArticlesAdapter.notifyDataSetChanged();
        }
    }

    public void deleteSavedArc(){
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage(getString(R.string.txt_delete_confirm));
        alertDialog.setCancelable(true);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.strBtnYes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Putting null removes the key, so later reads get null and show an empty list;
                // commit writes before the list is cleared.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("savedArc", null).commit();
                arrArticles.clear();
                listArticlesAdapter.notifyDataSetChanged();
                ShowToast(getString(R.string.txt_deletedsavedarc));
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.strBtnNo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }


    public class ListViewClickLisenter implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ViewArcFragment viewArcFragment = new ViewArcFragment();
            // The article id goes into the query string; ViewArcFragment keeps this as its base
            // URL and appends option parameters to it.
            viewArcFragment.setLoadUrl("http://news.example/api/get_noi_dung_tin?arcid=" + arrArticles.get(position).id);
            viewArcFragment.setArticle(arrArticles.get(position));
            viewArcFragment.isShowingDropDownActionBar = false;
            viewArcFragment.setViewOffline(true);
            viewArcFragment.setBtnSaveShow(false);
            // Back returns to this list because the transaction is on the back stack; the tag lets
            // the target fragment be found by name.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, viewArcFragment,"viewSavedArcFragment").addToBackStack(null).commit();
        }
    }
}
