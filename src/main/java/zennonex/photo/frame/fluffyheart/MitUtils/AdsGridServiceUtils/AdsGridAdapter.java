/*
 * Binds ad items to grid tiles, each showing an icon fetched over the network and the app name. A
 * newly inflated tile keeps its child views in a ViewHolder stored as its tag, so a recycled tile
 * skips the lookups. Icons load through AppController's shared ImageLoader and its bitmap cache.
 */
package zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import zennonex.photo.frame.fluffyheart.R;

public class AdsGridAdapter extends ArrayAdapter<AdItem> {
    private int layoutResId;
    Context context;
    ArrayList<AdItem> items = new ArrayList<>();

    public AdsGridAdapter(Context context, int resource, ArrayList<AdItem> objects) {
        super(context, resource, objects);
        this.layoutResId = resource;
        this.context = context;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // The context must be an Activity, because it is cast here to reach the inflater; any
            // other Context type throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.icon = (NetworkImageView) convertView.findViewById(R.id.appicon);
            holder.name = (TextView) convertView.findViewById(R.id.txt_grid_appname);
            // The selected state lets a marquee-ellipsized name scroll; it is set once, when the
            // tile is inflated.
            holder.name.setSelected(true);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Reads the list handed to the constructor, which is also the adapter's backing list, so
        // position must be below that list's current size.
        AdItem item = items.get(position);
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        holder.icon.setImageUrl(item.getIconUrl(), imageLoader);
        holder.name.setText(item.getAppName());

        return convertView;
    }

    private class ViewHolder{
        TextView name;
        NetworkImageView icon;
    }
}
