/*
 * Binds file entries to rows that show a topic, a publish date, an optional spokesperson line and
 * one media pane, and makes parts of each row open the entry outside the app. onBindViewHolder
 * picks the pane from the post type, then the link, then the video-file flag. For link-based rows
 * it calls extractYoutubeId to build a YouTube thumbnail address and falls back to the app logo
 * when that throws. It also wires the share icon and three click targets (the type pane, the
 * thumbnail pane and the title), which all route to the same ACTION_VIEW choice of file path or
 * link.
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

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.getset.FilesGetSet;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.AppUtils;
import com.bumptech.glide.Glide;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    /**
     * The caller's list is kept as is, and adapter positions index straight into it.
     */
    private ArrayList<FilesGetSet> items;
    private Activity activity;

    public FileAdapter(ArrayList<FilesGetSet> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rowview_files, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final FilesGetSet filesGetSet = items.get(position);
        viewHolder.txtFileName.setText(filesGetSet.getTopic());
        viewHolder.txtDate.setText(filesGetSet.getFormatted_published_at());

        // An empty spokesperson string hides the whole line rather than leaving an empty label.
        if (filesGetSet.getSpokespersons().length() > 0) {
            viewHolder.llSpokePerson.setVisibility(View.VISIBLE);
            viewHolder.txtSpokePerson.setText(filesGetSet.getSpokespersons());
        } else {
            viewHolder.llSpokePerson.setVisibility(View.GONE);
        }

        // Visibility is set on each bind because a recycled row keeps whatever panes the previous
        // item left shown. A post type of "document", in any letter case, shows the type pane with
        // the blue document icon and hides both video panes.
        if (filesGetSet.getPost_type().equalsIgnoreCase("document")) {
            viewHolder.llType.setVisibility(View.VISIBLE);
            viewHolder.llVideoThum.setVisibility(View.GONE);
            viewHolder.llNormalVideo.setVisibility(View.GONE);
            viewHolder.imgType.setImageResource(R.drawable.ic_document_blue);
        } else {

            // For any other post type the link is tested before the video flag. So an entry with a
            // non-empty link and is_video_file 1 lands here and gets the YouTube thumbnail, not
            // the video-file pane.
            if (filesGetSet.getLink().length() > 0) {
                viewHolder.llType.setVisibility(View.GONE);
                viewHolder.llVideoThum.setVisibility(View.VISIBLE);
                viewHolder.llAudio.setVisibility(View.GONE);
                viewHolder.llNormalVideo.setVisibility(View.GONE);
                viewHolder.llCreative.setVisibility(View.GONE);

                try {
                    // The id pulled from the link sits between a fixed thumbnail host prefix and
                    // "/0.jpg". If extraction throws, nothing is requested and the catch below
                    // loads the logo.
                    String imagePath = "http://img.youtube.com/vi/" + extractYoutubeId(filesGetSet.getLink()) + "/0.jpg";
                    Glide.with(activity).load(Uri.parse(imagePath))
                            .crossFade()
                            .centerCrop()
                            .into(viewHolder.imgThum);
                } catch (Exception e) {
                    e.printStackTrace();
                    // No video id in the link: the logo replaces what this recycled row showed.
                    Glide.with(activity).load(R.drawable.ic_logo_with_text_old).crossFade().fitCenter().into(viewHolder.imgThum);
                }
            } else if (filesGetSet.getIs_video_file() == 1) {
                viewHolder.llType.setVisibility(View.GONE);
                viewHolder.llVideoThum.setVisibility(View.GONE);
                viewHolder.llAudio.setVisibility(View.GONE);
                viewHolder.llNormalVideo.setVisibility(View.VISIBLE);
                viewHolder.llCreative.setVisibility(View.GONE);

                // An empty thumbnail path falls back to the logo with fitCenter, so this recycled
                // image view is overwritten on both paths.
                if (filesGetSet.getVideo_thumb_path().length() > 0) {
                    Glide.with(activity).load(Uri.parse(filesGetSet.getVideo_thumb_path() + "&h=300"))
                            .crossFade()
                            .centerCrop()
                            .into(viewHolder.imgNormalVideoThum);
                } else {
                    Glide.with(activity).load(R.drawable.ic_logo_with_text_old)
                            .crossFade()
                            .fitCenter()
                            .into(viewHolder.imgNormalVideoThum);
                }


            } else {
                // Reached when the link is empty and is_video_file is anything but 1. The YouTube
                // pane is still shown, and this load has no centerCrop.
                viewHolder.llType.setVisibility(View.GONE);
                viewHolder.llVideoThum.setVisibility(View.VISIBLE);
                viewHolder.llAudio.setVisibility(View.GONE);
                viewHolder.llNormalVideo.setVisibility(View.GONE);
                viewHolder.llCreative.setVisibility(View.GONE);

                try {
                    String imagePath = "http://img.youtube.com/vi/" + extractYoutubeId(filesGetSet.getLink()) + "/0.jpg";
                    Glide.with(activity).load(Uri.parse(imagePath)).crossFade().into(viewHolder.imgThum);

                } catch (Exception e) {
                    e.printStackTrace();
                    // An empty link has no video id either, so the logo shows here too.
                    Glide.with(activity).load(R.drawable.ic_logo_with_text_old).crossFade().fitCenter().into(viewHolder.imgThum);
                }
            }

        }


        // Listeners are replaced on every bind, so each one captures this position's item rather
        // than a recycled row's old one. Sharing needs a non-empty share URL; otherwise a toast
        // reports that there is nothing to share.
        viewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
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

        // This opening rule is shared by all three click targets. A document opens its file path.
        // Any other type opens its link, or its file path when the link is empty, and with both
        // empty the tap does nothing. Paths are trimmed before parsing, and a failed start, such
        // as no app handling the URI, is caught and printed.
        viewHolder.llType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (filesGetSet.getPost_type().equalsIgnoreCase("document")) {
                        if (filesGetSet.getFile_path().length() > 0) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                            activity.startActivity(i);
                        }
                    } else {
                        if (filesGetSet.getLink().length() > 0) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(filesGetSet.getLink().trim()));
                            activity.startActivity(i);
                        } else if (filesGetSet.getFile_path().length() > 0) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                            activity.startActivity(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Uses the same routing as the type pane, so tapping a thumbnail opens the link or the
        // file externally.
        viewHolder.llVideoThum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (filesGetSet.getPost_type().equalsIgnoreCase("document")) {
                        if (filesGetSet.getFile_path().length() > 0) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                            activity.startActivity(i);
                        }
                    } else {
                        if (filesGetSet.getLink().length() > 0) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(filesGetSet.getLink().trim()));
                            activity.startActivity(i);
                        } else if (filesGetSet.getFile_path().length() > 0) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                            activity.startActivity(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The title is the third target, with identical routing. So a video-file row, whose type
        // and thumbnail panes are both hidden, can still be opened from its name.
        viewHolder.txtFileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (filesGetSet.getPost_type().equalsIgnoreCase("document")) {
                        if (filesGetSet.getFile_path().length() > 0) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                            activity.startActivity(i);
                        }
                    } else {
                        if (filesGetSet.getLink().length() > 0) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(filesGetSet.getLink().trim()));
                            activity.startActivity(i);
                        } else if (filesGetSet.getFile_path().length() > 0) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                            activity.startActivity(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Takes the value of the "v" query parameter from a URL. When "v" appears more than once, the
     * last one wins.
     */
    public String extractYoutubeId(String url) throws MalformedURLException {
        // Throws MalformedURLException for text that is not an absolute URL and for a URL without
        // a "v" parameter, such as a short share link with no query string; callers catch it and
        // show the logo.
        String query = new URL(url).getQuery();
        // A URL without a query gives an empty array, so the loop is skipped and the null check
        // throws. Example: the query "v=abc&t=10" splits into "v=abc" and "t=10", only the first
        // has the key "v", and the result is "abc".
        String[] params = query == null ? new String[0] : query.split("&");
        String id = null;
        for (String row : params) {
            // Each pair is split on every "=", so "v=a=b" keeps only "a". A bare "v" with no "="
            // has no second element and throws ArrayIndexOutOfBoundsException, which callers also
            // catch as an Exception and answer with the logo.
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
     * Looks up every child view once when a row is inflated, so binds reuse the references instead
     * of searching the layout each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        final LinearLayout llType;
        final LinearLayout llVideoThum;
        final ImageView imgType;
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

        ViewHolder(View v) {
            super(v);

            llType = v.findViewById(R.id.llType);
            llVideoThum = v.findViewById(R.id.llVideoThum);
            imgType = v.findViewById(R.id.imgType);
            ivShare = v.findViewById(R.id.ivShare);
            imgThum = v.findViewById(R.id.imgThum);
            imgNormalVideoThum = v.findViewById(R.id.imgNormalVideoThum);
            txtDate = v.findViewById(R.id.txtDate);
            txtFileName = v.findViewById(R.id.txtFileName);
            txtSpokePerson = v.findViewById(R.id.txtSpokePerson);
            llSpokePerson = v.findViewById(R.id.llSpokePerson);
            llAudio = v.findViewById(R.id.llAudio);
            llNormalVideo = v.findViewById(R.id.llNormalVideo);
            llCreative = v.findViewById(R.id.llCreative);
            imgCreative = v.findViewById(R.id.imgCreative);


        }
    }


}
