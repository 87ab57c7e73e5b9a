/*
 * Shows a list of file records as rows, each showing exactly one of five panels: a link thumbnail,
 * a creative image, a generic file type, audio, or a normal video. onCreateViewHolder inflates a
 * row, ViewHolder looks up its views once, and onBindViewHolder picks the panel from the record's
 * link, post type, folder name and audio and video flags. It loads images with Glide and attaches
 * click handlers that open the link, or the file path when the link is empty, share the record, or
 * open ActivityImageSlider. extractYoutubeId takes the "v" query parameter from a link to build
 * the thumbnail address.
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

public class FileAdapterForCompainAndRCNew extends RecyclerView.Adapter<FileAdapterForCompainAndRCNew.ViewHolder> {


    /**
     * Used as the Glide context, as the context for started intents, and for toasts.
     */
    private Activity activity;
    private ArrayList<FilesGetSet> items;
    /**
     * Keeps the caller's list object itself rather than a copy, so later changes to that list show
     * only after the adapter is notified.
     */
    public FileAdapterForCompainAndRCNew(ArrayList<FilesGetSet> list, Activity activity) {
        this.items = list;
        this.activity = activity;
    }

    @Override
    public FileAdapterForCompainAndRCNew.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent gives the row its layout params; attachToRoot is false because
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_files_for_compain_rc, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds one row's views, looked up once when the row is inflated so each bind can reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        final LinearLayout llType,llVideoThum;
        final ImageView ivShare,imgThum,imgNormalVideoThum;
        final RegularTextView txtDate,txtFileName,txtSpokePerson;
        final LinearLayout llSpokePerson,llAudio,llNormalVideo,llCreative;
        final ImageView imgCreative,ivDownload;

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
            ivDownload =  view.findViewById(R.id.ivDownload);
        }
    }

    @Override
    public void onBindViewHolder(final FileAdapterForCompainAndRCNew.ViewHolder holder, int position) {
        // The record is final so the click listeners created below can capture it.
        final FilesGetSet filesGetSet = items.get(position);
        holder.txtFileName.setText(filesGetSet.getTopic());
        holder.txtDate.setText(filesGetSet.getFormatted_published_at());

        // The else branch is needed because holders are reused: without it, a row with no
        // spokesperson could keep the line shown for an earlier record.
        if(filesGetSet.getSpokespersons().length() > 0){
            holder.llSpokePerson.setVisibility(View.VISIBLE);
            holder.txtSpokePerson.setText(filesGetSet.getSpokespersons());
        }else{
            holder.llSpokePerson.setVisibility(View.GONE);
        }

        // A non-empty link wins over every other field. For example, a record with a link and a
        // video flag of 1 still gets the link thumbnail panel. Each branch sets all five panels,
        // so a reused holder never shows two panels at once.
        if(filesGetSet.getLink().length() > 0){
            holder.llType.setVisibility(View.GONE);
            holder.llVideoThum.setVisibility(View.VISIBLE);
            holder.llAudio.setVisibility(View.GONE);
            holder.llNormalVideo.setVisibility(View.GONE);
            holder.llCreative.setVisibility(View.GONE);
            // A link that cannot be parsed or has no id (e.g. no query string) shows the logo, so
            // the thumbnail view never keeps the image of the row this holder showed before.
            try {
                String id = extractYoutubeId(filesGetSet.getLink());
                String imageURL = "http://img.youtube.com/vi/" + id + "/0.jpg";
                // centerCrop fills the thumbnail view and crops the edges, while the fallback logo
                // uses fitCenter so the whole logo stays visible.
                Glide.with(activity).load(Uri.parse(imageURL)).crossFade().centerCrop()
                        .into(holder.imgThum);
            } catch (Exception e) {
                e.printStackTrace();
                Glide.with(activity).load(R.drawable.ic_logo_with_text_old).crossFade().fitCenter().into(holder.imgThum);
            }
        }
        else if(filesGetSet.getPost_type().equalsIgnoreCase("resource_center") && filesGetSet.getFolder_name().equalsIgnoreCase("creatives")){
            holder.llType.setVisibility(View.GONE);
            holder.llVideoThum.setVisibility(View.GONE);
            holder.llAudio.setVisibility(View.GONE);
            holder.llNormalVideo.setVisibility(View.GONE);
            holder.llCreative.setVisibility(View.VISIBLE);
            // "&h=300" is appended as is, so it acts as a query parameter only when the stored
            // path already contains "?". For example, "…?id=7" becomes "…?id=7&h=300".
            if(filesGetSet.getFile_thumb_path().length() > 0 ){
                Glide.with(activity).load(Uri.parse(filesGetSet.getFile_thumb_path() + "&h=300")).crossFade().centerCrop().into(holder.imgCreative);
            }else{
                Glide.with(activity).load(R.drawable.ic_logo_with_text_old).crossFade().fitCenter().into(holder.imgCreative);
            }
        }
        else{
            // Reached only with an empty link. Audio is tested before video, so a record with both
            // flags set to 1 shows the audio panel.
            if(filesGetSet.getIs_audio_file() == 0 && filesGetSet.getIs_video_file() == 0){
                holder.llType.setVisibility(View.VISIBLE);
                holder.llVideoThum.setVisibility(View.GONE);
                holder.llAudio.setVisibility(View.GONE);
                holder.llNormalVideo.setVisibility(View.GONE);
                holder.llCreative.setVisibility(View.GONE);
            }else if(filesGetSet.getIs_audio_file() == 1){
                holder.llType.setVisibility(View.GONE);
                holder.llVideoThum.setVisibility(View.GONE);
                holder.llAudio.setVisibility(View.VISIBLE);
                holder.llNormalVideo.setVisibility(View.GONE);
                holder.llCreative.setVisibility(View.GONE);
            }
            else if(filesGetSet.getIs_video_file() == 1){
                holder.llType.setVisibility(View.GONE);
                holder.llVideoThum.setVisibility(View.GONE);
                holder.llAudio.setVisibility(View.GONE);
                holder.llNormalVideo.setVisibility(View.VISIBLE);
                holder.llCreative.setVisibility(View.GONE);

                // The same "&h=300" suffix rule applies here. An empty thumbnail path shows the
                // logo instead.
                if(filesGetSet.getVideo_thumb_path().length() > 0)
                    Glide.with(activity).load(Uri.parse(filesGetSet.getVideo_thumb_path()+ "&h=300")).crossFade().centerCrop().into(holder.imgNormalVideoThum);
                else
                    Glide.with(activity).load(R.drawable.ic_logo_with_text_old).crossFade().fitCenter().into(holder.imgNormalVideoThum);
            }else{
                // Reached only when the link is empty and the flags hold values other than the
                // combinations tested above. The empty link has no id, so the logo shows.
                holder.llType.setVisibility(View.GONE);
                holder.llVideoThum.setVisibility(View.VISIBLE);
                holder.llAudio.setVisibility(View.GONE);
                holder.llNormalVideo.setVisibility(View.GONE);
                holder.llCreative.setVisibility(View.GONE);
                try {
                    String id = extractYoutubeId(filesGetSet.getLink());
                    String imageURL = "http://img.youtube.com/vi/" + id + "/0.jpg";
                    // Unlike the first thumbnail load, no centerCrop is asked for here, so the
                    // scaling is left to the view's own settings.
                    Glide.with(activity).load(Uri.parse(imageURL)).crossFade().into(holder.imgThum);
                } catch (Exception e) {
                    e.printStackTrace();
                    Glide.with(activity).load(R.drawable.ic_logo_with_text_old).crossFade().fitCenter().into(holder.imgThum);
                }
            }
        }



        // Each bind sets a new listener that replaces the one from the holder's previous record,
        // so a click always acts on the record now shown.
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if(filesGetSet.getShare_url().length() > 0)
                        AppUtils.SharLink(filesGetSet.getShare_url(),activity);
                    else
                        AppUtils.showToast(activity,"share data not found.");
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        // The link is opened if present, otherwise the file path. trim drops surrounding spaces
        // that would otherwise become part of the Uri. Any exception is caught and printed so the
        // click cannot crash the screen, for example when no installed app can handle the Uri.
        holder.llType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if(filesGetSet.getLink().length() > 0){
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getLink().trim()));
                        activity.startActivity(i);
                    }else{
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                        activity.startActivity(i);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Opens the same target as the file type panel, using the same choice between link and
        // file path.
        holder.llAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{

                    if(filesGetSet.getLink().length() > 0){
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getLink().trim()));
                        activity.startActivity(i);
                    }else{
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                        activity.startActivity(i);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Same target rule as the other panels: the link if present, otherwise the file path.
        holder.llNormalVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{

                    if(filesGetSet.getLink().length() > 0){
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getLink().trim()));
                        activity.startActivity(i);
                    }else{
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                        activity.startActivity(i);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // This panel is visible in the link branch, so a click there opens the record's link.
        holder.llVideoThum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{

                    if(filesGetSet.getLink().length() > 0){
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getLink().trim()));
                        activity.startActivity(i);
                    }else{
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                        activity.startActivity(i);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The title opens the same target as the panels, so tapping the text works whatever panel
        // is shown.
        holder.txtFileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{

                    if(filesGetSet.getLink().length() > 0 ){
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getLink().trim()));
                        activity.startActivity(i);
                    }else{
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(filesGetSet.getFile_path().trim()));
                        activity.startActivity(i);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Opens the image viewer on the creative's thumbnail path, with "isForFull" set to false.
        // With no thumbnail it shows a toast instead. The animation call comes after
        // startActivity.
        holder.llCreative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(filesGetSet.getFile_thumb_path().length() > 0){
                    Intent i = new Intent(activity, ActivityImageSlider.class);
                    i.putExtra("imagePath",filesGetSet.getFile_thumb_path());
                    i.putExtra("isForFull",false);
                    activity.startActivity(i);
                    AppUtils.startActivityAnimation(activity);
                }else{
                    Toast.makeText(activity,"No file found.",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Throws MalformedURLException for a link that is not a URL or has no "v" parameter.
    public String extractYoutubeId(String url) throws MalformedURLException {
            // getQuery returns only the text after "?", with any "#" fragment excluded, or null
            // when there is none.
            String query = new URL(url).getQuery();
            // A null query becomes an empty array, so the loop runs zero times and the id check
            // below throws.
            String[] params = query == null ? new String[0] : query.split("&");
            String id = null;
            for (String row : params) {
                // "v=abc" splits into "v" and "abc". A bare "v=" splits to one element, so reading
                // index 1 throws ArrayIndexOutOfBoundsException; the callers catch any Exception,
                // so the logo shows.
                String[] keyValue = row.split("=");
                if (keyValue[0].equals("v")) {
                    // No break, so when "v" repeats the last one wins: "v=a&v=b" gives "b".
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
        // Reads the size of the held list directly, so it reflects the list as it is now.
        return items.size();
    }
}
