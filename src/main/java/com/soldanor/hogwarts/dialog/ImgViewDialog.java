/*
 * Shows a server-hosted image in a cancelable alert dialog, with a spinner that stays until Glide
 * either delivers the picture or fails to load it. The constructor inflates the view, starts the
 * load and prepares the builder, and show() then displays the dialog, so the download may already
 * be under way before the dialog appears.
 */
package com.soldanor.hogwarts.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.utils.Urls;

import java.util.HashMap;

public class ImgViewDialog {

    ImageView imageView;
    ProgressBar progressBar;

    AlertDialog.Builder alertBuilder;

    public ImgViewDialog(Context context, HashMap<String, Object> args) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.dialog_img_view, null);

        this.imageView = dialogView.findViewById(R.id.img);

        this.progressBar = dialogView.findViewById(R.id.image_progessbar);
        // The spinner is visible from the start, and each of the two listener callbacks below
        // hides it, so it disappears on failure as well as on success.
        this.progressBar.setVisibility(View.VISIBLE);

        // args must contain url and title; if either key is missing, toString throws a
        // NullPointerException.
        String url = Urls.FILE_SERVER_URL + args.get("url").toString();

        Glide.with(context.getApplicationContext())
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide finish normally, so it still puts the
                        // drawable, or its error handling, into the ImageView.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(this.imageView);

        this.alertBuilder = new AlertDialog.Builder(context);
        String title = args.get("title").toString();

        this.alertBuilder.setTitle(title);
        this.alertBuilder.setCancelable(true);
        this.alertBuilder.setView(dialogView);

        this.alertBuilder.setPositiveButton("Ok", cancelClick);
    }

    /**
     * A field initializer runs before the constructor body, so this listener already exists when
     * the constructor sets the Ok button.
     */
    DialogInterface.OnClickListener cancelClick = (new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    });

    public void show() {
        this.alertBuilder.show();
    }
}
