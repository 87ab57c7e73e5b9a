/*
 * Fills a RecyclerView list of file entries. Each row shows a topic, a publish date, optional
 * spokespersons and one of five mutually exclusive preview areas, chosen from the item's link,
 * post type, folder and audio/video flags. onCreateViewHolder inflates a row and ViewHolder caches
 * its views; onBindViewHolder then sets visibility, loads thumbnails with Glide and attaches click
 * listeners for the bound item. YouTube thumbnails depend on extractYoutubeId pulling the "v"
 * query parameter, and any failure there is caught and replaced by a logo. Taps open the link or
 * file in another app, open the image slider, share, or start a download through AppUtils.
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
import com.valbefen.getset.FilesGetSet;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.AppUtils;
import com.bumptech.glide.Glide;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Adapter for compainAndRC
 */
public class FileAdapterForCompainAndRC extends RecyclerView.Adapter<FileAdapterForCompainAndRC.ViewHolder> {

    /**
     * Used as the Glide lifecycle owner, as the context for every started Intent and toast, and
     * passed to AppUtils helpers.
     */
    private Activity activity;
    /**
     * The caller's list is stored as is, not copied, so later changes to it show up in
     * getItemCount and binding only after the adapter is notified.
     */
    private ArrayList<FilesGetSet> items;

    /**
     * Constructor of this class
     *
     * @param items    list of data
     * @param activity activity
     */
    public FileAdapterForCompainAndRC(ArrayList<FilesGetSet> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * The parent is passed to inflate only for its layout parameters; attachToRoot is false
     * because RecyclerView attaches the row itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_files_for_compain_rc, parent, false);
        return new ViewHolder(rowView);
    }

    /**
     * Rows are recycled, so every visibility and image below is set on each bind rather than
     * relying on the layout defaults.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FilesGetSet filesGetSet = items.get(position);
        holder.txtFileName.setText(filesGetSet.getTopic());
        holder.txtDate.setText(filesGetSet.getFormatted_published_at());

        // The download icon appears only for resource_center posts outside the news_links folder;
        // the click handler at the end of this method still checks that a file path exists.
        if (filesGetSet.getPost_type().equalsIgnoreCase("resource_center") &&
                !filesGetSet.getFolder_name().equalsIgnoreCase("news_links")) {
            holder.ivDownload.setVisibility(View.VISIBLE);
        } else {
            holder.ivDownload.setVisibility(View.GONE);
        }

        // An empty spokespersons string hides the whole block, label included, not just the text.
        if (filesGetSet.getSpokespersons().length() > 0) {
            holder.llSpokePerson.setVisibility(View.VISIBLE);
            holder.txtSpokePerson.setText(filesGetSet.getSpokespersons());
        } else {
            holder.llSpokePerson.setVisibility(View.GONE);
        }
        //for youtube video
        if (filesGetSet.getLink().length() > 0) {
            // Each branch of this chain sets all five preview areas, exactly one VISIBLE. This is
            // what clears a recycled row's previous preview, so any new branch must do the same.
            holder.llType.setVisibility(View.GONE);
            holder.llVideoThum.setVisibility(View.VISIBLE);
            holder.llAudio.setVisibility(View.GONE);
            holder.llNormalVideo.setVisibility(View.GONE);
            holder.llCreative.setVisibility(View.GONE);
            try {
                // A non-empty link takes priority over every other branch, so even a creative,
                // audio or video item that carries a link is shown as a YouTube thumbnail. A link
                // that is not a parseable URL or has no video id (e.g. no query string) shows the
                // logo instead, so a recycled row never keeps an earlier item's thumbnail.
                String thum_path = "http://img.youtube.com/vi/" + extractYoutubeId(filesGetSet.getLink()) + "/0.jpg";
                Glide.with(activity).load(Uri.parse(thum_path)).crossFade().centerCrop().into(holder.imgThum);
            } catch (Exception e) {
                e.printStackTrace();
                Glide.with(activity).load(R.drawable.ic_logo_with_text_old).crossFade().fitCenter().into(holder.imgThum);
            }
        } // for creative type
        else if (filesGetSet.getPost_type().equalsIgnoreCase("resource_center") &&
                filesGetSet.getFolder_name().equalsIgnoreCase("creatives")) {

            // Creative items are previewed by their file thumbnail and, when tapped, open the
            // in-app image slider instead of an external viewer.
            holder.llType.setVisibility(View.GONE);
            holder.llVideoThum.setVisibility(View.GONE);
            holder.llAudio.setVisibility(View.GONE);
            holder.llNormalVideo.setVisibility(View.GONE);
            holder.llCreative.setVisibility(View.VISIBLE);
            if (filesGetSet.getFile_thumb_path().length() > 0) {
                // "&h=300" is appended as is, so it acts as an extra query parameter only when the
                // stored thumbnail path already carries a query string.
                Glide.with(activity).load(Uri.parse(filesGetSet.getFile_thumb_path() + "&h=300")).crossFade().centerCrop().into(holder.imgCreative);
            } else {
                Glide.with(activity).load(R.drawable.ic_logo_with_text_old).crossFade().fitCenter().into(holder.imgCreative);
            }

        } else if (filesGetSet.getIs_audio_file() == 0 && filesGetSet.getIs_video_file() == 0) {
            // Both flags 0 means a plain document, shown by the generic type block that opens the
            // link or file path when tapped.
            holder.llType.setVisibility(View.VISIBLE);
            holder.llVideoThum.setVisibility(View.GONE);
            holder.llAudio.setVisibility(View.GONE);
            holder.llNormalVideo.setVisibility(View.GONE);
            holder.llCreative.setVisibility(View.GONE);
        } else if (filesGetSet.getIs_audio_file() == 1) {
            // Audio is checked before video, so an item with both flags set to 1 is shown as
            // audio.
            holder.llType.setVisibility(View.GONE);
            holder.llVideoThum.setVisibility(View.GONE);
            holder.llAudio.setVisibility(View.VISIBLE);
            holder.llNormalVideo.setVisibility(View.GONE);
            holder.llCreative.setVisibility(View.GONE);
        } else if (filesGetSet.getIs_video_file() == 1) {
            holder.llType.setVisibility(View.GONE);
            holder.llVideoThum.setVisibility(View.GONE);
            holder.llAudio.setVisibility(View.GONE);
            holder.llNormalVideo.setVisibility(View.VISIBLE);
            holder.llCreative.setVisibility(View.GONE);
            // An empty video thumbnail path falls back to the logo, using fitCenter so the logo is
            // not cropped.
            if (filesGetSet.getVideo_thumb_path().length() > 0) {
                Glide.with(activity).load(Uri.parse(filesGetSet.getVideo_thumb_path() + "&h=300")).crossFade().centerCrop().into(holder.imgNormalVideoThum);
            } else {
                Glide.with(activity).load(R.drawable.ic_logo_with_text_old).crossFade().fitCenter().into(holder.imgNormalVideoThum);
            }
        } else {
            // Reached only when the link is empty and the flags match none of the cases above, for
            // example an audio flag of 2. With an empty link, new URL("") throws
            // MalformedURLException, so this branch always ends in the catch and shows the logo.
            holder.llType.setVisibility(View.GONE);
            holder.llVideoThum.setVisibility(View.VISIBLE);
            holder.llAudio.setVisibility(View.GONE);
            holder.llNormalVideo.setVisibility(View.GONE);
            holder.llCreative.setVisibility(View.GONE);
            try {
                String thum_path = "http://img.youtube.com/vi/" + extractYoutubeId(filesGetSet.getLink()) + "/0.jpg";
                Glide.with(activity).load(Uri.parse(thum_path)).crossFade().into(holder.imgThum);
            } catch (Exception e) {
                e.printStackTrace();
                Glide.with(activity).load(R.drawable.ic_logo_with_text_old).crossFade().fitCenter().into(holder.imgThum);
            }
        }
        // Listeners are replaced on every bind and capture the final filesGetSet, so a tap acts on
        // the item currently bound to the row, not on one bound earlier.
        holder.ivShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (filesGetSet.getShare_url().length() > 0) {
                        AppUtils.SharLink(filesGetSet.getShare_url(), activity);
                    } else {
                        AppUtils.showToast(activity, "share data not found.");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The type, audio, video, thumbnail and file-name listeners all do the same thing. They
        // open the trimmed link when it is non-empty and otherwise the trimmed file path, with
        // ACTION_VIEW. Any exception is printed and swallowed, for example when no installed app
        // can handle the URI.
        holder.llType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (filesGetSet.getLink().length() > 0) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getLink().trim()));
                        activity.startActivity(i);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                        activity.startActivity(i);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.llAudio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (filesGetSet.getLink().length() > 0) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getLink().trim()));
                        activity.startActivity(i);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                        activity.startActivity(i);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.llNormalVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (filesGetSet.getLink().length() > 0) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getLink().trim()));
                        activity.startActivity(i);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                        activity.startActivity(i);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.llVideoThum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (filesGetSet.getLink().length() > 0) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getLink().trim()));
                        activity.startActivity(i);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                        activity.startActivity(i);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.txtFileName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (filesGetSet.getLink().length() > 0) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getLink().trim()));
                        activity.startActivity(i);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                        activity.startActivity(i);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Unlike the other listeners this one has no try/catch. The extras "imagePath" and
        // "isForFull" = false are the keys ActivityImageSlider reads, and the transition animation
        // is applied right after startActivity.
        holder.llCreative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (filesGetSet.getFile_thumb_path().length() > 0) {
                    Intent intent = new Intent(activity, ActivityImageSlider.class);
                    intent.putExtra("imagePath", filesGetSet.getFile_thumb_path());
                    intent.putExtra("isForFull", false);
                    activity.startActivity(intent);
                    AppUtils.startActivityAnimation(activity);

                } else {
                    Toast.makeText(activity, "No file found.", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // The toast is shown right after AppUtils.downloadFile returns, so it reports that the
        // request was made, not that the download succeeded.
        holder.ivDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (filesGetSet.getFile_path().length() > 0) {
                    AppUtils.downloadFile(filesGetSet.getFile_path(), activity);
                    AppUtils.showToast(activity, "Downloading Started!");
                } else {
                    AppUtils.showToast(activity, "File link not found.");
                }
            }
        });
    }

    /**
     * method to extract youtube id from a youtube url
     *
     * @param youtubeUrl url
     * @return id
     * @throws MalformedURLException when the url cannot be parsed or has no "v" parameter
     */
    public String extractYoutubeId(String youtubeUrl) throws MalformedURLException {
        String video_id = null;
        URL url = new URL(youtubeUrl);
        String query = url.getQuery();
        String[] params = query == null ? new String[0] : query.split("&");
        for (String row : params) {
            String[] keyValue = row.split("=");
            // A bare "v" or "v=" splits to the single element "v", because split drops trailing
            // empty strings. keyValue[1] then throws ArrayIndexOutOfBoundsException rather than
            // MalformedURLException; onBindViewHolder's catch handles both types.
            if (keyValue[0].equals("v")) {
                video_id = keyValue[1];
            }
        }
        if (video_id == null) {
            throw new MalformedURLException("no \"v\" parameter in " + youtubeUrl);
        }
        return video_id;
    }

    /**
     * Counts the shared list directly, so it changes as soon as the caller edits the list.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds each row's views, looked up once when the row is inflated, so repeated binds of
     * recycled rows do not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout llType;
        final LinearLayout llVideoThum;
        final ImageView ivShare;
        final ImageView imgThum;
        final ImageView imgNormalVideoThum;
        final RegularTextView txtDate;
        final RegularTextView txtFileName;
        final RegularTextView txtSpokePerson;
        final LinearLayout llSpokePerson;
        final LinearLayout llAudio;
        final LinearLayout llNormalVideo;
        final LinearLayout llCreative;
        final ImageView imgCreative;
        final ImageView ivDownload;

        /**
         * Every id must exist in rowview_files_for_compain_rc. If one is missing, the matching
         * field is null and the first bind that uses it fails.
         */
        ViewHolder(View view) {
            super(view);
            llType = view.findViewById(R.id.llType);
            llVideoThum = view.findViewById(R.id.llVideoThum);
            ivShare = view.findViewById(R.id.ivShare);
            imgThum = view.findViewById(R.id.imgThum);
            imgNormalVideoThum = view.findViewById(R.id.imgNormalVideoThum);
            txtDate = view.findViewById(R.id.txtDate);
            txtFileName = view.findViewById(R.id.txtFileName);
            txtSpokePerson = view.findViewById(R.id.txtSpokePerson);
            llSpokePerson = view.findViewById(R.id.llSpokePerson);
            llAudio = view.findViewById(R.id.llAudio);
            llNormalVideo = view.findViewById(R.id.llNormalVideo);
            llCreative = view.findViewById(R.id.llCreative);
            imgCreative = view.findViewById(R.id.imgCreative);
            ivDownload = view.findViewById(R.id.ivDownload);
        }
    }
}
