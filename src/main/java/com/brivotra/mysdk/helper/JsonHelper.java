package com.brivotra.mysdk.helper;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Jackson mapping between JSON text and objects. Unknown JSON properties are ignored.
 */
public class JsonHelper {

    public static final String TAG = JsonHelper.class.getSimpleName();

    private Context mContext;
    private ObjectMapper mObjectMapper;

    public JsonHelper(Context context) {
        mContext = context;
        mObjectMapper = new ObjectMapper();
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public String createJsonFromObject(Object object) throws IOException {
        return mObjectMapper.writeValueAsString(object);
    }

    public <T> T mapJsonToObject(String json, Class<T> tClass) throws IOException {
        return mObjectMapper.readValue(json, tClass);
    }

    public <T> ArrayList<T> mapJsonToList(String json, Class<T> tClass) throws IOException {
        return mObjectMapper.readValue(json, getListType(tClass));
    }

    /**
     * Reads a JSON array from a file under the app's assets, e.g. "site_source/site_sample.json".
     */
    public <T> ArrayList<T> mapFileFromAssetToList(String path, Class<T> tClass) throws IOException {
        InputStream in = mContext.getAssets().open(path);
        try {
            return mObjectMapper.readValue(in, getListType(tClass));
        } finally {
            in.close();
        }
    }

    private JavaType getListType(Class<?> tClass) {
        return mObjectMapper.getTypeFactory().constructCollectionType(ArrayList.class, tClass);
    }
}
