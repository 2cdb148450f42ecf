package lanrofen.pro.prodl.adapter;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotra.mysdk.adapter.BaseAdAdapter;

import lanrofen.pro.prodl.database.model.VideoModel;

/**
 * Base adapter for download list
 * Can either be STR-Ads list or AdMob Ads list
 */
public abstract class BaseDownloadAdapter<T> extends BaseAdAdapter<VideoModel, T> {
    /**
     * Holds one listener at a time. Subclasses check for null, so clicks are dropped until a
     * listener is set.
     */
    protected BaseDownloadAdapterListener mListener;
    public BaseDownloadAdapter(Activity context) {
        super(context);
    }


    /**
     * Row views of list_download_item, shared by both ad variants.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView textViewFileName;
        TextView textViewStatus;
        TextView textViewSize;
        ImageView imageViewNewIndicator;
        ImageButton imageButtonPrivate;
    }

    /** Interface callback listener functions*/
    public interface BaseDownloadAdapterListener {
        void onPrivateAction(VideoModel model);
    }

    /** Add download adapter listener*/
    public void addBaseDownloadAdapterListener(BaseDownloadAdapterListener listener) {
        // Replaces any earlier listener. Passing null stops the callbacks.
        mListener = listener;
    }
}
