/*
 * Shows a dialog with a video's title, file size and download location, each filled into an HTML
 * string resource. newInstance stores the VideoModel as a Parcelable argument, onCreate reads it
 * back, and onCreateView renders it. The fragment must therefore be built through newInstance with
 * a non-null video. mContext comes from onAttach, which runs before onCreate.
 */
package lanrofen.pro.prodl.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotra.mysdk.util.ConvertUtils;

import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.model.VideoModel;
import lanrofen.pro.prodl.helper.GGAnalyticsManager;

/**
 * Dialog showing the title, size and location of a video. Use the
 * {@link DetailDialogFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class DetailDialogFragment extends DialogFragment {
    public static final String TAG = DetailDialogFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private VideoModel mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private Activity mContext;
    private TextView mTextViewTitle;
    private TextView mTextViewSize;
    private TextView mTextViewLocation;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DetailDialogFragment.
     */
    public static DetailDialogFragment newInstance(VideoModel param1, String param2) {
        DetailDialogFragment fragment = new DetailDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Records a screen view named after the class; mContext is already set by onAttach.
        GGAnalyticsManager.getInstance(mContext).trackScreen(TAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Applies the slide animation style to the dialog window's attributes, so the dialog
        // animates as it appears and goes away.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.WindowSlideAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dialog title comes from the details string resource.
        getDialog().setTitle(mContext.getString(R.string.details));

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detail_dialog, container, false);
        mTextViewTitle = (TextView) view.findViewById(R.id.text_view_title);
        mTextViewSize = (TextView) view.findViewById(R.id.text_view_size);
        mTextViewLocation = (TextView) view.findViewById(R.id.text_view_location);

        // Each prefix resource is filled with String.format and then parsed by Html.fromHtml, so
        // markup in the resource or in the inserted value is rendered. The byte count goes through
        // ConvertUtils.convertByteToStr before it is inserted.
        mTextViewTitle.setText(Html.fromHtml(String.format(mContext.getString(R.string.title_prefix), mParam1.getTitle())));
        mTextViewSize.setText(Html.fromHtml(String.format(mContext.getString(R.string.size_prefix), ConvertUtils.convertByteToStr(mParam1.getFileSize()))));
        mTextViewLocation.setText(Html.fromHtml(String.format(mContext.getString(R.string.download_location_prefix), mParam1.getLocation())));
        return view;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
