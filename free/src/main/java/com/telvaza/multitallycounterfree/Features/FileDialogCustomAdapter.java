/*
 * Renders each entry of the dialog's shared list as a row with a folder or document icon. It
 * highlights the document whose name matches the selected name, ignoring case. Rows are recycled
 * through a ViewHolder kept in the view tag. A row click is forwarded to the dialog's listener,
 * and the clicked view carries the entry name as its tag.
 */
package com.telvaza.multitallycounterfree.Features;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvaza.multitallycounterfree.R;

import java.util.ArrayList;
import java.util.List;

public class FileDialogCustomAdapter extends ArrayAdapter {
    /**
     * The same list object the dialog refills, also passed to super so the row count follows it.
     */
    List<String> directoriesArray = new ArrayList<>();
    Context context;
    View.OnClickListener onClickListener;
    /**
     * Only element 0 is read; it must be present whenever a document row is drawn.
     */
    List<String> selectedFile;

    static class ViewHolder{
        FrameLayout iconFl;
        TextView fileNameTv;
        LinearLayout contentArea;
    }

    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    ViewHolder holder;

    public FileDialogCustomAdapter(Context context,
								   List<String> directoriesArray,
								   View.OnClickListener onClickListener,
								   List<String> selectedFile) {
        super(context, R.layout.file_list_content, directoriesArray);
        this.context = context;
        this.directoriesArray = directoriesArray;
        this.onClickListener = onClickListener;
        this.selectedFile = selectedFile;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast requires the context to be an Activity.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.file_list_content, parent, false);
            holder = new ViewHolder();
            holder.iconFl = (FrameLayout) convertView.findViewById(R.id.iconFl);
            holder.fileNameTv = (TextView) convertView.findViewById(R.id.fileNameTv);
            holder.contentArea = (LinearLayout) convertView.findViewById(R.id.contentArea);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        String fileName = directoriesArray.get(position);
        holder.fileNameTv.setText(fileName);
        // Reset on each bind, because a recycled row may still carry the highlight from a previous
        // entry.
        holder.contentArea.setBackgroundColor(Color.WHITE);
        // A trailing "/" marks a directory, e.g. "Docs/"; a file "savedata.mtc" would be
        // highlighted when the selected name is "SaveData.MTC".
        if(fileName.substring(fileName.length()-1).equals("/")){
            holder.iconFl.setBackgroundResource(R.drawable.folder);
        }else{
            holder.iconFl.setBackgroundResource(R.drawable.document);
            if(fileName.toLowerCase().equals(selectedFile.get(0).toLowerCase())){
                holder.contentArea.setBackgroundColor(Color.parseColor("#439CC8"));
            }
        }
        // The tag keeps the trailing slash, which the dialog's click handler checks to tell
        // directories apart.
        holder.contentArea.setTag(fileName);
        holder.contentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
        return convertView;
    }



}
