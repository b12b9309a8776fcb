/*
 * Shows a list of recommended apps, one row per RecommendedApp_Arraylist item, with an icon, a
 * name and a tap action. The RecyclerView calls onCreateViewHolder to inflate a row and cache its
 * views in a holder. It then calls onBindViewHolder to fill that row from the item at a position.
 * The icon is a drawable of this app's package, looked up by the item's image string, and tapping
 * the row opens the item's URL through an ACTION_VIEW intent.
 */
package com.raldera.offshore.mobile.tracker.recommended_apps;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldera.offshore.mobile.tracker.R;

import java.util.ArrayList;

public class RecommendedApp_Adapter extends RecyclerView.Adapter<RecommendedApp_Adapter.RecommendedApp_Viewholder> {

    /**
     * The list is held by reference and read directly by getItemCount and onBindViewHolder, so the
     * row count and contents follow whatever the list holds at bind time.
     */
    ArrayList<RecommendedApp_Arraylist> recomendedapp_arraylist;
    Context context;
    String[] arr_image;

    public RecommendedApp_Adapter(Context con, ArrayList<RecommendedApp_Arraylist> arr) {
        this.context = con;
        this.recomendedapp_arraylist = arr;
    }

    @Override
    public RecommendedApp_Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself, but the
        // parent is still passed so the row's layout params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_recomended_app, parent, false);
        return new RecommendedApp_Viewholder(v);
    }

    @Override
    public void onBindViewHolder(RecommendedApp_Viewholder holder, final int position) {

        final RecommendedApp_Arraylist arraylist_recomended = recomendedapp_arraylist.get(position);


        Log.d("arraylist_recomended.getRecommendedApp_image()","arraylist_recomended.getRecommendedApp_image()"+
                arraylist_recomended.getRecommendedApp_image());

        String PACKAGE_NAME = context.getPackageName();

        // Builds a name such as <package>:drawable/ic_app from the stored image string, trimmed
        // first so surrounding spaces don't break the match. getIdentifier returns 0 when no
        // drawable has that name.
        int imgId = context.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+arraylist_recomended.getRecommendedApp_image().trim(), null, null);

        System.out.println("IMG ID :: "+imgId);
        System.out.println("PACKAGE_NAME :: "+PACKAGE_NAME);

        holder.imageview_recomnededapp.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
        imgId));
        holder.textview_recomnededapp.setText(arraylist_recomended.getRecommendedApp_name());
        holder.rl_recommendedapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The item is captured as final, so this listener opens the URL of the item that
                // was bound when the row was tapped.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        arraylist_recomended.getRecommendedApp_url()));

                context.startActivity(browserIntent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return recomendedapp_arraylist.size();
    }

    public class RecommendedApp_Viewholder extends RecyclerView.ViewHolder {
        ImageView imageview_recomnededapp;
        TextView textview_recomnededapp;
        RelativeLayout rl_recommendedapp;

        public RecommendedApp_Viewholder(View v) {
            super(v);
            imageview_recomnededapp = (ImageView) v.findViewById(R.id.imageview_recomnededapp);
            textview_recomnededapp = (TextView) v.findViewById(R.id.textview_recomnededapp);
            rl_recommendedapp = (RelativeLayout) v.findViewById(R.id.rl_recommendedapp);


        }
    }
}
