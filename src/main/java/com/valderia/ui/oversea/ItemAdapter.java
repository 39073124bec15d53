package com.valderia.ui.oversea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderia.ui.R;

import java.util.List;

/**
 * History list rows: the account name in tv_account and a delete icon in iv_delete. Deleting
 * removes the row and tells the listener which name went.
 */
public class ItemAdapter extends ArrayAdapter<Item> {
    private final int resource;
    private final ImageOnclickListener listener;

    public interface ImageOnclickListener {
        void clickNotify(String account_name);
    }

    public ItemAdapter(Context context, int resource, List<Item> objects, ImageOnclickListener listener) {
        super(context, resource, objects);
        this.resource = resource;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        final Item item = getItem(position);
        ((TextView) view.findViewById(R.id.tv_account)).setText(item.getAccount_name());
        ImageView delete = view.findViewById(R.id.iv_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing from the adapter also removes the item from the backing list.
                remove(item);
                if (listener != null) {
                    listener.clickNotify(item.getAccount_name());
                }
            }
        });
        return view;
    }
}
