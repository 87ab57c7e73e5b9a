/*
 * Shows a list of push notifications. Each row gets the message, the formatted time and one media
 * panel chosen from the item's flags, and a tap opens the matching viewer or link.
 * onCreateViewHolder inflates a row, and the ViewHolder looks up its views once. onBindViewHolder
 * then picks which of the docs, video-thumbnail, audio, normal-video and news-link panels or the
 * single image view is visible, and loads any picture with Picasso or Glide. Rows are recycled, so
 * every path through the binding sets all six of those views; a previous item's layout can't
 * linger.
 */
package com.valbefen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.activity.ActivityImageSlider;
import com.valbefen.activity.MultipleImageSliderActivity;
import com.valbefen.classes.CircleImageView;
import com.valbefen.getset.PushNotificationGetSet;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    /**
     * Read by position in onBindViewHolder and sized in getItemCount. The constructor keeps the
     * caller's list itself, so the caller's later edits show once the adapter is notified.
     */
    private ArrayList<PushNotificationGetSet> items;
    /**
     * Serves as the Glide context and starts every viewer or ACTION_VIEW intent fired from a
     * tapped row.
     */
    private Activity activity;

    public NotificationAdapter(ArrayList<PushNotificationGetSet> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rowview_notifications, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PushNotificationGetSet getSet = items.get(position);

        holder.txtMessage.setText(getSet.getMessage());
        holder.txtDate.setText(getSet.getFormatted_timestamp());
        // News links and creatives share one layout: only the news-link panel may show, with the
        // picture at file_path as its thumbnail. Creatives take this branch even when they carry a
        // link, so their link never produces a video thumbnail.
        if (getSet.getIs_news_link() == 1 ||
                getSet.getIs_creatives() == 1) {
            holder.llDocs.setVisibility(View.GONE);
            holder.llVideoThum.setVisibility(View.GONE);
            holder.llAudio.setVisibility(View.GONE);
            holder.llNormalVideo.setVisibility(View.GONE);
            holder.imgType.setVisibility(View.GONE);

            // An empty file_path hides the news-link panel too, leaving only the message and the
            // date.
            if (getSet.getFile_path().length() > 0) {
                holder.llNewsLink.setVisibility(View.VISIBLE);

                try {
                    Picasso.get()
                            .load(Uri.parse(getSet.getFile_path().trim()))
                            .into(holder.imgThumForNewsLink);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                holder.llNewsLink.setVisibility(View.GONE);
            }
        } else {
            // Image posts, and any post_type equal to Custom in any letter case, show only the
            // single image view.
            if (getSet.getIs_img_file() == 1 || getSet.getPost_type().equalsIgnoreCase("Custom")) {
                holder.llDocs.setVisibility(View.GONE);
                holder.llVideoThum.setVisibility(View.GONE);
                holder.llAudio.setVisibility(View.GONE);
                holder.llNormalVideo.setVisibility(View.GONE);
                holder.llNewsLink.setVisibility(View.GONE);

                if (getSet.getImage().length() > 0) {
                    holder.imgType.setVisibility(View.VISIBLE);
                    try {
                        // The size parameters are joined with '&', so the image URL is expected to
                        // carry a query already; for example "…?id=7" becomes
                        // "…?id=7&w=1080&h=720".
                        Picasso.get()
                                .load(Uri.parse(getSet.getImage().trim() + "&w=1080&h=720"))
                                .into(holder.imgType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.imgType.setVisibility(View.GONE);
                }
            } else {
                // From here on the item is not a news link, a creative or an image post, so the
                // news-link panel stays hidden in all the branches below.
                holder.llNewsLink.setVisibility(View.GONE);
                // A non-empty link is checked before the audio and video flags, so an item flagged
                // as audio still gets the video-thumbnail panel when it has a link.
                if (getSet.getLink().length() > 0) {
                    holder.llDocs.setVisibility(View.GONE);
                    holder.llVideoThum.setVisibility(View.VISIBLE);
                    holder.llAudio.setVisibility(View.GONE);
                    holder.llNormalVideo.setVisibility(View.GONE);
                    holder.imgType.setVisibility(View.GONE);
                    // Any non-empty link is treated as a video link. One that cannot be parsed or
                    // has no v parameter gives no thumbnail, so the video icon shows instead of
                    // the previous row's picture.
                    try {

                        //getting thum here
                        //http://img.youtube.com/vi/LINK/0.jpg

                        String thumPostJPEG = "http://img.youtube.com/vi/" +
                                extractYoutubeId(getSet.getLink()) +
                                "/0.jpg";

                        Glide.with(activity)
                                .load(Uri.parse(thumPostJPEG))
                                .crossFade()
                                .centerCrop()
                                .error(R.drawable.ic_video_blue)
                                .into(holder.imgThum);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Loading the icon through Glide also replaces any request still pending
                        // on this recycled image view, so a late thumbnail from an earlier item
                        // can't overwrite it.
                        Glide.with(activity).load(R.drawable.ic_video_blue).crossFade().centerCrop().into(holder.imgThum);
                    }
                } else {
                    // With no link, the two flags decide. Both at 0 means a document row.
                    if (getSet.getIs_audio_file() == 0 &&
                            getSet.getIs_video_file() == 0) {
                        holder.llDocs.setVisibility(View.VISIBLE);
                        holder.llVideoThum.setVisibility(View.GONE);
                        holder.llAudio.setVisibility(View.GONE);
                        holder.llNormalVideo.setVisibility(View.GONE);
                        holder.imgType.setVisibility(View.GONE);
                    } else {
                        // Audio wins when both flags are 1.
                        if (getSet.getIs_audio_file() == 1) {
                            holder.llDocs.setVisibility(View.GONE);
                            holder.llVideoThum.setVisibility(View.GONE);
                            holder.llAudio.setVisibility(View.VISIBLE);
                            holder.llNormalVideo.setVisibility(View.GONE);
                            holder.imgType.setVisibility(View.GONE);
                        } else {
                            if (getSet.getIs_video_file() == 1) {
                                holder.llDocs.setVisibility(View.GONE);
                                holder.llVideoThum.setVisibility(View.GONE);
                                holder.llAudio.setVisibility(View.GONE);
                                holder.llNormalVideo.setVisibility(View.VISIBLE);
                                holder.imgType.setVisibility(View.GONE);
                            } else {
                                // This branch is reached only when a flag holds a value other than
                                // 0 or 1. For example, is_audio_file 2 with is_video_file 0 fails
                                // every test above and lands here, in the video-thumbnail panel.
                                holder.llDocs.setVisibility(View.GONE);
                                holder.llVideoThum.setVisibility(View.VISIBLE);
                                holder.llAudio.setVisibility(View.GONE);
                                holder.llNormalVideo.setVisibility(View.GONE);
                                holder.imgType.setVisibility(View.GONE);

                                try {

                                    //getting thum here
                                    //http://img.youtube.com/vi/LINK/0.jpg

                                    String thumPostJPEG = "http://img.youtube.com/vi/" +
                                            extractYoutubeId(getSet.getLink()) +
                                            "/0.jpg";

                                    Glide.with(activity)
                                            .load(Uri.parse(thumPostJPEG))
                                            .crossFade()
                                            .centerCrop()
                                            .error(R.drawable.ic_video_blue)
                                            .into(holder.imgThum);
                                } catch (Exception e) {
                                    // The link is empty here, so it has no video id either.
                                    e.printStackTrace();
                                    Glide.with(activity).load(R.drawable.ic_video_blue).crossFade().centerCrop().into(holder.imgThum);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Each bind installs a new listener capturing this item, replacing the one left by the
        // row's previous item. The checks follow the binding's order: news link, then creatives,
        // then image posts, and everything else opens externally.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A news link opens its link when present, otherwise the same file_path the
                    // row uses as its thumbnail.
                    if (getSet.getIs_news_link() == 1) {
                        if (getSet.getLink().length() > 0) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(getSet.getLink().trim()));
                            activity.startActivity(i);
                        } else {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(getSet.getFile_path().trim()));
                            activity.startActivity(i);
                        }
                    } else {
                        if (getSet.getIs_creatives() == 1) {
                            try {
                                // Gathers every album image path. Exactly one image opens the
                                // single-image slider in full mode; any other count, including an
                                // empty album, opens the multi-image slider at index 0.
                                ArrayList<String> listImage=new ArrayList<>();

                                for (int i=0;i<getSet.getListAlbum().size();i++){
                                    listImage.add(getSet.getListAlbum().get(i).getImage_path());
                                }

                                if (listImage.size()==1){
                                    // start here activity image slider

                                    Intent intent = new Intent(activity, ActivityImageSlider.class);
                                    intent.putExtra("imagePath",
                                            getSet.getListAlbum().get(0).getImage_path());
                                    intent.putExtra("isForFull", true);
                                    activity.startActivity(intent);
                                    AppUtils.startActivityAnimation(activity);
                                }else {
                                    Intent i = new Intent(activity, MultipleImageSliderActivity.class);
                                    i.putExtra("position", 0);
                                    i.putExtra("list", listImage);
                                    activity.startActivity(i);
                                    AppUtils.startActivityAnimation(activity);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Uses the same test as the image branch of the binding, so a tapped
                            // image row opens the image it shows, passed without the &w and &h
                            // size parameters and with isForFull false.
                            if (getSet.getIs_img_file() == 1 || getSet.getPost_type().equalsIgnoreCase("Custom")) {
                                if (getSet.getImage().length() > 0) {
                                    Intent intent = new Intent(activity, ActivityImageSlider.class);
                                    intent.putExtra("imagePath",
                                            getSet.getImage());
                                    intent.putExtra("isForFull", false);
                                    activity.startActivity(intent);
                                    AppUtils.startActivityAnimation(activity);
                                } else {
                                    // An image row with no image path shows this toast instead of
                                    // opening an empty slider.
                                    Toast.makeText(activity, "No file found.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Documents, audio, video and linked videos all go to ACTION_VIEW:
                                // the link when set, else file_path.
                                if (getSet.getLink().length() > 0) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(getSet.getLink().trim()));
                                    activity.startActivity(i);
                                } else {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(getSet.getFile_path().trim()));
                                    activity.startActivity(i);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // This outer catch also covers a failed startActivity, for example when no app
                    // handles the URI, so such a failure only logs a stack trace.
                    e.printStackTrace();
                }
            }
        });

    }

    public String extractYoutubeId(String url) throws MalformedURLException {
        // Throws MalformedURLException for a link that is not a URL or has no "v" parameter,
        // such as one with no query string; callers catch it and show the video icon.
        String query = new URL(url).getQuery();
        String[] params = query == null ? new String[0] : query.split("&");
        String id = null;
        for (String row : params) {
            String[] keyValue = row.split("=");
            if (keyValue[0].equals("v")) {
                id = keyValue[1];
            }
        }
        if (id == null) {
            throw new MalformedURLException("no \"v\" parameter in " + url);
        }
        return id;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds each row view once when the holder is created, so binding only switches visibility and
     * sets content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * imgThum takes the video thumbnail or the fallback icon; imgThumForNewsLink takes the
         * file_path picture of news links and creatives.
         */
        final CircleImageView imgThum, imgThumForNewsLink;
        final LinearLayout llDocs, llVideoThum,
                llAudio, llNormalVideo, llNewsLink;
        final ImageView imgType;
        final RegularTextView txtMessage, txtDate;
        final View viewLine;

        ViewHolder(View itemView) {
            super(itemView);

            imgThum = itemView.findViewById(R.id.imgThum);
            imgThumForNewsLink = itemView.findViewById(R.id.imgThumForNewsLink);
            llDocs = itemView.findViewById(R.id.llDocs);
            llVideoThum = itemView.findViewById(R.id.llVideoThum);
            txtMessage = itemView.findViewById(R.id.txtMessage);
            imgType = itemView.findViewById(R.id.imgType);
            txtDate = itemView.findViewById(R.id.txtDate);
            viewLine = itemView.findViewById(R.id.viewLine);
            llAudio = itemView.findViewById(R.id.llAudio);
            llNormalVideo = itemView.findViewById(R.id.llNormalVideo);
            llNewsLink = itemView.findViewById(R.id.llNewsLink);

        }
    }
}
