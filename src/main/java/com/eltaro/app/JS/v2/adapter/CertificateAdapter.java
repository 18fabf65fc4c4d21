/*
 * Shows certificate images plus one trailing cell that displays a plus image. Each Certi's img may
 * be a String loaded through Picasso, a Bitmap, or a Uri, and a progress bar shows while its
 * upload flag is false. The delete button removes the entry at that position from both the
 * certificate list and the cart list, then redraws.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.Certi;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CertificateAdapter extends BaseAdapter {


    private List<Certi> list;

    /**
     * Kept index-aligned with list by the delete handler, which removes the same position from it
     * when cart is long enough.
     */
    List<String> cart;

    private Context context;


    private LayoutInflater inflater;


    public CertificateAdapter(List<Certi> list, List<String> cart, Context context) {

        this.list = list;

        this.cart = cart;

        this.context = context;

    }


    @Override
    public int getCount() {
        // One more than the list size, for the trailing plus cell. For example, 3 certificates
        // give positions 0 to 3, and a null list gives only the plus cell.
        return list == null ? 1 : list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the last certificate return the marker string "last" instead of a Certi.
        return position <= list.size() - 1 ? list.get(position) : "last";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Certi certi;
        // The trailing position gets a placeholder Certi marked as uploaded, so its progress bar
        // is hidden below.
        if (list == null || position == list.size()) {
            certi = new Certi();
            certi.img = "last";
            certi.upload = true;
        } else
            certi = list.get(position);


        final ViewHolder viewHolder;

        if (convertView == null) {

            convertView = View.inflate(context, R.layout.item__certificate_edit, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.certificate);
            viewHolder.del = (ImageView) convertView.findViewById(R.id.del_img);
            viewHolder.pergress = (ProgressBar) convertView.findViewById(R.id.progress);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (list == null || position == list.size()) {
            //显示加号
            viewHolder.image.setImageResource(R.drawable.diploma_btn_plus);
            viewHolder.del.setVisibility(View.GONE);
        } else if (certi.img instanceof String) {
            // If the load fails, pic_user is shown in place of the certificate.
            Picasso.with(context).load(certi.img.toString()).error(R.drawable.pic_user).into(viewHolder.image);
            viewHolder.del.setVisibility(View.VISIBLE);
        } else if (certi.img instanceof Bitmap) {
            viewHolder.image.setImageBitmap((Bitmap) certi.img);
            viewHolder.del.setVisibility(View.VISIBLE);
        } else if (certi.img instanceof Uri) {
            viewHolder.image.setImageURI((Uri) certi.img);
            viewHolder.del.setVisibility(View.VISIBLE);
        }


        if (certi.upload) {
            viewHolder.pergress.setVisibility(View.GONE);
        } else {
            viewHolder.pergress.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on each bind with the current position. If position 1 of 3 is
        // deleted, the redraw rebinds the old position 2 as position 1 with a fresh listener.
        viewHolder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list.remove(position);
                if (position < cart.size()) {
                    cart.remove(position);
                }
                notifyDataSetChanged();
            }
        });


        return convertView;
    }

    class ViewHolder {

        public ImageView del;

        public ImageView image;

        public ProgressBar pergress;

    }

}
