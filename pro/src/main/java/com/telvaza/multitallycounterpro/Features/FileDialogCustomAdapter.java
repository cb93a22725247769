/*
 * Draws each entry of the caller's name list as a grid cell with a folder or document icon. The
 * file whose name matches the first entry of selectedFile, ignoring case, is highlighted. Taps go
 * to the listener supplied by FileDialog, with the entry name as the tapped view's tag. FileDialog
 * owns and refills both lists.
 */
package com.telvaza.multitallycounterpro.Features;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvaza.multitallycounterpro.R;

import java.util.ArrayList;
import java.util.List;

public class FileDialogCustomAdapter extends ArrayAdapter {
    List<String> directoriesArray = new ArrayList<>();
    Context context;
    ViewHolder holder;
    View.OnClickListener onClickListener;
    List<String> selectedFile;

    public FileDialogCustomAdapter(Context context, List<String> directoriesArray, View.OnClickListener onClickListener, List<String> selectedFile) {
        super(context, R.layout.file_list_content, directoriesArray);
        this.context = context;
        this.directoriesArray = directoriesArray;
        this.onClickListener = onClickListener;
        this.selectedFile = selectedFile;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are inflated only when there is no view to recycle; recycled views get their
        // ViewHolder back from the tag. The cast requires context to be an Activity.
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.file_list_content, parent, false);

            holder = new ViewHolder();

            holder.iconFl = (FrameLayout) convertView.findViewById(R.id.iconFl);
            holder.fileNameTv = (TextView) convertView.findViewById(R.id.fileNameTv);
            holder.contentArea = (LinearLayout) convertView.findViewById(R.id.contentArea);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String fileName = directoriesArray.get(position);
        holder.fileNameTv.setText(fileName);
        // Reset to white on every bind because a recycled cell may still carry the highlight from
        // another entry.
        holder.contentArea.setBackgroundColor(Color.WHITE);
        // A trailing "/" marks a folder, and folders are never highlighted.
        if (fileName.substring(fileName.length() - 1).equals("/")) {
            holder.iconFl.setBackgroundResource(R.drawable.folder);
        } else {
            holder.iconFl.setBackgroundResource(R.drawable.document);
            // Needs at least one entry in selectedFile; FileDialog.updateView puts exactly one
            // there.
            if (fileName.toLowerCase().equals(selectedFile.get(0).toLowerCase()))
                holder.contentArea.setBackgroundColor(Color.parseColor("#439CC8"));
        }

        // The tag goes on contentArea, which is the view passed to the listener, so the listener
        // reads the entry name from it.
        holder.contentArea.setTag(fileName);
        holder.contentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });

        return convertView;

    }

    static class ViewHolder {
        FrameLayout iconFl;
        TextView fileNameTv;
        LinearLayout contentArea;
    }
}
