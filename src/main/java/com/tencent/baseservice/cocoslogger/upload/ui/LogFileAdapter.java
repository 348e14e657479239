/*
 * Renders an array of File objects as list rows, using the same item layout for files and folders.
 * Inflated rows are reused through a ViewHolder stored as each row's tag. LogExplorerActivity
 * reads that holder's file from a clicked row to decide what to upload.
 */
package com.tencent.baseservice.cocoslogger.upload.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.baseservice.cocoslogger.R;

import java.io.File;

public class LogFileAdapter extends ArrayAdapter<File> {
    public LogFileAdapter(Context context, File[] files) {
        // The layout id passed here is unused because getView is overridden and inflates its own
        // item layout.
        super(context, -1, files);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        File file = this.getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.layout_log_file_item, null);
            viewHolder.iconImageView = convertView.findViewById(R.id.file_icon);
            viewHolder.fileNameTextView = convertView.findViewById(R.id.file_name);
            viewHolder.fileSizeTextView = convertView.findViewById(R.id.file_size);
            viewHolder.file = file;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reassigned on every bind, including reused rows, so the tag always points at the row's
        // current file.
        viewHolder.file = file;
        viewHolder.iconImageView.setImageResource(file.isDirectory() ? R.drawable.icon_folder : R.drawable.icon_file);
        viewHolder.fileNameTextView.setText(file.getName());

        // Shown in bytes; the size is hidden for directories, whose length() carries no meaningful
        // size.
        viewHolder.fileSizeTextView.setText(file.length() + " 字节");
        viewHolder.fileSizeTextView.setVisibility(file.isDirectory() ? View.GONE : View.VISIBLE);

        return convertView;
    }

    public static class ViewHolder {
        public ImageView iconImageView;
        public TextView fileNameTextView;
        public TextView fileSizeTextView;
        public File file;
    }

}
