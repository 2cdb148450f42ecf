package lanrofen.pro.prodl.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.adapter.HistoryAdapter;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.HistoryDao;
import lanrofen.pro.prodl.database.model.HistoryModel;
import lanrofen.pro.prodl.task.GetHistoryFromDatabase;
import lanrofen.pro.prodl.ui.activity.MainActivity;

import java.util.ArrayList;

/**
 * The list of visited pages. A tap opens the page in MainActivity's browser; the row's delete
 * button removes it and reloads the list.
 */
public class HistoryFragment extends Fragment implements GetHistoryFromDatabase.GetHistoryFromDatabaseListener,
        HistoryAdapter.HistoryAdapterListener, AdapterView.OnItemClickListener {
    public static final String TAG = HistoryFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Activity mContext;
    private ListView mListView;
    private HistoryAdapter mAdapter;

    public HistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HistoryFragment.
     */
    public static HistoryFragment newInstance(String param1, String param2) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setEmptyView(view.findViewById(R.id.text_view_empty));
        mAdapter = new HistoryAdapter(mContext);
        mAdapter.addHistoryAdapterListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        requestData();
        return view;
    }

    private void requestData() {
        GetHistoryFromDatabase getHistoryFromDatabase = new GetHistoryFromDatabase(mContext);
        getHistoryFromDatabase.addGetHistoryFromDatabaseListener(this);
        getHistoryFromDatabase.start();
    }

    @Override
    public void onResultAlready(ArrayList<HistoryModel> list) {
        mAdapter.setData(list);
    }

    /**
     * MainActivity gets the address under BROWSER_URL_KEY and loads it in its browser screen; the
     * flags bring the existing MainActivity back (onNewIntent) and close this screen above it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HistoryModel item = mAdapter.getItem(position);
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra(Constant.BROWSER_URL_KEY, item.getUrl());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onDeleteHistoryItem(int position) {
        HistoryDao historyDao = (HistoryDao) DaoFactory.getDao(DaoFactory.TYPE_HISTORY);
        if (historyDao.delete(mAdapter.getItem(position)) > 0) {
            requestData();
        }
    }
}
