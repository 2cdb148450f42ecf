package com.brivotra.mysdk.restful.data;

import android.content.Context;

import com.brivotra.mysdk.helper.JsonHelper;
import com.brivotra.mysdk.restful.helper.ConnectionHelper;

/**
 * Base of the data classes: an HTTP helper to fetch and a JSON helper to map the answers.
 */
public class BaseData {

    protected ConnectionHelper mConnectionHelper;
    protected JsonHelper mJsonHelper;

    public BaseData(Context context) {
        mConnectionHelper = new ConnectionHelper(context);
        mJsonHelper = new JsonHelper(context);
    }
}
